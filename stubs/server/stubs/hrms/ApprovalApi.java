// Part of the HRMS web service stand-in (see HrmsServer): approvals. An approver's lists of the leave
// requests (LeaveApi) and the requests for a missing stamp (TimeApi) that wait for them, the approving
// or denying of one, and the cancelling of an employee's own request for a missing stamp. Seeds
// TimeApi with the requests of stubs/data/approvals.json.
package stubs.hrms;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApprovalApi {
    public static final String DENIED = "DISAPPROVED";
    public static final String CANCELLED = "CANCEL";

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final HrmsServer server;

    ApprovalApi(final HrmsServer server) {
        this.server = server;
        for (Map<String, Object> r : Json.rows(Json.readObject("approvals.json"), "notStamp")) seed(r);

        // the employees with leave requests waiting for the approver, and how many
        server.route("/ws/api/HRMSMobile/GetLeaveEmpListForApp", r -> {
            Map<String, Integer> count = new LinkedHashMap<String, Integer>();
            for (LeaveApi.Leave l : server.leave.waitingFor(r.get("Appid"))) count.merge(l.empId, 1, Integer::sum);
            List<Object> rows = new ArrayList<Object>();
            for (Map.Entry<String, Integer> c : count.entrySet()) {
                rows.add(Json.map("ID_EMP", c.getKey(), "LNAME", name(c.getKey()), "TOTALITEM", c.getValue()));
            }
            return rows;
        });

        // one employee's leave requests waiting for the approver, the earliest first
        server.route("/ws/api/HRMSMobile/GetLeaveEmpListForAppItem", r -> {
            List<Object> rows = new ArrayList<Object>();
            for (LeaveApi.Leave l : server.leave.waitingFor(r.get("AppId"))) {
                if (!l.empId.equals(r.get("EmpId"))) continue;
                LeaveApi.Period p = period(l.period);
                rows.add(Json.map("ID_LEAVETYPE", l.code, "TIME_YEAR", l.timeYear, "ID_EMP", Long.parseLong(l.empId),
                        "LEAVETYPE", typeName(l.code), "SETIME", p.start + " - " + p.end, "STATUS", l.status,
                        "DATE_START", l.from.format(SHOWN), "DATE_FINISHED", l.to.format(SHOWN),
                        "REASON_LEAVE", l.reason, "TOTAL_DATE", l.days));
            }
            return rows;
        });

        // approving moves the request on to the next approver of its chain, or approves it at the last
        server.route("/ws/api/HRMSMobile/ApproveEmpLeave", r -> {
            LeaveApi.Leave l = server.leave.find(r.get("empid"), r.get("TimeYear"));
            if (l == null) return "\"Leave request not found\"";
            if (!server.leave.waitingFor(r.get("AppId")).contains(l)) return "\"The leave request is not waiting for this approver\"";
            if (r.get("AppEvent").equals(LeaveApi.DISAPPROVED)) {
                l.status = LeaveApi.DISAPPROVED;
            } else if (r.get("AppEvent").equals(LeaveApi.APPROVED)) {
                l.level++;
                if (l.level == l.approvers.size()) l.status = LeaveApi.APPROVED;
            } else {
                return "\"AppEvent must be APPROVED or DISAPPROVED\"";
            }
            return "\"OK\"";
        });

        // the employees with requests for a missing stamp waiting for the approver, up to the year
        server.route("/ws/api/HRMSMobile/GetSummaryRequestNotTimeStampForApprove", r -> {
            Map<String, Integer> count = new LinkedHashMap<String, Integer>();
            for (TimeApi.NotStamp n : waiting(r.get("empid"), null, r.get("year"))) count.merge(n.employee, 1, Integer::sum);
            List<Object> rows = new ArrayList<Object>();
            for (Map.Entry<String, Integer> c : count.entrySet()) {
                rows.add(Json.map("NO", rows.size() + 1, "ID_EMP", c.getKey(), "EMPNAME", name(c.getKey()),
                        "TOTALRECORDS", c.getValue()));
            }
            return rows;
        });

        server.route("/ws/api/HRMSMobile/GetListRequestNotTimeStampForApprove",
                r -> rows(waiting(r.get("App_Empid"), r.get("empid"), r.get("year"))));

        // the photo and position of the day's requests that wait for the approver, IN before OUT
        server.route("/ws/api/HRMSMobile/GetItemRequestNotTimeStampForApprove", r -> {
            LocalDate day = TimeApi.date(r.get("DDATE"));
            List<Object> rows = new ArrayList<Object>();
            for (TimeApi.NotStamp n : waiting(r.get("App_Empid"), r.get("EmpId"), null)) {
                if (!n.date.equals(day)) continue;
                Map<String, Object> row = Json.map("image", n.image, "Lat", n.Lat, "Long", n.Long, "Decsription", n.Decsription);
                if (n.ATTTYPE.equals("IN")) rows.add(0, row);
                else rows.add(row);
            }
            return rows;
        });

        server.route("/ws/api/HRMSMobile/SaveNotTimeStampApprove", r -> {
            TimeApi.NotStamp n = request(r.get("EmpId"), r.get("DDATE"), r.get("ClockType"));
            if (n == null || !server.time.waitingFor(r.get("EmpId_App")).contains(n)) {
                return "\"The request is not waiting for this approver\"";
            }
            if (r.get("Appevent").equals("Approve")) n.status = LeaveApi.APPROVED;
            else if (r.get("Appevent").equals("DisApprove")) n.status = DENIED;
            else return "\"Appevent must be Approve or DisApprove\"";
            return "\"OK\"";
        });

        // the employee's own requests that still wait, so can be cancelled
        server.route("/ws/api/HRMSMobile/GetListRequestNotTimeStampAllForCancel", r -> {
            List<TimeApi.NotStamp> list = new ArrayList<TimeApi.NotStamp>();
            for (TimeApi.NotStamp n : server.time.requestsOf(r.get("empid"))) {
                if (n.status.equals(LeaveApi.PENDING)) list.add(n);
            }
            return rows(list);
        });

        server.route("/ws/api/HRMSMobile/GetRequestNotTimeStampImage", r -> {
            TimeApi.NotStamp n = request(r.get("EmpId"), r.get("Ddate"), r.get("ClockType"));
            List<Object> rows = new ArrayList<Object>();
            if (n != null) rows.add(Json.map("Image", n.image));
            return rows;
        });

        server.route("/ws/api/HRMSMobile/SaveNotTimeStampCancel", r -> {
            TimeApi.NotStamp n = request(r.get("EmpId"), r.get("DDATE"), r.get("ClockType"));
            if (n == null || !n.status.equals(LeaveApi.PENDING)) return "\"Only a request that still waits can be cancelled\"";
            n.status = CANCELLED;
            return "\"OK\"";
        });
    }

    /**
     * A seed request for a missing stamp: on the Recent-th latest day before today on which the
     * employee's stamp of that type is missing, handed to the employee's approver.
     */
    private void seed(Map<String, Object> r) {
        TimeApi.NotStamp n = new TimeApi.NotStamp();
        n.employee = Json.str(r, "EmpId");
        n.ATTTYPE = Json.str(r, "ATTTYPE");
        int recent = Integer.parseInt(Json.str(r, "Recent"));
        for (LocalDate d = LocalDate.now().minusDays(1); recent > 0; d = d.minusDays(1)) {
            TimeApi.Day day = server.time.day(n.employee, d);
            if (day.workDay && (n.ATTTYPE.equals("IN") ? day.in : day.out) == null && --recent == 0) n.date = d;
        }
        n.DATECLOCK = Json.str(r, "DATECLOCK");
        n.INFOTYPE = Json.str(r, "INFOTYPE");
        n.ATTREASON = Json.str(r, "ATTREASON");
        n.image = Json.base64File(Json.str(r, "Photo"));
        n.Lat = Json.str(r, "Lat");
        n.Long = Json.str(r, "Long");
        n.Decsription = Json.str(r, "Decsription");
        n.approver = Json.str(server.employees.byId(n.employee), "ApproverId");
        n.submitted = Boolean.TRUE.equals(r.get("Submitted"));
        server.time.requests.add(n);
    }

    /** The requests for a missing stamp waiting for the approver, of one employee or all (null), up to a year or all (null). */
    private List<TimeApi.NotStamp> waiting(String approverId, String empId, String year) {
        List<TimeApi.NotStamp> list = new ArrayList<TimeApi.NotStamp>();
        for (TimeApi.NotStamp n : server.time.waitingFor(approverId)) {
            if ((empId == null || n.employee.equals(empId)) && (year == null || n.date.getYear() <= Integer.parseInt(year))) {
                list.add(n);
            }
        }
        return list;
    }

    /** The request of a day (as the app sends it) and clock type, or null. */
    private TimeApi.NotStamp request(String empId, String day, String type) {
        LocalDate date = TimeApi.date(day);
        return date == null ? null : server.time.request(empId, date, type);
    }

    /** One row a request, the earliest day first, as the approver's and the cancel lists read them. */
    private List<Object> rows(List<TimeApi.NotStamp> list) {
        list.sort(Comparator.comparing((TimeApi.NotStamp n) -> n.date).thenComparing(n -> n.ATTTYPE.equals("OUT")));
        List<Object> rows = new ArrayList<Object>();
        for (TimeApi.NotStamp n : list) {
            rows.add(Json.map("ID_EMP", Long.parseLong(n.employee), "EMPNAME", name(n.employee), "DDATE", n.ddate(),
                    "ATTTYPE", n.ATTTYPE, "DATECLOCK", n.DATECLOCK, "ATTREASON", n.ATTREASON, "STATUS", n.status,
                    "INFOTYPE", n.INFOTYPE));
        }
        return rows;
    }

    /** The employee's name in Thai. */
    private String name(String empId) {
        Map<String, Object> e = server.employees.byId(empId);
        return Json.str(e, "FNameT") + " " + Json.str(e, "LNameT");
    }

    private String typeName(int code) {
        for (LeaveApi.LeaveType t : server.leave.types) if (t.code == code) return t.nameT;
        return "";
    }

    private LeaveApi.Period period(String period) {
        for (LeaveApi.Period p : server.leave.periods) if (p.period.equals(period)) return p;
        return null;
    }
}
