// Part of the HRMS web service stand-in (see HrmsServer): how many requests wait for an approver,
// which the app's notification service (SyncNotifyService) asks for.
package stubs.hrms;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

public class NotifyApi {
    NotifyApi(final HrmsServer server) {
        // one line, a JSON array whose first element holds the counts of the approver AppId
        server.route("/ws/api/HRMSMobile/GetNotificationForApproveLeaveRequest", r -> Collections.singletonList(
                Json.map("TOTALLEAVEITEM", server.leave.waitingFor(r.get("AppId")).size(),
                        "TOTALNTITEM", server.time.waitingFor(r.get("AppId")).size(),
                        "DATE_KEY", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))));
    }
}
