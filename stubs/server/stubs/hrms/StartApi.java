// Part of the HRMS web service stand-in (see HrmsServer): the app's start — the day's event
// banner, the sign-in, and the device's push token.
package stubs.hrms;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartApi {
    /** The push token each employee's device last sent, by EmpId. */
    public final Map<String, String> tokens = new HashMap<String, String>();

    StartApi(final HrmsServer server) {
        final List<Map<String, Object>> events = Json.rows(Json.readObject("events.json"), "events");

        server.route("/ws/api/IPS/GetViewMobileAppEvent", r -> {
            String today = LocalDate.now().toString();
            String url = "null";
            for (Map<String, Object> e : events) {
                if (Json.str(e, "AppName").equals(r.get("AppName"))
                        && Json.str(e, "From").compareTo(today) <= 0 && Json.str(e, "To").compareTo(today) >= 0) {
                    url = r.base + "/" + Json.str(e, "Banner");
                }
            }
            return Json.map("Table0", java.util.Collections.singletonList(Json.map("EVENTURL", url)));
        });

        // the password arrives as the MD5 hex of what was typed
        server.route("/ws/api/idms/authentication", r -> {
            Map<String, Object> e = server.employees.byAccount(r.get("account"));
            if (e == null || !Json.str(e, "PasswordMD5").equalsIgnoreCase(r.get("password"))
                    || !"HRMSMOBILE".equals(r.get("service"))) {
                return Json.map("Result", "Invalid", "EmpId", "", "ProfileForceUpdate", "");
            }
            return Json.map("Result", "OK", "EmpId", Json.str(e, "EmpId"),
                    "ProfileForceUpdate", Json.str(e, "ProfileForceUpdate"));
        });

        server.route("/ws/api/HRMSMobile/EmployeeUpdatePersonalMobileToken", r -> {
            if (server.employees.byId(r.get("Id_Emp")) == null) return "\"Employee not found\"";
            tokens.put(r.get("Id_Emp"), r.get("PersonMobileToken"));
            return "\"OK\"";
        });

        // the files of stubs/data/files: event banners and other images
        server.routePrefix("/files", r -> java.nio.file.Files.readAllBytes(Json.dataDir().resolve(r.path.substring(1))));
    }
}
