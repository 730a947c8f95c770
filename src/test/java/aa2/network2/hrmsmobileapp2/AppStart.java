package aa2.network2.hrmsmobileapp2;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app as its host would (README): the web service stand-in, then PreApp from the
 * launcher; it hands the app's services their intents, brings up the activities the app starts,
 * lets time pass, and saves a PNG of each screen reached in target/screens. With
 * -Dlogin=account:password it types those into the login screen and taps the login button.
 * Not one of the tests: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void run() throws Exception {
        AppHost.server();
        File screens = new File("target/screens");
        String login = System.getProperty("login", "");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), PreApp.class.getName());
        Activity screen = AppHost.start(PreApp.class, launcher);
        int shots = 0;
        for (int second = 0; second < 20; second++) {
            AppHost.runServices();
            if (second == 0) {
                Thread.sleep(1000); // images load on their own threads
                AppHost.advance(Duration.ofMillis(100));
                AppHost.screenshot(screen, new File(screens, String.format("%02d-%s.png", shots++, screen.getLocalClassName())));
            }
            Activity next = AppHost.launchNext();
            if (next != null) {
                screen = next;
                AppHost.advance(Duration.ofMillis(500));
                AppHost.screenshot(screen, new File(screens, String.format("%02d-%s.png", shots++, screen.getLocalClassName())));
                System.out.println("Screen: " + screen.getLocalClassName());
                if (screen instanceof LoginActivity && login.contains(":")) {
                    ((EditText) screen.findViewById(R.id.editTextUsername)).setText(login.substring(0, login.indexOf(':')));
                    ((EditText) screen.findViewById(R.id.editTextPassword)).setText(login.substring(login.indexOf(':') + 1));
                    screen.findViewById(R.id.imageButtonLogin).performClick();
                    login = "";
                }
                continue;
            }
            AppHost.advance(Duration.ofSeconds(1));
        }
    }
}
