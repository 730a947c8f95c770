// Part of the HRMS web service stand-in (see HrmsServer): how many requests wait for an approver,
// which the app's notification service (SyncNotifyService) asks for.
package stubs.hrms;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

public class NotifyApi {
    /** The requests of an approver's employees that wait for the approver's decision. */
    public interface Waiting {
        int count(String approverId);
    }

    /** Leave requests waiting; the leave area sets this to its own count. None until then. */
    public Waiting waitingLeave = approverId -> 0;
    /** Time-attendance (not stamped) requests waiting; the time-attendance area sets this. */
    public Waiting waitingNotStamp = approverId -> 0;

    NotifyApi(HrmsServer server) {
        // one line, a JSON array whose first element holds the counts of the approver AppId
        server.route("/ws/api/HRMSMobile/GetNotificationForApproveLeaveRequest", r -> Collections.singletonList(
                Json.map("TOTALLEAVEITEM", waitingLeave.count(r.get("AppId")),
                        "TOTALNTITEM", waitingNotStamp.count(r.get("AppId")),
                        "DATE_KEY", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))));
    }
}
