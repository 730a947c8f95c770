/*
 * Drives the attendance calendar and the stamp-request form under Robolectric, and checks what the
 * screens show against the day records held by the HrmsServer taken from AppHost. Each test opens
 * a fresh main screen and clicks a menu position: 6 opens the calendar and 2 the cause chooser. It
 * then works the screen through the helpers, and calls AppHost.runServices() after each click, row
 * tap or dialog button before it reads the list or the server. setUp fixes the employee as 100002,
 * so expected counts and days come from the same records the screen loads.
 */
package aa2.network2.hrmsmobileapp2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import activity.MainActivity;
import stubs.hrms.HrmsServer;
import stubs.hrms.TimeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeAttendanceTest {
    /**
     * Day, month and year with two-digit day and month, the form the date column ends with and the
     * form session.Date_str holds.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private HrmsServer server;
    private Activity main;

    @Before
    public void setUp() {
        server = AppHost.server();
        // This id keys every server.time lookup below, so the screen and the expected values read
        // the same employee's records.
        session.EmpId = "100002";
        session.UserAccount = "malee.s";
    }

    /** The main screen, then its menu item for the screen at the position. */
    private Activity openFromMenu(int position) {
        // main is replaced on each open, so the list, row and tap helpers always read the screen
        // opened last.
        main = AppHost.start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(position);
        AppHost.runServices();
        return main;
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.listView1);
    }

    private View row(int i) {
        // Builds the row straight from the adapter instead of reading laid-out children, so rows
        // scrolled off screen can be checked too.
        return list().getAdapter().getView(i, null, list());
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private int rowOf(LocalDate day) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // Matches on the end of the date cell, so any text ahead of the date is ignored; the
            // first match wins, and a day the list lacks fails the test.
            if (text(row(i), R.id.ColDate).endsWith(day.format(DMY))) return i;
        }
        throw new AssertionError("no row for " + day);
    }

    private void tapRow(int i) {
        shadowOf(list()).performItemClick(i);
        AppHost.runServices();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        AppHost.runServices();
    }

    /** The month picker, as the user turns its month and year wheels. */
    private void pickMonth(LocalDate month) {
        tap(R.id.tvMonth);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first NumberPicker in the dialog's view tree leads to the row that holds the month
        // wheel at index 0 and the year wheel at index 1, the order RackMonthPicker adds them; the
        // month value is 1-based like getMonthValue().
        ViewGroup wheels = (ViewGroup) ((NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class)).getParent();
        ((NumberPicker) wheels.getChildAt(0)).setValue(month.getMonthValue());
        ((NumberPicker) wheels.getChildAt(1)).setValue(month.getYear());
        ((android.support.v7.app.AlertDialog) picker).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runServices();
    }

    /**
     * Depth-first search that returns the first view, in child order, that is an instance of type,
     * or null when there is none.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The k-th work day of the month with the given stamps missing, from the stand-in's clock. */
    private LocalDate day(LocalDate month, boolean inMissing, boolean outMissing) {
        // Returns the first work day of the month whose in and out stamps are missing exactly as
        // asked. With inMissing true and outMissing false, it finds a day that has only an out
        // stamp. It throws when no day matches, so a test cannot pass on an empty case.
        for (LocalDate d = month.withDayOfMonth(1); d.getMonth() == month.getMonth(); d = d.plusDays(1)) {
            TimeApi.Day day = server.time.day(session.EmpId, d);
            if (day.workDay && (day.in == null) == inMissing && (day.out == null) == outMissing) return d;
        }
        throw new AssertionError("no such day in " + month);
    }

    @Test
    public void calendarShowsTheMonthAnotherMonthAndItsNotStampedDays() {
        openFromMenu(6);
        // On opening, the calendar lists the current month only up to today, one row a day.
        assertEquals(LocalDate.now().getDayOfMonth(), list().getAdapter().getCount());

        // the same month a year back: every list after the pick is of that month and year
        LocalDate yearBack = LocalDate.now().minusYears(1);
        pickMonth(yearBack);
        assertEquals(yearBack.lengthOfMonth(), list().getAdapter().getCount());
        tap(R.id.buttonOnlyNotStamp);
        // The expected size of the not-stamped list is rebuilt from the server: work days with
        // either stamp missing, while days off are not counted even when unstamped.
        int missing = 0;
        for (LocalDate d = yearBack.withDayOfMonth(1); d.getMonth() == yearBack.getMonth(); d = d.plusDays(1)) {
            TimeApi.Day day = server.time.day(session.EmpId, d);
            if (day.workDay && (day.in == null || day.out == null)) missing++;
        }
        assertEquals(missing, list().getAdapter().getCount());
        // The first filtered row must end with the picked year, so the filter kept the month that
        // was picked rather than the current one.
        assertTrue(text(row(0), R.id.ColDate).endsWith("/" + yearBack.getYear()));
        tap(R.id.buttonAll);
        assertEquals(yearBack.lengthOfMonth(), list().getAdapter().getCount());

        // a stamped day's detail
        LocalDate stamped = day(yearBack, false, false);
        // The detail dialog's in text must start with the server's in stamp for that day, and its
        // full image view must hold a drawable.
        tapRow(rowOf(stamped));
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        TextView in = (TextView) detail.findViewById(R.id.txtimg32);
        assertTrue(in.getText().toString().startsWith(server.time.day(session.EmpId, stamped).in));
        assertNotNull(((ImageView) detail.findViewById(R.id.fullimage1)).getDrawable());
    }

    /** TimeAttendance2 for the day tapped: fills in the form and takes a photo with the back camera. */
    private TimeAttendance2 fillRequest(String time, int cause) {
        // Permission is granted before the form opens, and a fix at latitude 13.7563 is pushed to
        // the form's LocationManager; the saved request's Lat is checked against that value.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TimeAttendance2 form = (TimeAttendance2) AppHost.launchNext();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ((EditText) form.findViewById(R.id.txtClock)).setText(time);
        form.findViewById(R.id.imageButton).performClick();
        // cause is the chooser's item index: with 1 the saved INFOTYPE is the forgot_finger_scan
        // string, and 0 gives the work_out_side string.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(cause);
        ((EditText) form.findViewById(R.id.txtReason)).setText("ไปพบลูกค้า");
        ((EditText) form.findViewById(R.id.txtLatLongDescription)).setText("Customer site, Silom");

        form.findViewById(R.id.btCamera).performClick();
        Activity camera = AppHost.launchNext();
        camera.findViewById(R.id.btBackCamera).performClick();
        // The back-camera button starts a capture for result, and that request is answered with
        // RESULT_OK and a 64 by 48 blue bitmap under the "data" extra.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return AppHost.returnResult(form);
    }

    @Test
    public void requestForAMissingStampShowsForTheEmployee() {
        openFromMenu(6);
        LocalDate lastMonth = LocalDate.now().minusMonths(1);
        pickMonth(lastMonth);
        tap(R.id.buttonOnlyNotStamp);
        LocalDate day = day(lastMonth, true, false);
        tapRow(rowOf(day));
        // The row tap stores the day in session.Date_str before the form opens.
        assertEquals(day.format(DMY), session.Date_str);

        TimeAttendance2 form = fillRequest("08:25", 1);
        // When only the in stamp is missing, Out is disabled, so the request is filed as IN.
        assertFalse(form.findViewById(R.id.buttonOut).isEnabled());
        form.findViewById(R.id.btSave).performClick();
        AppHost.runServices();

        // Requests are looked up by employee, day and stamp type. Approver 100001 and submitted
        // false show that saving only files the request, which waits for Submit.
        TimeApi.NotStamp saved = server.time.request("100002", day, "IN");
        assertEquals("08:25", saved.DATECLOCK);
        assertEquals(form.getString(R.string.forgot_finger_scan), saved.INFOTYPE);
        assertEquals("ไปพบลูกค้า", saved.ATTREASON);
        assertEquals("13.7563", saved.Lat);
        assertEquals("Customer site, Silom", saved.Decsription);
        assertEquals("100001", saved.approver);
        assertFalse(saved.submitted);

        // back on the calendar, the day shows the time asked for, waiting
        main = AppHost.launchNext();
        // After saving, the main screen is reopened with position "6", which brings back the
        // calendar.
        assertEquals("6", main.getIntent().getStringExtra("position"));
        AppHost.runServices();
        pickMonth(lastMonth);
        View row = row(rowOf(day));
        assertTrue(text(row, R.id.ColIn).endsWith("08:25"));
        // A requested in time that is not yet approved shows at the end of the in cell in red.
        assertEquals(main.getResources().getColor(R.color.Red), ((TextView) row.findViewById(R.id.ColIn)).getCurrentTextColor());

        // still in the not-stamped list, now with its detail
        tap(R.id.buttonOnlyNotStamp);
        tapRow(rowOf(day));
        assertNotNull(((ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fullimage1)).getDrawable());
    }

    @Test
    public void dayWithNoStampAtAllAsksWhichStamp() {
        openFromMenu(6);
        LocalDate lastMonth = LocalDate.now().minusMonths(1);
        pickMonth(lastMonth);
        // A day with no stamp shows NOT STAMP in both cells. Pressing Out on the form files an OUT
        // request and no IN request.
        LocalDate day = day(lastMonth, true, true);
        View row = row(rowOf(day));
        assertTrue(text(row, R.id.ColIn).endsWith("NOT STAMP"));
        assertTrue(text(row, R.id.ColOut).endsWith("NOT STAMP"));
        tapRow(rowOf(day));

        TimeAttendance2 form = fillRequest("17:50", 0);
        form.findViewById(R.id.buttonOut).performClick();
        form.findViewById(R.id.btSave).performClick();
        AppHost.runServices();
        assertEquals("17:50", server.time.request("100002", day, "OUT").DATECLOCK);
        assertEquals(null, server.time.request("100002", day, "IN"));
    }

    @Test
    public void submitSendsTheMonthOnScreen() {
        LocalDate lastMonth = LocalDate.now().minusMonths(1);
        // This request is put straight into the server for last month. Submit on the current month
        // therefore finds nothing and shows the toast, whose text is asserted with its quotes.
        TimeApi.NotStamp filed = new TimeApi.NotStamp();
        filed.employee = "100002";
        filed.date = day(lastMonth, false, true);
        filed.ATTTYPE = "OUT";
        filed.approver = "100001";
        server.time.requests.add(filed);

        openFromMenu(6);
        tap(R.id.btSubmit);
        assertEquals("\"No request to submit\"", ShadowToast.getTextOfLatestToast());
        pickMonth(lastMonth);
        // Submit comes after leaving and returning, so it must still use the month picked before
        // leaving.
        AppHost.leaveAndReturn();
        tap(R.id.btSubmit);
        assertEquals(1, server.time.waitingFor("100001").size());

        // one home screen opens
        int homes = 0;
        // Drains every activity started so far; each must be the main screen at position "0", and
        // exactly one may have started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertEquals("0", i.getStringExtra("position"));
            homes++;
        }
        assertEquals(1, homes);
    }

    @Test
    public void causeChooserFillsTheField() {
        // The chooser is opened first from the image button, then from tapping the filled cause
        // field itself, and each pick replaces the field's text.
        openFromMenu(2);
        main.findViewById(R.id.imageButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TextView cause = (TextView) main.findViewById(R.id.txtLeaveType);
        assertEquals(main.getString(R.string.work_out_side), cause.getText().toString());
        cause.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(main.getString(R.string.forgot_finger_scan), cause.getText().toString());
    }

    /** Back on the calendar and on the cause chooser opens the main screen once; the volume keys are left to the system. */
    @Test
    public void backOpensTheMainScreenOnce() {
        // Each position gets a fresh main screen before its back check.
        for (int position : new int[]{2, 6}) {
            openFromMenu(position);
            AppHost.assertBackOpensTheMainScreenOnce(main);
        }
    }
}
