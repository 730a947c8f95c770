package aa2.network2.hrmsmobileapp2;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import activity.MainActivity;
import stubs.hrms.HrmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves out: the web service stand-in on the port of
 * R.string.hostWSName, the hand-over of the intents that the app starts its services and
 * activities with, and the passing of time.
 */
public final class AppHost {
    private static ActivityController<? extends Activity> current;

    private AppHost() {
    }

    /** The shared stand-in, reset to its seed data. */
    public static HrmsServer server() {
        try {
            Application app = RuntimeEnvironment.getApplication();
            int port = URI.create(app.getString(R.string.hostWSName)).getPort();
            takePort();
            HrmsServer server = mine = HrmsServer.shared(port).start(port);
            server.reset();
            current = null;
            dropReceivers();
            resetSession();
            stopped.clear();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs every service the app has started, in order, each on this thread as its worker would,
     * and delivers the broadcasts they send; repeats until nothing more is started.
     */
    public static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            runService(intent);
        }
    }

    /** Runs one intent that the test took from those the app started (its reply comes late), and delivers its broadcasts. */
    public static void runService(Intent intent) {
        run(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static void run(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService((Class<android.app.Service>) cls, intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the AsyncTasks that the app started on the default (serial) executor have run
     * on their background thread, then delivers their results on the main thread.
     */
    public static void finishTasks() {
        FutureTask<Void> after = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        try {
            after.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Brings an activity to the front, as the system would, pausing and stopping the one there. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (current != null && !current.get().isFinishing()) stopped.add(current.pause().stop());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        current = controller;
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Starts the activity that the app asked for last, or returns null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity launchNext() {
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) intent = next;
        }
        if (intent == null) return null;
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user opens the app from the launcher: the splash, then the login screen after 4 s. */
    public static LoginActivity startToLogin() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), PreApp.class.getName());
        start(PreApp.class, launcher);
        runServices();
        advance(Duration.ofSeconds(4));
        return (LoginActivity) launchNext();
    }

    /** The user types an account and password into the login screen and taps the login button. */
    public static void logIn(Activity login, String account, String password) {
        ((android.widget.EditText) login.findViewById(R.id.editTextUsername)).setText(account);
        ((android.widget.EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.imageButtonLogin).performClick();
        runServices();
    }

    /** The activity in front. */
    public static Activity current() {
        return current.get();
    }

    /** The user leaves the activity in front and comes back to it. */
    public static void leaveAndReturn() {
        leave();
        comeBack();
    }

    /** The user leaves the activity in front (the home key, the screen turned off): it pauses and stops. */
    public static void leave() {
        current.pause().stop();
    }

    /** The user comes back to the activity left with leave(). */
    public static void comeBack() {
        current.restart().start().resume();
    }

    /** The user presses a key and lets it go, on the activity's focused view; whether the app took the key. */
    private static boolean pressKey(Activity activity, int keyCode) {
        boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        boolean up = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
        return down || up;
    }

    /** The activities the app has asked to start since the last look. */
    private static java.util.List<Intent> startedActivities() {
        java.util.List<Intent> started = new java.util.ArrayList<Intent>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return started;
    }

    /** Back, pressed once on the activity, opens the main screen once; a volume key is left to the system. */
    public static void assertBackOpensTheMainScreenOnce(Activity activity) {
        startedActivities();
        pressKey(activity, KeyEvent.KEYCODE_BACK);
        java.util.List<Intent> started = startedActivities();
        assertEquals(1, started.size());
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertFalse(pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    /**
     * The main screen opens the menu item of a position while its replies are late: the progress
     * shows, goes after 3 s, and then the replies arrive. Returns the main screen.
     */
    public static Activity openWithLateReplies(int position) {
        Activity main = start(MainActivity.class, new Intent());
        runServices();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        advance(Duration.ofSeconds(3));
        assertFalse(progress.isShowing());
        runServices();
        return main;
    }

    /** The user turns the phone: the activity in front is destroyed and made again in the other orientation. */
    public static Activity rotate() {
        android.content.res.Configuration config = new android.content.res.Configuration(current.get().getResources().getConfiguration());
        config.orientation = config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? android.content.res.Configuration.ORIENTATION_PORTRAIT : android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        current.configurationChange(config);
        shadowOf(Looper.getMainLooper()).idle();
        return current.get();
    }

    /** Lets time pass on the main thread: delayed posts and timers run. */
    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Saves the activity's window as a PNG (needs @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Forgets the receivers that earlier tests' activities left registered: each test has a new
     * app, but the support library's LocalBroadcastManager keeps its one instance in a static.
     */
    private static void dropReceivers() {
        try {
            java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.util.Map<java.lang.reflect.Field, Object> sessionAtStart;

    /** Puts session's static fields back to their values at the process's start, as a new process would have them. */
    private static void resetSession() {
        try {
            if (sessionAtStart == null) {
                sessionAtStart = new java.util.HashMap<java.lang.reflect.Field, Object>();
                for (java.lang.reflect.Field f : session.class.getFields()) sessionAtStart.put(f, copy(f.get(null)));
            }
            for (java.util.Map.Entry<java.lang.reflect.Field, Object> e : sessionAtStart.entrySet()) {
                e.getKey().set(null, copy(e.getValue()));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copy(Object value) {
        if (value instanceof Object[]) return ((Object[]) value).clone();
        if (value instanceof int[]) return ((int[]) value).clone();
        if (value instanceof float[]) return ((float[]) value).clone();
        return value;
    }

    /**
     * The activity in front, started for a result, has finished: the system hands its result to
     * the activity that started it (caller), which comes to the front again.
     */
    public static <T extends Activity> T returnResult(T caller) {
        Activity done = current.get();
        current.pause().stop().destroy();
        for (ActivityController<? extends Activity> back : stopped) {
            if (back.get() == caller) {
                stopped.remove(back);
                back.restart().start();
                shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                back.resume();
                current = back;
                shadowOf(Looper.getMainLooper()).idle();
                return caller;
            }
        }
        throw new IllegalStateException(caller + " is not behind the activity in front");
    }

    /** The activities that start() stopped, as the system keeps them behind the one in front. */
    private static final java.util.List<ActivityController<? extends Activity>> stopped = new java.util.ArrayList<>();

    /**
     * Each Robolectric sandbox (another graphics mode, say) loads its own HrmsServer on the same
     * port; the one of the sandbox in use takes the port over from the one that held it before.
     */
    private static HrmsServer mine;
    private static final Runnable STOP_MINE = () -> mine.stop();

    private static void takePort() {
        Object holder = System.getProperties().get("hrms.stand-in.stop");
        if (holder != null && holder != STOP_MINE) ((Runnable) holder).run();
        System.getProperties().put("hrms.stand-in.stop", STOP_MINE);
    }
}
