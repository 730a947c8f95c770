/*
 * Robolectric tests that drive the leave screens of the HR app against a stub HR server: the
 * request form and its preview, My requests with its detail and cancel screens, and the yearly
 * balance. Each test starts from the session set in setUp and opens a screen through a toolbar
 * menu item. Helpers pick rows from pick lists and dates from date pickers. After each action that
 * may send a request, AppHost.runServices is called, and AppHost.launchNext takes the screen that
 * was started. The asserts read view texts, toasts and the server's leave records, which tests
 * also change directly. Timing tests move the clock forward to show that a waiting dialog stays up
 * and no timeout toast appears.
 */
package aa2.network2.hrmsmobileapp2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import activity.MainActivity;
import stubs.hrms.HrmsServer;
import stubs.hrms.LeaveApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    /**
     * Stub server from AppHost; tests read and change its leave requests, periods and types in
     * place, and the screens see those changes on their next request.
     */
    private HrmsServer server;
    /**
     * Taken once for each test instance, so every date a test picks, shifts or asserts agrees with
     * the seed requests that maleesToday moves.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() {
        // The session fields are assigned before every test, so a test that changes one (the
        // balance test sets lang to "en") does not affect the next.
        server = AppHost.server();
        // logged in as malee.s, in Thai, as LoginActivity leaves it
        session.EmpId = "100002";
        session.UserAccount = "malee.s";
        session.lang = "th";
        session.GThaiVersion = "True";
        session.LeaveDateStart = "";
    }

    /** The main screen, then the menu item of a position; returns the screen shown. */
    private Activity open(int position) {
        // The menu item id is the screen's position: 14 opens the request form, 8 My requests and
        // 1 the balance, as the tests use them.
        Activity main = AppHost.start(MainActivity.class, new Intent());
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(position, 0);
        // Services started by the menu action run first, so the screen they start can be taken
        // next.
        AppHost.runServices();
        Activity next = AppHost.launchNext();
        // The new screen loads its own data, so services run a second time for it; if no screen
        // was started, the main screen is returned.
        if (next != null) AppHost.runServices();
        return next == null ? main : next;
    }

    /** Taps the row of the open pick list (dialog_1) that starts with the text. */
    private static void pick(String text) {
        // Looks in the latest dialog, which must be the pick list, since dialog_1 holds the list
        // with id lv.
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        for (int i = 0; i < lv.getCount(); i++) {
            // Matches on a prefix, so "1002" finds the row "1002 ลากิจ" and a period such as
            // "08:10-12:00" finds its row by the whole label.
            if (lv.getItemAtPosition(i).toString().startsWith(text)) {
                // A null view is passed; the click goes through the list's item-click listener
                // using the position and id alone.
                lv.performItemClick(null, i, i);
                // A choice can start the next request (for example the periods after a type), so
                // services run before returning.
                AppHost.runServices();
                return;
            }
        }
        // A missing row fails the test here instead of leaving the dialog open and the form
        // unfilled.
        throw new AssertionError("no row " + text);
    }

    private static void pickDate(View control, LocalDate date) {
        control.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so LocalDate's month is lowered by one: a date in
        // March (3) is set as month 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Setting the date only posts its callback; idling the main looper runs it, so the form's
        // date field is filled before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the leave form: a type, the dates (the start through its image button) and a period. */
    private static void fill(Activity form, String type, LocalDate from, LocalDate to, String period) {
        // Steps follow the form's order. The period is picked last because picking a start date
        // again clears it, as aStartDatePickedThroughItsButtonClearsThePeriod shows.
        form.findViewById(R.id.txtLeaveType).performClick();
        AppHost.runServices();
        pick(type);
        // The start date is opened through its image button and the end date through its text
        // field, so both kinds of control are covered.
        pickDate(form.findViewById(R.id.imageButtonDateStart), from);
        pickDate(form.findViewById(R.id.tvDateEnd), to);
        form.findViewById(R.id.txtDdate).performClick();
        AppHost.runServices();
        pick(period);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The row view of a list, as its adapter makes it. */
    private static View row(ListView list, int i) {
        // A new row view is built from the adapter with no view to reuse, so the text is read as
        // the adapter would show it at position i.
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Returns the first row whose text view with textId contains the text; rows are matched by
     * part of their text because they carry label prefixes.
     */
    private static int rowOf(ListView list, int textId, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text(row(list, i), textId).contains(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    /** A request of malee's seed data, moved to today. */
    private LeaveApi.Leave maleesToday(int code) {
        // The seed request is changed in place. The server's list holds this same object, so its
        // screens show a one-day request dated today, and the test can later set its status
        // directly.
        for (LeaveApi.Leave l : server.leave.requests) {
            if (l.empId.equals("100002") && l.code == code) {
                l.from = today;
                l.to = today;
                l.days = 1;
                return l;
            }
        }
        // Fails when the seed has no request of employee 100002 with that code; 1001 and 1099 are
        // the ones used here.
        throw new AssertionError();
    }

    @Test
    public void requestLeaveIsCheckedPreviewedAndSavedAsPending() {
        // Position 14 must open the request form itself, not leave the main screen showing.
        Activity form = open(14);
        assertTrue(form instanceof EmpLeaveRequest);
        fill(form, "1002", today, today, "08:10-17:00");
        assertEquals("08:10-17:00", text(form, R.id.txtDdate));
        ((EditText) form.findViewById(R.id.txtReason)).setText("ไปธนาคาร");
        form.findViewById(R.id.btSave).performClick();
        AppHost.runServices();

        Activity preview = AppHost.launchNext();
        assertTrue(preview instanceof EmpLeaveRequestApply);
        AppHost.runServices();
        assertEquals("1002 ลากิจ", text(preview, R.id.txtLeaveType));
        // One day with the full-day period gives a total of 1.0 days in the preview.
        assertEquals("1.0", text(preview, R.id.txtTitleDay));
        assertEquals("สมชาย ใจดี=>", text(preview, R.id.txtApprover));

        // The saved request is appended to the end of the list, so its index is the size before
        // saving.
        int before = server.leave.requests.size();
        preview.findViewById(R.id.btSaveLeave).performClick();
        AppHost.runServices();
        Activity main = AppHost.launchNext();
        assertTrue(main instanceof MainActivity);
        // After saving, the main screen is reopened with position "0" in its intent.
        assertEquals("0", main.getIntent().getStringExtra("position"));
        LeaveApi.Leave saved = server.leave.requests.get(before);
        assertEquals("100002", saved.empId);
        assertEquals(1002, saved.code);
        assertEquals(today, saved.from);
        assertEquals("ไปธนาคาร", saved.reason);
        assertEquals(LeaveApi.PENDING, saved.status);
    }

    /** The periods as the service may name them, in 12-hour times with spaces: each request sends them whole. */
    @Test
    public void aPeriodNamedWithSpacesIsCheckedPreviewedSavedAndPreviewedForCancelling() {
        // The first period is renamed to 12-hour times. The pick row then reads "8:10 AM-5:00 PM",
        // start and end joined by a hyphen, spaces kept.
        LeaveApi.Period day = server.leave.periods.get(0);
        day.start = "8:10 AM";
        day.end = "5:00 PM";
        Activity form = open(14);
        fill(form, "1002", today, today, "8:10 AM-5:00 PM");
        ((EditText) form.findViewById(R.id.txtReason)).setText("ธุระ");
        form.findViewById(R.id.btSave).performClick();
        AppHost.runServices();
        Activity preview = AppHost.launchNext();
        AppHost.runServices();
        assertEquals("1.0", text(preview, R.id.txtTitleDay));
        preview.findViewById(R.id.btSaveLeave).performClick();
        AppHost.runServices();
        assertTrue(AppHost.launchNext() instanceof MainActivity);

        // The request just saved is opened from My requests; its cancel screen must count the same
        // 1.0 day as the preview did.
        Activity main = open(8);
        ListView list = (ListView) main.findViewById(R.id.listView1);
        int row = rowOf(list, R.id.ColImgDesc22, "ลากิจ");
        list.performItemClick(null, row, row);
        Activity cancel = AppHost.launchNext();
        AppHost.runServices();
        assertEquals("1.0", text(cancel, R.id.txtTotalDay));
    }

    /** The form's visit log is answered late, after the check has opened the preview. */
    @Test
    public void thePreviewWaitsForItsOwnReplyNotALateVisitLog() {
        Activity form = open(14);
        fill(form, "1002", today, today, "08:10-17:00");
        ((EditText) form.findViewById(R.id.txtReason)).setText("ธุระ");
        // Leaving the form and coming back starts a visit log service, and the next line takes
        // that log's intent, so runServices after Save does not run it.
        AppHost.leaveAndReturn();
        Intent log = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        form.findViewById(R.id.btSave).performClick();
        AppHost.runServices();
        Activity preview = AppHost.launchNext();
        // The log is answered only after the preview has opened; the waiting dialog must still
        // show, because this reply is not the preview's own.
        AppHost.runService(log);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppHost.runServices();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1.0", text(preview, R.id.txtTitleDay));
    }

    @Test
    public void aStartDatePickedThroughItsButtonClearsThePeriod() {
        Activity form = open(14);
        fill(form, "1002", today, today, "08:10-12:00");
        // A new start date makes the chosen period invalid, so the period field must become empty.
        pickDate(form.findViewById(R.id.imageButtonDateStart), today.minusDays(1));
        assertEquals("", text(form, R.id.txtDdate));
    }

    /** The leave types come quickly, the periods slowly: the types' timer leaves the periods' wait alone. */
    @Test
    public void aRequestSoonAfterAnotherWaitsForItsOwnReply() {
        Activity form = open(14);
        form.findViewById(R.id.txtLeaveType).performClick();
        AppHost.runServices();
        pick("1002");
        pickDate(form.findViewById(R.id.tvDateStart), today);
        pickDate(form.findViewById(R.id.tvDateEnd), today);
        // Ten seconds pass after the types' reply. Ten more below make twenty since the types'
        // request, while the periods' request has waited only ten.
        AppHost.advance(Duration.ofSeconds(10));
        form.findViewById(R.id.txtDdate).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        AppHost.advance(Duration.ofSeconds(10));
        // The periods' dialog must still wait, and no timeout toast may show; a timer started for
        // the types must not close this wait.
        assertTrue(waiting.isShowing());
        assertNull(ShadowToast.getLatestToast());
        AppHost.runServices();
        pick("08:10-12:00");
        assertEquals("08:10-12:00", text(form, R.id.txtDdate));
    }

    /** The phone turned while the leave types load: the turned form gets the list, and no timer of the gone one acts. */
    @Test
    public void aFormTurnedWhileLoadingGetsTheListAndLeavesNoTimerBehind() {
        Activity form = open(14);
        form.findViewById(R.id.txtLeaveType).performClick();
        // The form is rotated before the types' reply is run, so the reply reaches a recreated
        // form; the old form's variable is replaced.
        form = AppHost.rotate();
        AppHost.runServices();
        pick("1002");
        // Twenty seconds are enough for any timer left by the gone form to fire; the empty toast
        // shows that none acted.
        AppHost.advance(Duration.ofSeconds(20));
        assertNull(ShadowToast.getLatestToast());
        assertEquals("1002 ลากิจ", text(form, R.id.txtLeaveType));
    }

    @Test
    public void anEmptyFieldIsRefusedInTheFormsOrder() {
        Activity form = open(14);
        View save = form.findViewById(R.id.btSave);
        // Each Save names the first empty field in form order: type, start date, end date, period,
        // then reason.
        save.performClick();
        assertEquals(form.getString(R.string.choose_LeaveType_alert), ShadowToast.getTextOfLatestToast());

        // The type is chosen here through its image button, and the end date below through its own
        // image button, so both openers are covered.
        form.findViewById(R.id.imageButtonLeaveType).performClick();
        AppHost.runServices();
        pick("1001");
        save.performClick();
        assertEquals(form.getString(R.string.choose_DateStart_alert), ShadowToast.getTextOfLatestToast());
        pickDate(form.findViewById(R.id.tvDateStart), today);
        save.performClick();
        assertEquals(form.getString(R.string.choose_DateEnd_alert), ShadowToast.getTextOfLatestToast());
        pickDate(form.findViewById(R.id.imageButtonDateEnd), today);
        save.performClick();
        assertEquals(form.getString(R.string.choose_Period_alert), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.txtDdate).performClick();
        AppHost.runServices();
        pick("13:00-17:00");
        save.performClick();
        assertEquals(form.getString(R.string.choose_Reason_alert), ShadowToast.getTextOfLatestToast());
        // The form's checks refuse every empty field before Save sends anything, so no service is
        // left started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aRequestTheServerRefusesStaysOnTheFormWithItsReason() {
        Activity form = open(14);
        // A half-day period over two days is refused by the server, and its message shows in
        // quotes as a toast while the form stays open.
        fill(form, "1002", today, today.plusDays(1), "08:10-12:00");
        ((EditText) form.findViewById(R.id.txtReason)).setText("ธุระ");
        form.findViewById(R.id.btSave).performClick();
        AppHost.runServices();
        assertEquals("\"ลาครึ่งวันได้เฉพาะการลาวันเดียว\"", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.launchNext());
    }

    @Test
    public void myRequestsListsTheYearWithDetailAndFiltersByType() {
        maleesToday(1001);
        maleesToday(1099);
        Activity main = open(8);
        ListView list = (ListView) main.findViewById(R.id.listView1);
        // Only the two seed requests moved to today are listed.
        assertEquals(2, list.getCount());
        int sick = rowOf(list, R.id.ColImgDesc22, "ลาป่วย");
        // Row dates use the dd-MM-yyyy pattern, from and to joined by " - " after the label text.
        String day = today.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        assertEquals(main.getString(R.string.txtLeavedate) + day + " - " + day, text(row(list, sick), R.id.ColImgDesc23));

        // an approved request shows its detail
        list.performItemClick(null, sick, sick);
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("APPROVED", text(detail.getWindow().getDecorView(), R.id.txtimg62));
        assertEquals("1.0", text(detail.getWindow().getDecorView(), R.id.txtimg42));
        // The reason is shown with a leading space, as the detail dialog writes it.
        assertEquals(" เป็นไข้หวัด", text(detail.getWindow().getDecorView(), R.id.txtimg52));

        main.findViewById(R.id.txtLeaveType).performClick();
        AppHost.runServices();
        // Choosing type 1099 in the main screen's own type field filters the list to that type's
        // single request.
        pick("1099");
        assertEquals("1099 ลาพักร้อน", text(main, R.id.txtLeaveType));
        assertEquals(1, list.getCount());
        assertTrue(text(row(list, 0), R.id.ColImgDesc22).contains("ลาพักร้อน"));
    }

    /** My requests, then the pending request's row: the cancel screen with its preview. */
    private Activity openPendingFromMyRequests() {
        // Moving the request again after the caller did sets the same values on the same object.
        maleesToday(1099);
        Activity main = open(8);
        ListView list = (ListView) main.findViewById(R.id.listView1);
        int pending = rowOf(list, R.id.ColImgDesc22, "ลาพักร้อน");
        assertEquals(main.getString(R.string.txtLeaveType) + "ลาพักร้อน", text(row(list, pending), R.id.ColImgDesc22));
        list.performItemClick(null, pending, pending);
        Activity cancel = AppHost.launchNext();
        assertTrue(cancel instanceof EmpLeaveRequestCancle);
        AppHost.runServices();
        assertEquals("1.0", text(cancel, R.id.txtTotalDay));
        assertEquals("สมชาย ใจดี=>", text(cancel, R.id.txtApprover));
        // Cancel only opens the confirm dialog; each caller presses its positive button, or
        // changes the request first.
        cancel.findViewById(R.id.btCancleLeave).performClick();
        return cancel;
    }

    @Test
    public void aPendingRequestIsCancelledFromMyRequests() {
        LeaveApi.Leave leave = maleesToday(1099);
        openPendingFromMyRequests();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runServices();
        // Confirming sends the cancel, and the server marks the same request object as cancelled.
        assertEquals(LeaveApi.CANCELLED, leave.status);

        Activity main = AppHost.launchNext();
        // After a cancel, the main screen reopens at position "8", My requests.
        assertEquals("8", main.getIntent().getStringExtra("position"));
        AppHost.runServices();
        ListView list = (ListView) main.findViewById(R.id.listView1);
        int row = rowOf(list, R.id.ColImgDesc22, "ลาพักร้อน");
        list.performItemClick(null, row, row);
        // A cancelled request no longer opens the cancel screen; its row shows the detail dialog
        // with status CANCEL.
        assertNull(AppHost.launchNext());
        assertEquals("CANCEL", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.txtimg62));
    }

    /** The cancel confirmed 10 s after the preview came, its server slow: the preview's timer leaves its wait alone. */
    @Test
    public void aCancelSoonAfterThePreviewWaitsForItsOwnReply() {
        LeaveApi.Leave leave = maleesToday(1099);
        openPendingFromMyRequests();
        // The confirm is pressed 10 s after the preview's request; ten more seconds follow while
        // the cancel's reply is still held.
        AppHost.advance(Duration.ofSeconds(10));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog waiting = ShadowDialog.getLatestDialog();
        AppHost.advance(Duration.ofSeconds(10));
        // The cancel's waiting dialog must still show with no toast, so the preview's timer has
        // not ended the wait.
        assertTrue(waiting.isShowing());
        assertNull(ShadowToast.getLatestToast());
        AppHost.runServices();
        assertEquals(LeaveApi.CANCELLED, leave.status);
    }

    /** The phone turned while the cancel screen loads its preview: no timer of the gone screen acts. */
    @Test
    public void aCancelScreenTurnedWhileLoadingLeavesNoTimerBehind() {
        maleesToday(1099);
        Activity main = open(8);
        ListView list = (ListView) main.findViewById(R.id.listView1);
        int row = rowOf(list, R.id.ColImgDesc22, "ลาพักร้อน");
        list.performItemClick(null, row, row);
        AppHost.launchNext();
        // The cancel screen is rotated before its preview's reply runs; the test keeps the
        // recreated screen.
        Activity cancel = AppHost.rotate();
        AppHost.runServices();
        AppHost.advance(Duration.ofSeconds(20));
        assertNull(ShadowToast.getLatestToast());
        assertEquals("1.0", text(cancel, R.id.txtTotalDay));
    }

    @Test
    public void aRequestApprovedMeanwhileIsNotCancelled() {
        LeaveApi.Leave leave = maleesToday(1099);
        openPendingFromMyRequests();
        // The request is approved on the server after the cancel screen loaded, so the cancel that
        // follows must be refused.
        leave.status = LeaveApi.APPROVED;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runServices();
        assertEquals("\"Only a leave request waiting for approval can be cancelled\"", ShadowToast.getTextOfLatestToast());
        assertEquals(LeaveApi.APPROVED, leave.status);
        // A refused cancel stays on the cancel screen: no main screen is started.
        assertNull(AppHost.launchNext());
    }

    @Test
    public void balanceShowsQuotaUsedAndLeftAndRefreshes() {
        maleesToday(1001);
        LeaveApi.Leave annual = maleesToday(1099);
        Activity main = open(1);
        ListView list = (ListView) main.findViewById(R.id.listView1);
        // The balance has one row for each leave type the server holds.
        assertEquals(server.leave.types.size(), list.getCount());
        int sick = rowOf(list, R.id.ColImgDesc21, "ลาป่วย");
        // Sick leave has a quota of 30 and the approved one-day request uses 1.0, so 29.0 is left.
        assertEquals("29.0", text(row(list, sick), R.id.ColLevaeCount));
        list.performItemClick(null, sick, sick);
        View detail = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("30", text(detail, R.id.txtimg12));
        assertEquals("1.0", text(detail, R.id.txtimg22));
        assertEquals("29.0", text(detail, R.id.txtimg32));

        // a pending request uses nothing until it is approved
        int row = rowOf(list, R.id.ColImgDesc21, "ลาพักร้อน");
        // The annual request is pending, so none of it is counted and 10.0 is left; once approved
        // and refreshed, one day is used and 9.0 is left.
        assertEquals("10.0", text(row(list, row), R.id.ColLevaeCount));
        annual.status = LeaveApi.APPROVED;
        main.findViewById(R.id.btRefresh).performClick();
        AppHost.runServices();
        assertEquals("9.0", text(row(list, row), R.id.ColLevaeCount));
    }

    /** A refresh that finds nothing on file any more empties My requests and the balance. */
    @Test
    public void aRefreshThatFindsNothingEmptiesMyRequestsAndTheBalance() {
        maleesToday(1001);
        maleesToday(1099);
        Activity main = open(8);
        ListView list = (ListView) main.findViewById(R.id.listView1);
        assertEquals(2, list.getCount());
        // Clearing the server's data and refreshing must empty the lists, not leave the old rows
        // in place.
        server.leave.requests.clear();
        main.findViewById(R.id.btRefresh).performClick();
        AppHost.runServices();
        assertEquals(0, list.getCount());

        main = open(1);
        list = (ListView) main.findViewById(R.id.listView1);
        assertEquals(server.leave.types.size(), list.getCount());
        server.leave.types.clear();
        main.findViewById(R.id.btRefresh).performClick();
        AppHost.runServices();
        assertEquals(0, list.getCount());
    }

    /** A leave type of the year's balance, besides the seed's. */
    private LeaveApi.LeaveType addType(int code, String nameT, String nameE) {
        // Each added type has a quota of 3 and is appended after the seed types.
        LeaveApi.LeaveType t = new LeaveApi.LeaveType();
        t.code = code;
        t.nameT = nameT;
        t.nameE = nameE;
        t.quota = 3;
        server.leave.types.add(t);
        return t;
    }

    private static String balanceName(ListView list, int code) {
        // Balance rows are found by their id text "ID : " plus the code, since the names are what
        // is under test.
        return text(row(list, rowOf(list, R.id.ColImgID, "ID : " + code)), R.id.ColImgDesc21);
    }

    @Test
    public void balanceRowsShowTheTypesNamesWholeOrCutToFit() {
        LeaveApi.LeaveType ordination = addType(1091, "ลาอุปสมบท", "Ordination Leave");
        addType(1097, "ลาคลอด", "Maternity Leave");
        ListView list = (ListView) open(1).findViewById(R.id.listView1);
        assertEquals("ลาอุปสมบท", balanceName(list, 1091));
        assertEquals("ลาคลอด", balanceName(list, 1097));

        // a long name of 1091 is cut to its first 31 characters in Thai
        String longName = "ลาอุปสมบทหรือลาไปประกอบพิธีฮัจญ์ตามหลักศาสนา";
        ordination.nameT = longName;
        list = (ListView) open(1).findViewById(R.id.listView1);
        // A Thai name longer than 31 characters is shown only up to its 31st character.
        assertEquals(longName.substring(0, 31), balanceName(list, 1091));

        // With the session language English, the English name is shown instead of the Thai one.
        session.lang = "en";
        list = (ListView) open(1).findViewById(R.id.listView1);
        assertEquals("Maternity Leave", balanceName(list, 1097));
    }

    /** My requests' reply is late: the progress goes after the timeout, and the list fills when the reply comes. */
    @Test
    public void myRequestsProgressGoesWhenTheReplyIsLate() {
        maleesToday(1001);
        maleesToday(1099);
        // AppHost.openWithLateReplies opens position 8 with its reply held back; the list must
        // still fill with both requests once the reply arrives.
        Activity main = AppHost.openWithLateReplies(8);
        assertEquals(2, ((ListView) main.findViewById(R.id.listView1)).getCount());
    }

    /** Back on the balance opens the main screen once; the volume keys are left to the system. */
    @Test
    public void backOnTheBalanceOpensTheMainScreenOnce() {
        Activity main = open(1);
        // The balance is opened as in other tests, and AppHost checks that Back starts the main
        // screen only once.
        AppHost.assertBackOpensTheMainScreenOnce(main);
    }
}
