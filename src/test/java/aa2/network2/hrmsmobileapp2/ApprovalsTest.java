/*
 * Tests the approval and cancel screens, acting as different employees by setting session's login
 * fields directly instead of going through the login screen. Each test opens a menu position on
 * the main screen's toolbar, taps list rows and buttons, and lets AppHost run the started services
 * and bring up the activities the app asks for. It then checks both what the lists show and the
 * statuses of the requests held by the shared test server. Some tests also turn the phone or let
 * time pass, to check that replies reach the recreated screen.
 */
package aa2.network2.hrmsmobileapp2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import activity.MainActivity;
import stubs.hrms.HrmsServer;
import stubs.hrms.LeaveApi;
import stubs.hrms.TimeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {
    /**
     * Fresh for each test: AppHost.server() resets its seed data. The tests read and change its
     * leave and time requests directly.
     */
    private HrmsServer server;

    @Before
    public void setUp() {
        server = AppHost.server();
        // Set after AppHost.server(), which puts session's static fields back to their start
        // values, so these settings hold for the whole test.
        session.lang = "th";
        session.GThaiVersion = "True";
    }

    /**
     * Only the two session fields change; the screens opened afterwards read them as the logged-in
     * employee.
     */
    private static void logIn(String empId, String account) {
        session.EmpId = empId;
        session.UserAccount = account;
    }

    /** The main screen, then the menu item of a position; returns the screen shown. */
    private static Activity open(int position) {
        // AppHost.start pauses and stops the screen in front and keeps it, so returnResult can
        // later bring an earlier screen back.
        Activity main = AppHost.start(MainActivity.class, new Intent());
        return show(main, position);
    }

    /**
     * The menu item's id is the position itself. When the item opens no new activity, the main
     * screen is returned with its list refreshed in place.
     */
    private static Activity show(Activity main, int position) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(position, 0);
        AppHost.runServices();
        return next(main);
    }

    /** The screen the app opened last, with its replies in, or the given one when it opened none. */
    private static Activity next(Activity otherwise) {
        // launchNext starts only the last activity asked for and drops earlier requests; the
        // services that screen starts are then run so its list is filled.
        Activity next = AppHost.launchNext();
        if (next == null) return otherwise;
        AppHost.runServices();
        return next;
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.listView1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each row is built fresh from the adapter with no view to reuse, and its text is matched by
     * contains. The first matching row wins; no match fails the test.
     */
    private static int rowOf(ListView list, int textId, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), textId).contains(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row and returns the screen it opens. */
    private static Activity tapRow(Activity screen, int textId, String text) {
        int row = rowOf(list(screen), textId, text);
        // The row index is passed as both position and id, with no row view.
        list(screen).performItemClick(null, row, row);
        // Null when the tap opened no screen, which aDenyWithoutCommentIsRefused relies on.
        return next(null);
    }

    private static Activity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.runServices();
        return next(null);
    }

    /**
     * The first pending leave of that employee in the server's list, or a failure when there is
     * none.
     */
    private LeaveApi.Leave pendingLeaveOf(String empId) {
        for (LeaveApi.Leave l : server.leave.requests) {
            if (l.empId.equals(empId) && l.status.equals(LeaveApi.PENDING)) return l;
        }
        throw new AssertionError();
    }

    /**
     * Reads from employee 100004's time requests, taking the first of the given clock type.
     */
    private TimeApi.NotStamp seededOf(String type) {
        for (TimeApi.NotStamp n : server.time.requestsOf("100004")) if (n.ATTTYPE.equals(type)) return n;
        throw new AssertionError();
    }

    @Test
    public void approvedLeaveLeavesTheListAndShowsInTheEmployeesRequests() {
        LeaveApi.Leave leave = pendingLeaveOf("100002");
        // The leave is made a single day, today, before any screen loads it.
        leave.from = LocalDate.now();
        leave.to = leave.from;
        logIn("100001", "somchai.j");
        Activity main = open(9);
        // Three employees have leaves waiting for this approver.
        assertEquals(3, list(main).getCount());

        Activity items = tapRow(main, R.id.ColEmpName, "มาลี สุขใจ");
        assertEquals(1, list(items).getCount());
        Activity approve = tapRow(items, R.id.ColImgDesc22, "ลาพักร้อน");
        assertEquals("=>สมชาย ใจดี", text(approve.getWindow().getDecorView(), R.id.txtApprover));
        ((EditText) approve.findViewById(R.id.txtComment)).setText("เที่ยวให้สนุก");
        // The approval's reply makes the app open the per-employee list screen again; tap returns
        // that screen.
        items = tap(approve, R.id.btApprove);
        assertEquals(LeaveApi.APPROVED, leave.status);

        // nothing of hers is left: back on the list of employees, without her
        assertTrue(items instanceof time_req_approve_item);
        main = next(null);
        // The main screen is reopened with the position as a String extra, and its list now has
        // one employee fewer.
        assertEquals("9", main.getIntent().getStringExtra("position"));
        assertEquals(2, list(main).getCount());

        logIn("100002", "malee.s");
        Activity mine = open(8);
        int row = rowOf(list(mine), R.id.ColImgDesc22, "ลาพักร้อน");
        list(mine).performItemClick(null, row, row);
        // A row of the employee's own list opens an alert dialog rather than a screen, so the
        // status is read from the dialog's window.
        assertEquals("APPROVED", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.txtimg62));
    }

    /** Logged in as ananya's approver, the list of employees: her request of the clock type, on the approve screen. */
    private static Activity openAnanyasRequest(Activity main, String type) {
        Activity items = tapRow(main, R.id.ColEmpName, "อนัญญา วงศ์ดี");
        return tapRow(items, R.id.ColAttType, type);
    }

    @Test
    public void timeRequestsAreDeniedAndApprovedWithThePhotoFullScreen() {
        logIn("100005", "wichai.p");
        Activity main = open(10);
        // The count cell is the string resource followed by the number of waiting requests; here
        // 2, the IN and OUT requests used below.
        assertEquals(main.getString(R.string.EmpCount_str) + "2", text(list(main).getAdapter().getView(0, null, list(main)), R.id.ColCount));
        Activity approve = openAnanyasRequest(main, "IN");
        View screen = approve.getWindow().getDecorView();
        assertEquals("GPS:13.7465,100.5348", text(screen, R.id.txtLatLong));
        assertEquals("สำนักงานใหญ่ ชั้น 12", text(screen, R.id.txtLatLongDescription));

        // the photo full screen, pinched to its largest
        Activity full = tap(approve, R.id.imageView);
        // The full-screen activity's content holds the image view as its first child, showing the
        // very Bitmap kept in session.TimeAttPhoto.
        ImageView photo = (ImageView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(session.TimeAttPhoto, ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap());
        float fitted = scale(photo);
        // Spreading the fingers from 100 to 1000 pixels asks for ten times the size. The assertion
        // expects the zoom to stop at four times the fitted scale.
        pinch(photo, 100, 1000);
        assertEquals(4 * fitted, scale(photo), 0.01);
        full.finish();
        // Finishing the photo screen alone leaves the approve screen stopped; returnResult resumes
        // it so its buttons can be used again.
        AppHost.returnResult(approve);

        ((EditText) approve.findViewById(R.id.tvResponse)).setText("ไม่มีหลักฐาน");
        // With a comment typed, the deny goes through. The request becomes DISAPPROVED and one
        // request is left in the list.
        Activity items = tap(approve, R.id.button_deny);
        assertEquals("DISAPPROVED", seededOf("IN").status);
        assertEquals(1, list(items).getCount());

        approve = tapRow(items, R.id.ColAttType, "OUT");
        tap(approve, R.id.button_approve);
        assertEquals("APPROVED", seededOf("OUT").status);
        // Once the last request is decided, the main screen is reopened at position "10".
        main = next(null);
        assertEquals("10", main.getIntent().getStringExtra("position"));
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // The horizontal scale of the image matrix; the pinch keeps the aspect, so one axis is
        // enough.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on the view, moved apart from a span to another. */
    private static void pinch(View view, float from, float to) {
        // Both fingers stay on the view's horizontal centre line, symmetric about its middle.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        // The pointer index 1 is shifted into the action's index bits, so this event marks the
        // second finger going down.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, from / 2));
        for (int i = 1; i <= 10; i++) {
            // Ten moves widen the span in equal steps; with 100 to 1000, step 5 gives a span of
            // 550, so each finger sits 275 from the centre.
            view.dispatchTouchEvent(event(t + 10 * i, MotionEvent.ACTION_MOVE, cx, cy, (from + (to - from) * i / 10) / 2));
        }
        view.dispatchTouchEvent(event(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, to / 2));
        view.dispatchTouchEvent(event(t + 210, MotionEvent.ACTION_UP, cx, cy, 0));
    }

    /** One finger at the centre less half, and after ACTION_DOWN a second at the centre plus half. */
    private static MotionEvent event(long time, int action, float cx, float cy, float half) {
        // The mask strips the pointer index bits. ACTION_DOWN and ACTION_UP carry one finger; the
        // pointer and move events carry two.
        int count = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers are 2 × half apart, so half is always half the span passed by pinch.
            coords[i].x = i == 0 ? cx - half : cx + half;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // No meta or button state; the precisions are 1, and the device, edge flags, source and
        // flags are all 0.
        return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps the row and turns the phone while the screen it opens loads; returns the turned one after the gone one's timer would have run. */
    private static Activity turnedWhileLoading(Activity screen, int textId, String text) {
        int row = rowOf(list(screen), textId, text);
        list(screen).performItemClick(null, row, row);
        // The screen is created and then turned before its services run, so the reply can only
        // reach the recreated screen.
        AppHost.launchNext();
        Activity turned = AppHost.rotate();
        AppHost.runServices();
        // The 20 s let any timer posted by the destroyed screen come due before the caller checks
        // the turned one.
        AppHost.advance(Duration.ofSeconds(20));
        return turned;
    }

    /** The phone turned while a screen waits for a reply: the turned one gets it, and no timer of the gone one acts. */
    @Test
    public void screensTurnedWhileWaitingGetTheirRepliesAndLeaveNoTimerBehind() {
        logIn("100005", "wichai.p");
        Activity approve = turnedWhileLoading(tapRow(open(10), R.id.ColEmpName, "อนัญญา วงศ์ดี"), R.id.ColAttType, "IN");
        assertEquals("GPS:13.7465,100.5348", text(approve.getWindow().getDecorView(), R.id.txtLatLong));

        logIn("100004", "ananya.w");
        Activity item = turnedWhileLoading(open(7), R.id.ColAttType, "IN");
        assertNotNull(((ImageView) item.findViewById(R.id.imageView)).getDrawable());

        LeaveApi.Leave leave = pendingLeaveOf("100002");
        leave.from = LocalDate.now();
        leave.to = leave.from;
        logIn("100001", "somchai.j");
        Activity decide = turnedWhileLoading(tapRow(open(9), R.id.ColEmpName, "มาลี สุขใจ"), R.id.ColImgDesc22, "ลาพักร้อน");
        assertEquals("=>สมชาย ใจดี", text(decide.getWindow().getDecorView(), R.id.txtApprover));
        // No toast was shown on any of the three turned screens.
        assertEquals(0, ShadowToast.shownToastCount());

        // turned again while the approval is on its way
        decide.findViewById(R.id.btApprove).performClick();
        // The phone is turned after the approve click but before its service runs, so the reply
        // arrives at the recreated screen.
        AppHost.rotate();
        AppHost.runServices();
        assertEquals(LeaveApi.APPROVED, leave.status);
        assertTrue(AppHost.launchNext() instanceof time_req_approve_item);
    }

    @Test
    public void aDenyWithoutCommentIsRefused() {
        logIn("100005", "wichai.p");
        Activity approve = openAnanyasRequest(open(10), "OUT");
        // With no comment the deny opens no screen, shows the reason toast and leaves the request
        // pending.
        assertNull(tap(approve, R.id.button_deny));
        assertEquals(approve.getString(R.string.choose_Reason_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(LeaveApi.PENDING, seededOf("OUT").status);
    }

    @Test
    public void myPendingTimeRequestIsCancelledAfterTheConfirmation() {
        logIn("100004", "ananya.w");
        Activity cancels = open(7);
        assertEquals(2, list(cancels).getCount());
        Activity item = tapRow(cancels, R.id.ColAttType, "IN");
        assertNotNull(((ImageView) item.findViewById(R.id.imageView)).getDrawable());
        item.findViewById(R.id.button_Cancel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(item.getString(R.string.alert_Time_Cancel), shadowOf(confirm).getMessage());
        // The request is cancelled only once the confirmation's positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runServices();
        assertEquals("CANCEL", seededOf("IN").status);

        // The cancel reopens the main screen at position "7", and that screen opens the cancel
        // list again, now with one request.
        Activity main = next(null);
        assertEquals("7", main.getIntent().getStringExtra("position"));
        cancels = next(null);
        assertEquals(1, list(cancels).getCount());
    }

    /** Each list's reply reaches the receiver it registered, and none of a list the user has left. */
    @Test
    public void theApproversListsComeBackAfterARefreshAndAnotherScreen() {
        logIn("100005", "wichai.p");
        for (int position : new int[]{9, 10}) {
            Activity main = open(position);
            main.findViewById(R.id.btRefresh).performClick();
            AppHost.runServices();
            show(main, 8);
            show(main, position);
            assertEquals(1, list(main).getCount());
        }
    }

    /** A refresh after the last waiting request was decided: the approver's list is left empty. */
    @Test
    public void aRefreshWithNothingLeftToApproveEmptiesTheList() {
        logIn("100005", "wichai.p");
        for (int position : new int[]{9, 10}) {
            Activity main = open(position);
            assertEquals(1, list(main).getCount());
            if (position == 9) {
                // Deciding the requests directly in the server data means the refresh gets back an
                // empty reply.
                for (LeaveApi.Leave l : server.leave.waitingFor("100005")) l.status = LeaveApi.APPROVED;
            } else {
                for (TimeApi.NotStamp n : server.time.waitingFor("100005")) n.status = LeaveApi.APPROVED;
            }
            main.findViewById(R.id.btRefresh).performClick();
            AppHost.runServices();
            assertEquals(0, list(main).getCount());
        }
    }

    /** A list's reply that is late: its progress goes after the timeout, and the list fills when the reply comes. */
    @Test
    public void theProgressGoesWhenTheListsReplyIsLate() {
        logIn("100005", "wichai.p");
        for (int position : new int[]{9, 10}) {
            // openWithLateReplies asserts that the progress dialog closes after 3 s, before the
            // replies come in.
            Activity main = AppHost.openWithLateReplies(position);
            assertEquals(1, list(main).getCount());
        }
    }

    /** Back on an approver's list opens the main screen once; the volume keys are left to the system. */
    @Test
    public void backOnTheListsOpensTheMainScreenOnce() {
        logIn("100005", "wichai.p");
        for (int position : new int[]{9, 10}) {
            Activity main = open(position);
            // Runs once for each of the leave and time approval lists.
            AppHost.assertBackOpensTheMainScreenOnce(main);
        }
    }
}
