package aa2.network2.hrmsmobileapp2;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.net.URI;

import stubs.hrms.HrmsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves out: the web service stand-in on the port of
 * R.string.hostWSName, and the hand-over of the intents that the app starts its services with.
 */
public final class AppHost {
    private AppHost() {
    }

    /** The shared stand-in, reset to its seed data. */
    public static HrmsServer server() {
        try {
            Application app = RuntimeEnvironment.getApplication();
            int port = URI.create(app.getString(R.string.hostWSName)).getPort();
            HrmsServer server = HrmsServer.shared(port);
            server.reset();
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
            run(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
}
