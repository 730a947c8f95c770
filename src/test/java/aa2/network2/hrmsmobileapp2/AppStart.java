package aa2.network2.hrmsmobileapp2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would (README): the web service stand-in, then PreApp from the
 * launcher; it hands the app's services their intents, brings up the activities the app starts,
 * lets time pass, gives the device a GPS position, and saves a PNG of each screen reached in
 * target/screens. With
 * -Dlogin=account:password it types those into the login screen and taps the login button.
 * Not one of the tests: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void run() throws Exception {
        AppHost.server();
        // the device's GPS: Robolectric's location shadow holds a position for the screens that ask
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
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
