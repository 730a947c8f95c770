// Part of the HRMS web service stand-in (see HrmsServer): leave — the leave types and the periods of
// a day, the check, preview and saving of a leave request, its cancelling, an employee's requests of
// a year, and the balance of each leave type. Seeded from stubs/data/leave.json.
package stubs.hrms;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeaveApi {
    public static final String PENDING = "PROCESS";
    public static final String APPROVED = "APPROVED";
    public static final String DISAPPROVED = "DISAPPROVED";
    public static final String CANCELLED = "CANCEL";

    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("ddMMyyyy");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    public static class LeaveType {
        public int code;
        public String nameT;
        public String nameE;
        /** Days a year. */
        public int quota;
        public boolean halfDay;
    }

    /** A part of the working day that leave can be taken for: F (whole day), A (morning), B (afternoon). */
    public static class Period {
        public String period;
        public String start;
        public String end;
        public double days;
    }

    public static class Leave {
        public String empId;
        public int code;
        public LocalDate from;
        public LocalDate to;
        public String period;
        public double days;
        public String reason;
        public String status;
        /** The approvers in order; the request waits for approvers.get(level). */
        public List<String> approvers;
        public int level;
        /** Names the request together with empId (CancelLeave, ApproveEmpLeave): the year, then a number. */
        public int timeYear;
    }

    public final List<LeaveType> types = new ArrayList<LeaveType>();
    public final List<Period> periods = new ArrayList<Period>();
    public final Map<String, List<String>> approvers = new LinkedHashMap<String, List<String>>();
    public final List<Leave> requests = new ArrayList<Leave>();

    private final HrmsServer server;

    @SuppressWarnings("unchecked")
    LeaveApi(final HrmsServer server) {
        this.server = server;
        Map<String, Object> seed = Json.readObject("leave.json");
        for (Map<String, Object> t : Json.rows(seed, "leaveTypes")) {
            LeaveType type = new LeaveType();
            type.code = Integer.parseInt(Json.str(t, "Code"));
            type.nameT = Json.str(t, "NameT");
            type.nameE = Json.str(t, "NameE");
            type.quota = Integer.parseInt(Json.str(t, "Quota"));
            type.halfDay = Boolean.TRUE.equals(t.get("HalfDay"));
            types.add(type);
        }
        for (Map<String, Object> p : Json.rows(seed, "periods")) {
            Period period = new Period();
            period.period = Json.str(p, "Period");
            period.start = Json.str(p, "Start");
            period.end = Json.str(p, "End");
            period.days = ((Number) p.get("Days")).doubleValue();
            periods.add(period);
        }
        for (Map.Entry<String, Object> a : ((Map<String, Object>) seed.get("approvers")).entrySet()) {
            approvers.put(a.getKey(), (List<String>) a.getValue());
        }
        LocalDate today = LocalDate.now();
        for (Map<String, Object> r : Json.rows(seed, "requests")) {
            Leave leave = add(Json.str(r, "EmpId"), type(Json.str(r, "Code")),
                    today.plusDays(Long.parseLong(Json.str(r, "From"))), today.plusDays(Long.parseLong(Json.str(r, "To"))),
                    period(Json.str(r, "Period")), Json.str(r, "Reason"));
            leave.status = Json.str(r, "Status");
        }

        server.route("/ws/api/HRMSMobile/GetEmpLeaveType", r -> {
            List<Object> rows = new ArrayList<Object>();
            if (server.employees.byId(r.get("empid")) == null) return rows;
            for (LeaveType t : types) {
                rows.add(Json.map("ID_LEAVETYPE", String.valueOf(t.code),
                        "LeaveTypeTH", t.code + " " + t.nameT, "LeaveTypeEN", t.code + " " + t.nameE));
            }
            return rows;
        });

        // the periods of the day that the leave type allows; none for an unknown date
        server.route("/ws/api/HRMSMobile/GetEmpLeaveTime", r -> {
            List<Object> rows = new ArrayList<Object>();
            LeaveType type = type(r.get("LeaveId"));
            if (server.employees.byId(r.get("EmpId")) == null || type == null || date(r.get("DateId")) == null) return rows;
            for (Period p : periods) {
                if (p.days < 1 && !type.halfDay) continue;
                rows.add(Json.map("ID", String.valueOf(rows.size() + 1), "WORKTIME", p.start + "-" + p.end,
                        "VDDATETIME", number(p.days) + p.period, "VPERIOD", p.period,
                        "VDATETIMETEXT", (p.start + p.end).replace(":", "")));
            }
            return rows;
        });

        server.route("/ws/api/HRMSMobile/CheckLeaveRequestBeforeSave", r -> {
            String refused = check(r, r.get("PeriodOfDay"));
            return Json.write(refused == null ? "True" : refused);
        });

        // the days and the approvers; the period is the last letter of DdTime ("1F", "0.5A", "2.0F")
        server.route("/ws/api/HRMSMobile/PreviewDataBeforeSave", r -> {
            List<Object> rows = new ArrayList<Object>();
            String dd = r.get("DdTime");
            Period period = period(dd.isEmpty() ? "" : dd.substring(dd.length() - 1));
            LocalDate from = date(r.get("CalendarReqFrom"));
            LocalDate to = date(r.get("CalendarReqTo"));
            if (server.employees.byId(r.get("empid")) == null || period == null || from == null || to == null) return rows;
            Map<String, Object> row = Json.map("totaldate", String.valueOf(days(from, to, period)));
            List<String> chain = chainOf(r.get("empid"));
            for (int i = 0; i < 5; i++) {
                Map<String, Object> e = i < chain.size() ? server.employees.byId(chain.get(i)) : null;
                row.put("id" + (i + 1), e == null ? "" : Json.str(e, "EmpId"));
                row.put("name" + (i + 1), e == null ? "" : Json.str(e, "FNameT") + " " + Json.str(e, "LNameT"));
            }
            rows.add(row);
            return rows;
        });

        server.route("/ws/api/HRMSMobile/SaveRecordEmpLeave", r -> {
            String refused = check(r, r.get("PeriodOfDay"));
            if (refused != null) return Json.write(refused);
            add(r.get("empid"), type(r.get("dd_TypeLeave")), date(r.get("CalendarReqFrom")), date(r.get("CalendarReqTo")),
                    period(r.get("PeriodOfDay")), r.get("txtReason"));
            return "\"True\"";
        });

        server.route("/ws/api/HRMSMobile/CancelLeave", r -> {
            Leave leave = find(r.get("Empid"), r.get("TimeYear"));
            if (leave == null) return "\"Leave request not found\"";
            if (!PENDING.equals(leave.status)) return "\"Only a leave request waiting for approval can be cancelled\"";
            leave.status = CANCELLED;
            return "\"True\"";
        });

        server.route("/ws/api/HRMSData/GetLeaveHistory", r -> history(r.get("empid"), r.get("year"), null));

        server.route("/ws/api/HRMSData/GetLeaveHistoryByLeaveType",
                r -> history(r.get("Empid"), r.get("year"), type(r.get("leavetype"))));

        // each leave type's days a year, the days of approved leave in the year, and the days left
        server.route("/ws/api/HRMSData/GetLeaveqaota", r -> {
            List<Object> rows = new ArrayList<Object>();
            String empId = r.get("empid");
            if (server.employees.byId(empId) == null || !r.get("year").matches("\\d{4}")) return rows;
            int year = Integer.parseInt(r.get("year"));
            for (LeaveType t : types) {
                double used = days(empId, t.code, APPROVED, LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31));
                rows.add(Json.map("id_leaveType", t.code, "LeaveType", "en".equals(r.get("lang")) ? t.nameE : t.nameT,
                        "MaxPerYear", t.quota, "UseDate", used, "RemainDate", t.quota - used));
            }
            return rows;
        });
    }

    /** The request of an employee that a TIME_YEAR value names, or null. */
    public Leave find(String empId, String timeYear) {
        for (Leave l : requests) {
            if (l.empId.equals(empId) && String.valueOf(l.timeYear).equals(timeYear)) return l;
        }
        return null;
    }

    /** The requests waiting for this approver: pending, and at the approver's level of their chain. */
    public List<Leave> waitingFor(String approverId) {
        List<Leave> list = new ArrayList<Leave>();
        for (Leave l : requests) {
            if (PENDING.equals(l.status) && l.level < l.approvers.size() && l.approvers.get(l.level).equals(approverId)) {
                list.add(l);
            }
        }
        return list;
    }

    /** The days of an employee's leave of one type (code) and status that fall from one day to another. */
    public double days(String empId, int code, String status, LocalDate from, LocalDate to) {
        double sum = 0;
        for (Leave l : requests) {
            if (!l.empId.equals(empId) || l.code != code || !l.status.equals(status)) continue;
            LocalDate a = l.from.isAfter(from) ? l.from : from;
            LocalDate b = l.to.isBefore(to) ? l.to : to;
            if (!a.isAfter(b)) sum += days(a, b, period(l.period));
        }
        return sum;
    }

    /** The employee's approvers in order. */
    public List<String> chainOf(String empId) {
        List<String> chain = approvers.get(empId);
        return chain == null ? new ArrayList<String>() : chain;
    }

    /** Why the request that the check and the save send is refused, in Thai or English, or null. */
    private String check(Request r, String periodOfDay) {
        boolean thai = "True".equals(r.get("GThaiVersion"));
        String empId = r.get("empid");
        LeaveType type = type(r.get("dd_TypeLeave"));
        Period period = period(periodOfDay);
        LocalDate from = date(r.get("CalendarReqFrom"));
        LocalDate to = date(r.get("CalendarReqTo"));
        if (server.employees.byId(empId) == null || type == null || period == null || (period.days < 1 && !type.halfDay)) {
            return thai ? "ข้อมูลการลาไม่ถูกต้อง" : "The leave request is not valid";
        }
        if (from == null || to == null) return thai ? "วันที่ลาไม่ถูกต้อง" : "The leave dates are not valid";
        if (to.isBefore(from)) return thai ? "วันที่สิ้นสุดอยู่ก่อนวันที่เริ่มลา" : "The end date is before the start date";
        if (period.days < 1 && !from.equals(to)) {
            return thai ? "ลาครึ่งวันได้เฉพาะการลาวันเดียว" : "A half day can only be taken for a single day";
        }
        if (chainOf(empId).isEmpty()) return thai ? "ไม่มีผู้อนุมัติการลา" : "No approver is set for this employee";
        for (Leave l : requests) {
            if (l.empId.equals(empId) && (PENDING.equals(l.status) || APPROVED.equals(l.status))
                    && !l.from.isAfter(to) && !l.to.isBefore(from)
                    && (l.period.equals("F") || period.period.equals("F") || l.period.equals(period.period))) {
                String when = l.from.format(SHOWN) + " - " + l.to.format(SHOWN);
                return thai ? "มีใบลาในวันที่ " + when + " แล้ว" : "There is already leave from " + when;
            }
        }
        LocalDate first = from.withDayOfYear(1);
        LocalDate last = from.withMonth(12).withDayOfMonth(31);
        double left = type.quota - days(empId, type.code, APPROVED, first, last) - days(empId, type.code, PENDING, first, last);
        if (days(from, to, period) > left) {
            return thai ? "วันลาคงเหลือไม่พอ (เหลือ " + number(left) + " วัน)" : "Not enough leave left (" + number(left) + " days)";
        }
        return null;
    }

    private Leave add(String empId, LeaveType type, LocalDate from, LocalDate to, Period period, String reason) {
        Leave leave = new Leave();
        leave.empId = empId;
        leave.code = type.code;
        leave.from = from;
        leave.to = to;
        leave.period = period.period;
        leave.days = days(from, to, period);
        leave.reason = reason;
        leave.status = PENDING;
        leave.approvers = new ArrayList<String>(chainOf(empId));
        int last = from.getYear() * 1000;
        for (Leave l : requests) {
            if (l.timeYear / 1000 == from.getYear()) last = Math.max(last, l.timeYear);
        }
        leave.timeYear = last + 1;
        requests.add(leave);
        return leave;
    }

    /** An employee's requests that start in the year, the latest first, of one type or of all (null). */
    private List<Object> history(String empId, String year, LeaveType type) {
        List<Leave> list = new ArrayList<Leave>();
        for (Leave l : requests) {
            if (l.empId.equals(empId) && String.valueOf(l.from.getYear()).equals(year) && (type == null || l.code == type.code)) {
                list.add(l);
            }
        }
        list.sort(Comparator.comparing((Leave l) -> l.from).reversed());
        List<Object> rows = new ArrayList<Object>();
        for (Leave l : list) {
            LeaveType t = type(String.valueOf(l.code));
            Period p = period(l.period);
            rows.add(Json.map("id_leavetype", l.code, "Time_year", l.timeYear, "id_emp", Integer.parseInt(l.empId),
                    "code_leave", l.code, "DESC_THAI_LEAVE", t.nameT, "DESC_ENG_LEAVE", t.nameE, "Status", l.status,
                    "startDate", l.from.format(SHOWN), "stopDate", l.to.format(SHOWN),
                    "Date_Start", l.from.format(SHOWN) + " " + p.start, "DATE_FINISHED", l.to.format(SHOWN) + " " + p.end,
                    "REASON_LEAVE", l.reason, "TOTAL_DATE", l.days, "Periodofday", l.period,
                    "time_start", p.start, "time_finished", p.end));
        }
        return rows;
    }

    private LeaveType type(String code) {
        for (LeaveType t : types) if (String.valueOf(t.code).equals(code)) return t;
        return null;
    }

    private Period period(String period) {
        for (Period p : periods) if (p.period.equals(period)) return p;
        return null;
    }

    /** A date as the app sends it (ddMMyyyy), or null. */
    private static LocalDate date(String ddMMyyyy) {
        try {
            return LocalDate.parse(ddMMyyyy, SENT);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static double days(LocalDate from, LocalDate to, Period period) {
        return (ChronoUnit.DAYS.between(from, to) + 1) * period.days;
    }

    /** 1 as "1", 0.5 as "0.5". */
    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
