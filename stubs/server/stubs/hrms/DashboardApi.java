// Part of the HRMS web service stand-in (see HrmsServer): the dashboard — the version of the app that
// the service offers, an employee's monthly statistics computed from the time clock (TimeApi) and the
// leave on file (LeaveApi), and how many requests of both areas wait for an approver. Seeded from
// stubs/data/dashboard.json.
package stubs.hrms;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DashboardApi {
    /** The version of each app, by AppName in lower case: VersionCode and VersionName. */
    public final Map<String, Map<String, Object>> versions = new LinkedHashMap<String, Map<String, Object>>();
    /** The leave types with a column of their own in the statistics. */
    private final List<Integer> leaveColumns = new ArrayList<Integer>();
    private final HrmsServer server;

    @SuppressWarnings("unchecked")
    DashboardApi(final HrmsServer server) {
        this.server = server;
        Map<String, Object> seed = Json.readObject("dashboard.json");
        for (Map<String, Object> v : Json.rows(seed, "versions")) {
            versions.put(Json.str(v, "AppName").toLowerCase(Locale.ROOT), v);
        }
        for (Object code : (List<Object>) seed.get("leaveColumns")) leaveColumns.add(((Number) code).intValue());

        server.route("/ws/api/HRMSMobile/GetAppMobileVersionFromServer", r -> {
            Map<String, Object> v = versions.get(r.get("AppName").toLowerCase(Locale.ROOT));
            if (v == null) return new ArrayList<Object>();
            return Collections.singletonList(Json.map("VersionCode", Json.str(v, "VersionCode"), "VersionName", Json.str(v, "VersionName")));
        });

        // DateStart and DateStop are yyyyMMdd; the days still to come count for nothing
        server.route("/ws/api/HRMSData/GetEmployeeLeaveSummary", r -> {
            LocalDate from = TimeApi.date(r.get("DateStart"));
            LocalDate to = TimeApi.date(r.get("DateStop"));
            if (server.employees.byId(r.get("empid")) == null || from == null || to == null) return new ArrayList<Object>();
            return Collections.singletonList(summary(r.get("empid"), from, to));
        });

        server.route("/ws/api/HRMSMobile/GetSummaryAllRequestForApprove", r -> Collections.singletonList(
                Json.map("TotalLeaveItem", server.leave.waitingFor(r.get("AppId")).size(),
                        "TotalNTItem", server.time.waitingFor(r.get("AppId")).size())));
    }

    /**
     * An employee's statistics from one day to another: the work days (NORMALS); on each, the
     * approved leave by type, and of the rest of the day, worked (WORKS, LATE when stamped in late)
     * where the clock has a stamp, else without pay; days off with a stamp (WORKOFFS).
     */
    public Map<String, Object> summary(String empId, LocalDate from, LocalDate to) {
        double normals = 0, works = 0, workOffs = 0, withoutPay = 0, other = 0, late = 0;
        Map<String, Double> leave = new LinkedHashMap<String, Double>();
        for (int code : leaveColumns) leave.put("A" + code, 0.0);
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            TimeApi.Day day = server.time.day(empId, d);
            if (day == null) break;
            boolean stamped = day.in != null || day.out != null;
            if (!day.workDay) {
                if (stamped) workOffs++;
                continue;
            }
            normals++;
            double away = 0;
            for (LeaveApi.LeaveType t : server.leave.types) {
                double days = server.leave.days(empId, t.code, LeaveApi.APPROVED, d, d);
                if (days == 0) continue;
                away += days;
                if (leave.containsKey("A" + t.code)) leave.put("A" + t.code, leave.get("A" + t.code) + days);
                else other += days;
            }
            double rest = Math.max(0, 1 - away);
            if (!stamped) {
                withoutPay += rest;
            } else if (rest > 0) {
                works += rest;
                if (day.late) late++;
            }
        }
        Map<String, Object> row = Json.map("ID_EMP", empId, "NORMALS", normals, "WORKS", works, "WORKOFFS", workOffs);
        row.putAll(leave);
        row.putAll(Json.map("WITHOUTPAY", withoutPay, "B99", other, "LATE", late));
        return row;
    }
}
