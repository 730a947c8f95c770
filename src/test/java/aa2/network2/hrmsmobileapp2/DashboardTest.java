/*
 * Robolectric tests of the main screen's dashboard: the signed-in employee's card, the monthly pie
 * chart, the month picker, the category list, the approval badge, the tiles and the update prompt.
 * Session fields are set before the activity starts, and runServices delivers its replies.
 * Expected chart slices are computed from the server's dashboard summary for the same range,
 * adjusted by the rules in expectedSlices, and both the range and that adjustment depend on
 * today's date and the clock.
 */
package aa2.network2.hrmsmobileapp2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import activity.MainActivity;
import stubs.hrms.HrmsServer;
import stubs.hrms.LeaveApi;
import stubs.hrms.TimeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Indexed by month value minus one, as in header.
     */
    private static final int[] MONTHS = {R.string.January, R.string.Febuary, R.string.March, R.string.April,
            R.string.May, R.string.June, R.string.July, R.string.August, R.string.September, R.string.October,
            R.string.November, R.string.December};
    /** The slices' labels, and the summary's keys in the same order (WORKS stands for WORKS + WORKOFFS). */
    private static final int[] LABELS = {R.string.Work_str, R.string.Workoff_str, R.string.LeaveMission_str,
            R.string.LeaveSick_str, R.string.LeaveExchageDay_str, R.string.LeaveHolliday_str, R.string.LeaveOther_str,
            R.string.Late_str};
    /**
     * Matches LABELS index for index; a label is shown only when its key's value is positive.
     */
    private static final String[] KEYS = {"WORKS", "WITHOUTPAY", "A1002", "A1001", "A1007", "A1099", "B99", "LATE"};

    private HrmsServer server;
    /**
     * Fixed when the test instance is built; the clock time is read separately where it is needed.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() {
        server = AppHost.server();
    }

    /** The main screen, signed in, showing the dashboard with the replies of its requests. */
    private MainActivity dashboard(String empId, String account) {
        // Set before start so the activity reads this user when it is created.
        session.EmpId = empId;
        session.UserAccount = account;
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        AppHost.runServices();
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The chart's slices as the category list shows them: "label:[value]". */
    private static List<String> slices(Activity a) {
        // X values and Y values are paired by index into "label:[value]" strings.
        PieData data = ((PieChart) a.findViewById(R.id.chartPie1)).getData();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < data.getXVals().size(); i++) {
            rows.add(data.getXVals().get(i) + ":[" + data.getDataSet().getYVals().get(i).getVal() + "]");
        }
        return rows;
    }

    /** The slices that the stand-in's statistics of the range give, with the app's half day off today's absence while at work. */
    private List<String> expectedSlices(String empId, LocalDate from, LocalDate to) {
        Map<String, Object> s = server.dashboard.summary(empId, from, to);
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        // Only a range that starts in the current month, at a time after 08:00 and up to 17:00,
        // counts; zero-padded "HH:mm" strings compare correctly as text.
        boolean atWork = from.getMonth() == today.getMonth() && from.getYear() == today.getYear()
                && now.compareTo("08:00") > 0 && now.compareTo("17:00") <= 0;
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < KEYS.length; i++) {
            // Each key must map to a Double; a missing key fails on unboxing.
            double v = (Double) s.get(KEYS[i]);
            if (i == 0) v += (Double) s.get("WORKOFFS");
            // For example, a WITHOUTPAY of 1.0 checked at 10:00 during the current month is
            // expected as 0.5.
            if (i == 1 && atWork) v -= 0.5;
            // Zero and negative values are dropped, and the float cast matches the chart's text,
            // as in "1.0".
            if (v > 0) rows.add(str(LABELS[i]) + ":[" + (float) v + "]");
        }
        return rows;
    }

    private static String header(LocalDate month) {
        return str(R.string.MonthlyStat_Str) + " " + str(MONTHS[month.getMonthValue() - 1]) + " " + month.getYear();
    }

    /** The user taps the chart's header and picks a month in the month picker. */
    private static void pickMonth(Activity a, LocalDate month) {
        // Tapping the header opens the picker; pickers found in view order give the month first (1
        // to 12), then the year.
        a.findViewById(R.id.tvHeadTitle).performClick();
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<NumberPicker>();
        collect(picker.getWindow().getDecorView(), pickers);
        pickers.get(0).setValue(month.getMonthValue());
        pickers.get(1).setValue(month.getYear());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runServices();
    }

    /**
     * Depth first, so the order follows the children's order at each level.
     */
    private static void collect(View v, List<NumberPicker> found) {
        if (v instanceof NumberPicker) found.add((NumberPicker) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /**
     * Reads from the application's shadow, so starts from any activity are seen.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void afterLoginTheDashboardShowsTheCardAndThisMonthsChart() {
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        AppHost.logIn(login, "malee.s", "malee123");
        Activity next = AppHost.launchNext();
        // After login another screen may come first; its close button leads on to the main screen.
        if (!(next instanceof MainActivity)) {
            next.findViewById(R.id.btClose).performClick();
            next = AppHost.launchNext();
        }
        // Position "0" marks the dashboard page.
        assertEquals("0", next.getIntent().getStringExtra("position"));
        AppHost.runServices();
        Activity main = next;

        assertEquals("100002", text(main, R.id.textViewEmpID));
        Map<String, Object> malee = server.employees.byId("100002");
        assertEquals(malee.get("FNameT") + " " + malee.get("LNameT"), text(main, R.id.textViewEmpName));
        assertEquals(malee.get("Department"), text(main, R.id.textViewDepartment));
        assertEquals(malee.get("Company_NameT"), text(main, R.id.textViewCompany));
        assertFalse(text(main, R.id.textViewEmpPosition).isEmpty());
        assertNotNull(session.EmpPhoto);

        // from the 6th, this month up to today; before, the whole month before
        LocalDate month = today.getDayOfMonth() < 6 ? today.minusMonths(1).withDayOfMonth(1) : today.withDayOfMonth(1);
        LocalDate last = today.getDayOfMonth() < 6 ? month.withDayOfMonth(month.lengthOfMonth()) : today;
        assertEquals(expectedSlices("100002", month, last), slices(main));
        assertTrue(text(main, R.id.tvHeadTitle).startsWith(str(R.string.MonthlyStat_Str) + " " + str(MONTHS[month.getMonthValue() - 1]) + " "));

        // the last of 08:00, 12:00 and 18:00 that has passed, 00:00 before 08:00
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        // For example, 13:05 gives "12:00" and 07:59 gives "00:00"; comparisons are strict, so
        // exactly 12:00 gives "08:00".
        String slot = now.compareTo("18:00") > 0 ? "18:00" : now.compareTo("12:00") > 0 ? "12:00" : now.compareTo("08:00") > 0 ? "08:00" : "00:00";
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + " " + slot + "]", text(main, R.id.tvLastUpdate));

        // nothing waits for malee, and the app is the stand-in's version
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtAppCount).getVisibility());
        // No dialog is left showing, so no update prompt appeared.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void aPickedMonthIsChartedAndItsCategoriesListed() {
        LocalDate month = today.minusMonths(2).withDayOfMonth(1);
        LocalDate workDay = month;
        while (!server.time.day("100001", workDay).workDay) workDay = workDay.plusDays(1);
        LeaveApi.Leave annual = new LeaveApi.Leave();
        annual.empId = "100001";
        // Code 1099 is counted under key A1099, and the full-day period "F" on one work day makes
        // that slice 1.0.
        annual.code = 1099;
        annual.from = workDay;
        annual.to = workDay;
        annual.period = "F";
        annual.status = LeaveApi.APPROVED;
        server.leave.requests.add(annual);
        MainActivity main = dashboard("100001", "somchai.j");

        pickMonth(main, month);
        assertEquals(header(month), text(main, R.id.tvHeadTitle));
        List<String> expected = expectedSlices("100001", month, month.withDayOfMonth(month.lengthOfMonth()));
        assertEquals(expected, slices(main));
        assertTrue(expected.contains(str(R.string.LeaveHolliday_str) + ":[1.0]"));

        // a tap on the chart lists every category; a row opens the time-attendance calendar
        PieChart chart = (PieChart) main.findViewById(R.id.chartPie1);
        // An ACTION_UP at the chart's horizontal centre, one pixel down, is expected to open the
        // category list dialog.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, chart.getWidth() / 2f, 1, 0));
        Dialog list = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) list.findViewById(R.id.lv);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < lv.getCount(); i++) rows.add((String) lv.getItemAtPosition(i));
        assertEquals(expected, rows);
        // Tapping a row dismisses the list and restarts the main screen with position "6".
        lv.performItemClick(null, 0, 0);
        assertFalse(list.isShowing());
        Intent calendar = nextStarted();
        assertEquals(MainActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals("6", calendar.getStringExtra("position"));
    }

    @Test
    public void thisMonthAYearBackIsChartedWholeAndThisMonthToToday() {
        MainActivity main = dashboard("100002", "malee.s");
        LocalDate yearBack = today.minusYears(1).withDayOfMonth(1);
        pickMonth(main, yearBack);
        assertEquals(header(yearBack), text(main, R.id.tvHeadTitle));
        assertEquals(expectedSlices("100002", yearBack, yearBack.withDayOfMonth(yearBack.lengthOfMonth())), slices(main));

        pickMonth(main, today);
        assertEquals(header(today), text(main, R.id.tvHeadTitle));
        assertEquals(expectedSlices("100002", today.withDayOfMonth(1), today), slices(main));
    }

    @Test
    public void repliesAfterAPickedMonthAreHandledOnceAndTheRedrawKeepsTheMonth() {
        MainActivity main = dashboard("100002", "malee.s");
        String shown = text(main, R.id.tvHeadTitle);

        // the dashboard opened again draws from what the first one kept
        shadowOf(main).clickMenuItem(0);
        AppHost.runServices();
        assertEquals(shown, text(main, R.id.tvHeadTitle));
        assertEquals("มาลี สุขใจ", text(main, R.id.textViewEmpName));

        pickMonth(main, today.minusMonths(1));
        // After a pause and resume and a stopped server, the next month pick fails, and exactly
        // one toast must result.
        AppHost.leaveAndReturn();
        AppHost.runServices();
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        pickMonth(main, today.minusMonths(3));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void theApprovalBadgeCountsBothAreasAndItsMenuOpensEachList() {
        TimeApi.NotStamp missing = new TimeApi.NotStamp();
        missing.employee = "100002";
        missing.date = today.minusDays(1);
        missing.ATTTYPE = "IN";
        missing.approver = "100001";
        missing.submitted = true;
        server.time.requests.add(missing);
        // One submitted missing stamp is added for approver 100001 on top of the leave requests
        // already waiting for that approver.
        int leave = server.leave.waitingFor("100001").size();
        assertTrue(leave > 0);
        MainActivity main = dashboard("100001", "somchai.j");

        assertEquals(View.VISIBLE, main.findViewById(R.id.txtAppCount).getVisibility());
        // The badge shows the sum of both areas, padded with one space on each side.
        assertEquals(" " + (leave + 1) + " ", text(main, R.id.txtAppCount));
        main.findViewById(R.id.LinearLayoutApp).performClick();
        Activity menu = AppHost.launchNext();
        assertTrue(menu instanceof AppMenu);
        assertEquals(String.valueOf(leave), text(menu, R.id.txtLeaveCount));
        assertEquals("1", text(menu, R.id.txtTimeCount));
        menu.findViewById(R.id.layoutLeaveApprove).performClick();
        // Positions "9" and "10" are the leave and time approval pages.
        assertEquals("9", nextStarted().getStringExtra("position"));
        menu.findViewById(R.id.layoutTimeApprove).performClick();
        assertEquals("10", nextStarted().getStringExtra("position"));
    }

    @Test
    public void theTilesOpenTheirScreens() throws Exception {
        MainActivity main = dashboard("100002", "malee.s");
        main.findViewById(R.id.LinearLayoutReqTimeOff).performClick();
        assertEquals(EmpLeaveRequest.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.LinearLayoutMyRequest).performClick();
        assertEquals("8", nextStarted().getStringExtra("position"));
        main.findViewById(R.id.LinearLayoutViewCalendar).performClick();
        assertEquals("6", nextStarted().getStringExtra("position"));

        // the event banner shows from StartTime to EndTime
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and parsing back drops the time of day, so the window check is by date only
        // and includes both ends.
        Date day = f.parse(f.format(new Date()));
        boolean inWindow = !day.before(f.parse(str(R.string.StartTime))) && !day.after(f.parse(str(R.string.EndTime)));
        View banner = main.findViewById(R.id.LinearLayout012);
        assertEquals(inWindow ? View.VISIBLE : View.INVISIBLE, banner.getVisibility());
        if (inWindow) {
            banner.performClick();
            assertEquals(ContactSelect.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void aNewerVersionOnTheServerPromptsTheUpdate() {
        // A server version code of 2 is expected to be above the installed one and to bring up a
        // prompt that cannot be cancelled.
        server.dashboard.versions.get("hrmsmobile").put("VersionCode", 2L);
        MainActivity main = dashboard("100002", "malee.s");
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertFalse(shadowOf(prompt).isCancelable());
        // The neutral button opens the store page for this package with ACTION_VIEW.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.runServices();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
    }
}
