// Part of the HRMS web service stand-in (see HrmsServer): the calls every screen shares.
package stubs.hrms;

public class CoreApi {
    CoreApi(final HrmsServer server) {
        // every screen logs its visits; the reply is not read
        server.route("/ws/api/HRMSMobile/AppActivityLog", r -> {
            server.pageVisits.add(r.get("PageName") + " " + r.get("EmpId"));
            return "\"OK\"";
        });
    }
}
