/*
 * Tests the screens that show and change an employee's data: editing the profile, the profile
 * forced open at a flagged login, the QR code screen and its gallery export, the fun-fair status
 * and the news feed. Most tests skip the login by setting the static session fields and starting
 * MainActivity, then pick a menu position (11 QR code, 12 edit profile, 13 news). Each screen's
 * data comes from the HrmsServer stub through services, which AppHost.runServices lets finish
 * before anything is read. Dialogs, started intents, toasts and the gallery provider are read
 * through Robolectric shadows and a Gallery stub.
 */
package aa2.network2.hrmsmobileapp2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import activity.MainActivity;
import stubs.hrms.HrmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps hold real pixels through drawing, compressing and decoding.
 * The photo colour check and the QR decoding depend on this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * A fresh stub from AppHost in each setUp; tests read what the app sent to it.
     */
    private HrmsServer server;

    @Before
    public void setUp() {
        server = AppHost.server();
    }

    /** Signed in as malee.s, on the main screen, a menu item picked. */
    private Activity openFromMenu(int position) {
        session.EmpId = "100002";
        session.UserAccount = "malee.s";
        session.EmpName = "";
        session.EmpPhoto = null;
        Activity main = AppHost.start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(position);
        Activity screen = AppHost.launchNext();
        AppHost.runServices();
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Picks the row with this text in the list dialog on top. */
    private static void pick(String item) {
        // Searches the adapter of the newest dialog for an item with exactly this text, and clicks
        // it by its position.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listViewDialogItems);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((EditProfile.ListItem) list.getAdapter().getItem(i)).itemString.equals(item)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // Fails the test, naming the missing item, rather than carrying on with nothing picked.
        throw new AssertionError("no " + item);
    }

    @Test
    public void editedProfileShowsWhenOpenedAgain() throws Exception {
        Activity edit = openFromMenu(12);
        assertEquals("มาลี สุขใจ", text(edit, R.id.editProfileEmployeeName));
        assertEquals("HR Officer", text(edit, R.id.editProfileMainPosition));
        assertEquals("0811111102", text(edit, R.id.editProfilePersonalPhone));
        // Opened from the menu, the discard button reads "Close"; at a flagged login it reads
        // "Later".
        assertEquals("Close", text(edit, R.id.buttonEditProfileDiscard));

        // The phone, Gmail and Line fields are on step 2. The test goes back to step 1 for the
        // level and position buttons.
        edit.findViewById(R.id.buttonGotoStep2).performClick();
        type(edit, R.id.editProfileCompanyPhone, "021239999");
        type(edit, R.id.editProfilePersonalPhone, "0899999999");
        type(edit, R.id.editProfileGmail, "malee.new@gmail.example");
        type(edit, R.id.editProfileLine, "malee new");
        edit.findViewById(R.id.buttonGotoStep1).performClick();
        edit.findViewById(R.id.buttonEditProfileChangeLevel).performClick();
        pick("Manager");
        edit.findViewById(R.id.buttonEditProfileChangePosition).performClick();
        // The position choices arrive through a service, so it is run before the list dialog is
        // searched.
        AppHost.runServices();
        pick("Recruiter");

        // a new photo from the back camera
        edit.findViewById(R.id.imageButtonEditProfileChangePhoto).performClick();
        Activity camera = AppHost.launchNext();
        camera.findViewById(R.id.btBackCamera).performClick();
        // The back-camera button must start ACTION_IMAGE_CAPTURE for a result.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // A solid blue 120×90 bitmap in the "data" extra, the way a capture intent returns a small
        // picture. The colour is checked again after the reload.
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Returns the camera screen's result to the edit screen. Getting the edit screen back
        // shows the camera screen has closed.
        assertEquals(edit, AppHost.returnResult(edit));

        edit.findViewById(R.id.buttonEditProfileSave).performClick();
        AppHost.runServices();
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update profile complete !", shadowOf(done).getMessage().toString());
        // The OK of the completion alert leads to MainActivity. The main looper is idled so that
        // the work posted by the click runs first.
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity main = AppHost.launchNext();
        assertTrue(main instanceof MainActivity);
        assertEquals("0", main.getIntent().getStringExtra("position"));

        // Reopens the editor from the new main screen, so every field below is read back from the
        // stub and not from the old screen.
        shadowOf(main).clickMenuItem(12);
        Activity again = AppHost.launchNext();
        AppHost.runServices();
        assertEquals("Recruiter", text(again, R.id.editProfileMainPosition));
        assertEquals("Manager", text(again, R.id.editProfileEmployeeLevel));
        assertEquals("021239999", text(again, R.id.editProfileCompanyPhone));
        assertEquals("0899999999", text(again, R.id.editProfilePersonalPhone));
        assertEquals("malee.new@gmail.example", text(again, R.id.editProfileGmail));
        assertEquals("malee new", text(again, R.id.editProfileLine));
        // Either wording of the relative time is accepted, so a slow run that takes past a minute
        // still passes.
        assertTrue(text(again, R.id.textViewProfileUpdateAlert).matches("Last update : (a few seconds|a minute)"));
        // Draws the shown drawable into a 100×100 bitmap and samples the centre pixel. The
        // mostly-blue test allows for scaling, rounding and JPEG changes; the hex value is the
        // failure message.
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Drawable d = ((ImageView) again.findViewById(R.id.imageViewMyProfile)).getDrawable();
        d.setBounds(0, 0, 100, 100);
        d.draw(new Canvas(shown));
        int c = shown.getPixel(50, 50);
        assertTrue(Integer.toHexString(c), Color.blue(c) > 200 && Color.green(c) < 60 && Color.red(c) < 60);
    }

    /** Whether today is inside the window that opens at StartTime and ends at the given end string. */
    private static boolean inWindow(int end) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and then parsing drops the time of day, so today is compared as a date.
        Date today = f.parse(f.format(new Date()));
        Application app = RuntimeEnvironment.getApplication();
        return !today.before(f.parse(app.getString(R.string.StartTime))) && !today.after(f.parse(app.getString(end)));
    }

    @Test
    public void flaggedLoginOpensTheProfileFirst() throws Exception {
        // niran.t is flagged to check his profile, so login opens EditProfile for 100006 before
        // anything else.
        AppHost.logIn(AppHost.startToLogin(), "niran.t", "niran123");

        Activity edit = AppHost.launchNext();
        assertTrue(edit instanceof EditProfile);
        assertEquals("100006", edit.getIntent().getStringExtra("EMPID"));
        AppHost.runServices();
        assertEquals("นิรันดร์ ทองคำ", text(edit, R.id.editProfileEmployeeName));
        assertEquals("Please confirm your profile data", text(edit, R.id.textViewProfileUpdateAlert));
        assertEquals("Later", text(edit, R.id.buttonEditProfileDiscard));
        edit.findViewById(R.id.buttonEditProfileDiscard).performClick();
        // Unlike a plain login, which goes to Event0 outside the EndTime window, Later goes
        // straight to MainActivity there; inside the window it opens Event1.
        assertEquals(inWindow(R.string.EndTime) ? Event1.class : MainActivity.class, AppHost.launchNext().getClass());
    }

    /**
     * Hands the ARGB pixels to ZXing as a luminance source and decodes them with a hybrid
     * binarizer. It throws if no readable QR code is found.
     */
    private static String decodeQr(Bitmap picture) throws Exception {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
    }

    @Test
    public void myQrCodeIsSavedToTheGalleryAndPickedAsTheProfilePhoto() throws Exception {
        // The Gallery stub is registered under the MediaStore authority, so the app's image insert
        // lands in gallery.images.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        AppHost.logIn(AppHost.startToLogin(), "malee.s", "malee123");
        // Closes the event screen that login opened, to reach the main screen.
        AppHost.launchNext().findViewById(R.id.btClose).performClick();
        Activity main = AppHost.launchNext();
        shadowOf(main).clickMenuItem(11);
        Activity qr = AppHost.launchNext();
        AppHost.runServices();
        assertEquals("Name : มาลี สุขใจ", text(qr, R.id.textViewEmpName));
        assertEquals("100002", text(qr, R.id.textViewEmpIDQR));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        // The code shown holds the employee's id after a fixed prefix.
        assertEquals("HRMS-EC01-100002", decodeQr(code));

        // the screen goes to the gallery as a JPEG: one picture, which holds the employee's code
        qr.findViewById(R.id.btGetQR).performClick();
        assertEquals("Save Qr Code To Gallery Success. ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gallery.images.size());
        // The single image row's id is turned into its content Uri, which the stub maps to the
        // file it wrote.
        Uri picture = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.images.keySet().iterator().next());
        assertEquals("HRMS-EC01-100002", decodeQr(BitmapFactory.decodeFile(gallery.file(picture).getPath())));

        // Edit profile's "Gallery" button: the gallery app hands back that picture
        shadowOf(main).clickMenuItem(12);
        EditProfile edit = (EditProfile) AppHost.launchNext();
        AppHost.runServices();
        edit.findViewById(R.id.imageButtonEditProfileSelectPhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The gallery button must start ACTION_PICK. The reply carries the Uri of the saved QR
        // picture.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(((ImageView) edit.findViewById(R.id.imageViewMyProfile)).getDrawable() instanceof RoundImage);
        edit.findViewById(R.id.buttonEditProfileSave).performClick();
        AppHost.runServices();
        byte[] sent = server.profile.photos.get("100002");
        // The photo sent to the stub decodes to 400 pixels wide.
        assertEquals(400, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
    }

    @Test
    public void funFairShowsTheCheckPointsInTheEventWindow() throws Exception {
        Activity qr = openFromMenu(11);
        Button status = (Button) qr.findViewById(R.id.btCheckStatus);
        // Outside the StartTime–EndTime2 window the status button is invisible, and the test ends
        // there.
        if (!inWindow(R.string.EndTime2)) {
            assertEquals(View.INVISIBLE, status.getVisibility());
            return;
        }
        status.performClick();
        Activity fair = AppHost.launchNext();
        AppHost.runServices();
        // The stub's fun-fair data for 100002: checked in, gift ready, two games left, two rows.
        assertEquals("Checked in (09:12)", text(fair, R.id.txtCheckIn));
        assertEquals("Gift ready to collect", text(fair, R.id.txtCheckGift));
        assertEquals("Games left: 2 to play", text(fair, R.id.txtGame));
        ListView games = (ListView) fair.findViewById(R.id.listView1);
        assertEquals(2, games.getAdapter().getCount());
        assertEquals("Lucky Wheel", ((TextView) games.getChildAt(1).findViewById(R.id.txtGameName)).getText().toString());
    }

    /**
     * Starts FunFair directly for one employee and runs its services.
     */
    private static Activity funFairOf(String empId) {
        session.EmpId = empId;
        Activity fair = AppHost.start(FunFair.class, new Intent());
        AppHost.runServices();
        return fair;
    }

    @Test
    public void funFairTellsAllGamesPlayedAndNoCheckPointsApart() {
        // 100001 has played every game, so there is no game left and all five rows are listed.
        Activity done = funFairOf("100001");
        assertEquals("Gift already collected", text(done, R.id.txtCheckGift));
        assertEquals("No games left", text(done, R.id.txtGame));
        assertEquals(5, ((ListView) done.findViewById(R.id.listView1)).getAdapter().getCount());

        // 100003 has no check-points, so the list shows a single placeholder row.
        Activity none = funFairOf("100003");
        assertEquals("Not checked in yet", text(none, R.id.txtCheckIn));
        assertEquals("Games left: 4 to play", text(none, R.id.txtGame));
        ListView rows = (ListView) none.findViewById(R.id.listView1);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("No check-points yet", ((TextView) rows.getChildAt(0).findViewById(R.id.txtGameName)).getText().toString());
    }

    @Test
    public void funFairReplyWhileTheUserIsAwayFillsTheScreen() {
        session.EmpId = "100003";
        Activity fair = AppHost.start(FunFair.class, new Intent());
        // The screen is left before its reply arrives and the services finish while it is away.
        // After coming back, the loading dialog must be gone and the data shown.
        AppHost.leave();
        AppHost.runServices();
        AppHost.comeBack();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Not checked in yet", text(fair, R.id.txtCheckIn));
    }

    /** The image that Glide put into the view, once it has been fetched from the stand-in. */
    private static Drawable loaded(ImageView view) throws InterruptedException {
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof TransitionDrawable); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((TransitionDrawable) view.getDrawable()).getDrawable(1);
    }

    @Test
    public void newsFeedShowsThePostsNewestFirst() throws Exception {
        Activity news = openFromMenu(13);
        ListView list = (ListView) news.findViewById(R.id.list);
        // Three posts, newest first, with malee's post at the top.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("มาลี สุขใจ", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // The first post has no text and has an image; the second is the reverse.
        assertEquals(View.GONE, first.findViewById(R.id.txtStatusMsg).getVisibility());
        assertTrue(loaded((ImageView) first.findViewById(R.id.feedImage1)).getIntrinsicWidth() > 0);
        assertTrue(loaded((ImageView) first.findViewById(R.id.profilePic)).getIntrinsicWidth() > 0);
        View second = list.getChildAt(1);
        assertTrue(((TextView) second.findViewById(R.id.txtStatusMsg)).getText().toString().startsWith("The HRMS app now"));
        assertEquals(View.GONE, second.findViewById(R.id.feedImage1).getVisibility());
    }

    @Test
    public void newsWaitEndsAfterFiveSecondsWhenTheReplyCameWhileAway() {
        session.EmpId = "100002";
        AppHost.start(Hrms_Feed_News.class, new Intent());
        AppHost.leave();
        AppHost.runServices();
        AppHost.comeBack();
        // Five seconds after coming back, the wait dialog must have closed, even though the reply
        // came while the screen was away.
        AppHost.advance(Duration.ofSeconds(5));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
