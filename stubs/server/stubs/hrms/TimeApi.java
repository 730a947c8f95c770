// Part of the HRMS web service stand-in (see HrmsServer): time attendance. Each employee's daily
// stamps are computed from the rules of stubs/data/time.json; the requests for a missing stamp
// ("not time stamp") are kept in `requests`, which the calendar reads, the month's submission hands
// to the approver, and the approval and cancel paths change.
package stubs.hrms;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimeApi {
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** A request for one missing stamp; the field names are the keys the app's screens read. */
    public static class NotStamp {
        public String employee;
        public LocalDate date;
        /** IN or OUT */
        public String ATTTYPE;
        /** the time asked for, HH:mm */
        public String DATECLOCK;
        /** the cause */
        public String INFOTYPE;
        public String ATTREASON;
        /** the photo, a JPEG in base64 */
        public String image;
        public String Lat;
        public String Long;
        public String Decsription;
        /** PROCESS while it waits, APPROVED once approved; any other status leaves the stamp missing. */
        public String status = "PROCESS";
        /** the employee's ApproverId when the request was made */
        public String approver;
        /** set by the month's submission; only then does the request wait for the approver */
        public boolean submitted;

        /** Whether the request stands in for the stamp. */
        public boolean live() {
            return status.equals("PROCESS") || status.equals("APPROVED");
        }

        /** The day as dd/MM/yyyy. */
        public String ddate() {
            return date.format(DMY);
        }
    }

    /** One day of the time clock. */
    public static class Day {
        public final LocalDate date;
        public final boolean workDay;
        public final boolean holiday;
        /** HH:mm, or null where not stamped */
        public final String in;
        public final String out;
        public final boolean late;

        Day(LocalDate date, boolean workDay, boolean holiday, String in, String out, String workStart) {
            this.date = date;
            this.workDay = workDay;
            this.holiday = holiday;
            this.in = in;
            this.out = out;
            this.late = in != null && in.compareTo(workStart) > 0;
        }
    }

    /** Every request for a missing stamp, oldest first. */
    public final List<NotStamp> requests = new ArrayList<NotStamp>();
    private final Map<String, Object> rules;
    private final List<Object> holidays;
    private final String workStart;

    @SuppressWarnings("unchecked")
    TimeApi(final HrmsServer server) {
        Map<String, Object> seed = Json.readObject("time.json");
        rules = (Map<String, Object>) seed.get("employees");
        holidays = (List<Object>) seed.get("holidays");
        workStart = Json.str(seed, "workStart");

        server.route("/ws/api/HRMSData/GetTimeAttendanceByMonth", r -> month(r, false));
        server.route("/ws/api/HRMSMOBILE/GetTimeAttendanceByMonthOnlyNotStamp", r -> month(r, true));

        // MonthYear is MMYY: the employee's requests of that month go to the approver
        server.route("/ws/api/HRMSMobile/SubmitNotTimeStampRecord", r -> {
            String my = r.get("MonthYear");
            int month = Integer.parseInt(my.substring(0, 2));
            int year = 2000 + Integer.parseInt(my.substring(2, 4));
            int sent = 0;
            for (NotStamp n : requestsOf(r.get("EmpId"))) {
                if (!n.submitted && n.status.equals("PROCESS") && n.date.getYear() == year && n.date.getMonthValue() == month) {
                    n.submitted = true;
                    sent++;
                }
            }
            return sent > 0 ? "\"OK\"" : "\"No request to submit\"";
        });

        // posted as a form by TimeAttendance2: the photo is too long for a query
        server.route("/ws/api/HRMSMobile/SaveNotTimeStampRequest", r -> {
            Map<String, Object> e = server.employees.byId(r.get("EmpId"));
            if (e == null) return "\"Employee not found\"";
            NotStamp n = new NotStamp();
            n.employee = r.get("EmpId");
            n.date = date(r.get("DDATE"));
            n.ATTTYPE = r.get("ATTTYPE");
            n.DATECLOCK = r.get("DATECLOCK");
            n.INFOTYPE = r.get("INFOTYPE");
            n.ATTREASON = r.get("ATTREASON");
            n.image = r.get("image");
            n.Lat = r.get("Lat");
            n.Long = r.get("Long");
            n.Decsription = r.get("Decsription");
            n.approver = Json.str(e, "ApproverId");
            Day d = n.date == null ? null : day(n.employee, n.date);
            if (d == null || !d.workDay) return "\"Not a work day\"";
            if (!n.ATTTYPE.equals("IN") && !n.ATTTYPE.equals("OUT")) return "\"Clock type must be IN or OUT\"";
            if (!n.DATECLOCK.matches("([01][0-9]|2[0-3]):[0-5][0-9]")) return "\"Time must be HH:mm\"";
            if ((n.ATTTYPE.equals("IN") ? d.in : d.out) != null) return "\"Already stamped\"";
            NotStamp before = request(n.employee, n.date, n.ATTTYPE);
            if (before != null && before.live()) return "\"Already requested\"";
            if (n.INFOTYPE.isEmpty() || n.ATTREASON.isEmpty() || n.image.isEmpty() || n.Lat.isEmpty()) {
                return "\"Cause, reason, photo and position are required\"";
            }
            requests.add(n);
            return "\"OK\"";
        });
    }

    /** The day's stamps, or null for an unknown employee or a day still to come. */
    public Day day(String empId, LocalDate date) {
        @SuppressWarnings("unchecked")
        Map<String, Object> rule = (Map<String, Object>) rules.get(empId);
        LocalDate today = LocalDate.now();
        if (rule == null || date.isAfter(today)) return null;
        boolean holiday = holidays.contains(date.format(DateTimeFormatter.ofPattern("MM-dd")));
        if (!workDay(date)) return new Day(date, false, holiday, null, null, workStart);
        int k = 0;
        for (LocalDate d = date.withDayOfMonth(1); !d.isAfter(date); d = d.plusDays(1)) {
            if (workDay(d)) k++;
        }
        String in = on(rule, "none", k) || on(rule, "noIn", k) ? null
                : Json.str(rule, on(rule, "late", k) ? "lateIn" : "in");
        String out = on(rule, "none", k) || on(rule, "noOut", k) ? null : Json.str(rule, "out");
        if (date.equals(today)) {
            // today's stamps are those made by now
            String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
            if (in != null && in.compareTo(now) > 0) in = null;
            if (out != null && out.compareTo(now) > 0) out = null;
        }
        return new Day(date, true, false, in, out, workStart);
    }

    private boolean workDay(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY
                && !holidays.contains(d.format(DateTimeFormatter.ofPattern("MM-dd")));
    }

    /** Whether the k-th work day of the month is listed under the rule's key. */
    private static boolean on(Map<String, Object> rule, String key, int k) {
        return ((List<?>) rule.get(key)).contains((long) k);
    }

    /** The employee's requests. */
    public List<NotStamp> requestsOf(String empId) {
        List<NotStamp> list = new ArrayList<NotStamp>();
        for (NotStamp n : requests) if (n.employee.equals(empId)) list.add(n);
        return list;
    }

    /** The submitted requests that wait for this approver. */
    public List<NotStamp> waitingFor(String approverId) {
        List<NotStamp> list = new ArrayList<NotStamp>();
        for (NotStamp n : requests) {
            if (n.submitted && n.status.equals("PROCESS") && n.approver.equals(approverId)) list.add(n);
        }
        return list;
    }

    /** The latest request for one stamp (IN or OUT) of the day, or null. */
    public NotStamp request(String empId, LocalDate date, String type) {
        NotStamp found = null;
        for (NotStamp n : requestsOf(empId)) if (n.date.equals(date) && n.ATTTYPE.equals(type)) found = n;
        return found;
    }

    /** A day as the app sends it: dd/MM/yyyy, ddMMyyyy or yyyyMMdd; null if it is none of them. */
    public static LocalDate date(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() != 8) return null;
        try {
            return Integer.parseInt(digits.substring(0, 4)) > 1900
                    ? LocalDate.parse(digits, DateTimeFormatter.BASIC_ISO_DATE)
                    : LocalDate.parse(digits, DateTimeFormatter.ofPattern("ddMMyyyy"));
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }

    /** One row a day of the month up to today; with onlyNotStamp, the work days missing a stamp. */
    private List<Map<String, Object>> month(Request r, boolean onlyNotStamp) {
        String empId = r.get("empid");
        LocalDate first = LocalDate.of(Integer.parseInt(r.get("Year")), Integer.parseInt(r.get("Month")), 1);
        LocalDate last = first.withDayOfMonth(onlyNotStamp ? Integer.parseInt(r.get("Day")) : first.lengthOfMonth());
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (LocalDate date = first; !date.isAfter(last); date = date.plusDays(1)) {
            Day d = day(empId, date);
            if (d == null) break;
            if (onlyNotStamp && (!d.workDay || d.in != null && d.out != null)) continue;
            NotStamp in = request(empId, date, "IN");
            NotStamp out = request(empId, date, "OUT");
            Map<String, Object> row = Json.map("ID_EMP", Long.parseLong(empId), "SDATE", date.format(DMY),
                    "WRKTYPE", d.workDay ? "WRK" : "OFF",
                    "CLOCKIN", d.workDay ? stamp(d.in, in) : "-", "CLOCKOUT", d.workDay ? stamp(d.out, out) : "-");
            row.put(onlyNotStamp ? "CLOCKINSTATUS" : "ClockInStatus", in == null ? "" : in.status);
            row.put(onlyNotStamp ? "CLOCKOUTSTATUS" : "ClockOutStatus", out == null ? "" : out.status);
            if (!onlyNotStamp) {
                // the detail dialog shows the info after the time; null marks a day off
                row.put("ClockInInfo", !d.workDay ? null : in != null ? in.INFOTYPE : d.late ? "Late" : "");
                row.put("ClockOutInfo", !d.workDay ? null : out != null ? out.INFOTYPE : "");
                row.put("chkHoliday", d.holiday ? "1" : "0");
            }
            rows.add(row);
        }
        return rows;
    }

    /** The clock's stamp, else the time a standing request asks for, else null. */
    private static String stamp(String clock, NotStamp request) {
        return clock != null ? clock : request != null && request.live() ? request.DATECLOCK : null;
    }
}
