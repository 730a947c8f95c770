/*
 * Tests the way from the splash screen through login to the event and main screens. It also covers
 * the remembered sign-in at the next start, the timeout path, and switching the language. A login
 * stores the employee in the static session fields and a token in the HrmsServer stub. It then
 * opens an event screen chosen by today's date against the StartTime–EndTime resource window.
 * AppHost starts screens, runs services, advances the clock and hands over each newly started
 * activity.
 */
package aa2.network2.hrmsmobileapp2;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import activity.MainActivity;
import stubs.hrms.HrmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private HrmsServer server;

    @Before
    public void setUp() {
        server = AppHost.server();
    }


    /** The event screen that login opens for today, by the StartTime/EndTime window. */
    private Class<?> expectedEventScreen() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date today = f.parse(f.format(new Date()));
        Date start = f.parse(RuntimeEnvironment.getApplication().getString(R.string.StartTime));
        Date end = f.parse(RuntimeEnvironment.getApplication().getString(R.string.EndTime));
        return !today.before(start) && !today.after(end) ? Event1.class : Event0.class;
    }

    @Test
    public void splashFetchesTheDaysEventThenOpensLogin() {
        LoginActivity login = AppHost.startToLogin();
        assertNotNull(login);
        assertTrue(((TextView) login.findViewById(R.id.txtVersion)).getText().toString().startsWith("Version : "));
    }

    @Test
    public void loginPassesTheEventScreenToTheMainScreen() throws Exception {
        AppHost.logIn(AppHost.startToLogin(), "malee.s", "malee123");
        assertEquals("100002", session.EmpId);
        assertEquals("malee.s", session.UserAccount);
        // The stub must have recorded a token for the employee at login.
        assertTrue(server.start.tokens.containsKey("100002"));

        Activity event = AppHost.launchNext();
        assertEquals(expectedEventScreen(), event.getClass());
        event.findViewById(R.id.btClose).performClick();
        Activity main = AppHost.launchNext();
        assertTrue(main instanceof MainActivity);
        // The main screen opens on position "0" with its toolbar menu filled.
        assertEquals("0", main.getIntent().getStringExtra("position"));
        assertTrue(((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().size() > 0);
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = AppHost.startToLogin();
        AppHost.logIn(login, "malee.s", "wrong");
        // The toast text begins with a space. The password field is emptied and no screen is
        // started.
        assertEquals(" Username or Password Invalid.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) login.findViewById(R.id.editTextPassword)).getText().toString());
        assertEquals(null, AppHost.launchNext());
    }

    @Test
    public void rememberedCredentialsLogInAtTheNextStart() throws Exception {
        AppHost.logIn(AppHost.startToLogin(), "preecha.k", "preecha123");
        AppHost.launchNext();
        // Clearing the id lets the next assertion show that the automatic sign-in set it again.
        session.EmpId = "";

        // the next start: the stored hash is sent as it is
        LoginActivity again = AppHost.start(LoginActivity.class, new Intent());
        // The remembered user name is filled in, and running services performs the sign-in on its
        // own.
        assertEquals("preecha.k", ((EditText) again.findViewById(R.id.editTextUsername)).getText().toString());
        AppHost.runServices();
        assertEquals("100003", session.EmpId);
        assertEquals(expectedEventScreen(), AppHost.launchNext().getClass());
    }

    @Test
    public void aPasswordTypedOverTheRememberedOneIsHashed() {
        AppHost.logIn(AppHost.startToLogin(), "preecha.k", "preecha123");
        AppHost.launchNext();
        session.EmpId = "";

        // the next start's sign-in with the stored hash gets no reply; the user types the password
        LoginActivity again = AppHost.start(LoginActivity.class, new Intent());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        // Every started service is drained before this line, so the sign-in gets no reply. Fifteen
        // seconds later the app reports a network error.
        AppHost.advance(Duration.ofSeconds(15));
        assertEquals("Network Connection Error", ShadowToast.getTextOfLatestToast());
        // The typed password is accepted, so it is not sent in place of the stored hash.
        AppHost.logIn(again, "preecha.k", "preecha123");
        assertEquals("100003", session.EmpId);
    }

    @Test
    public void languageSwitchRebuildsTheScreenOnce() {
        LoginActivity login = AppHost.startToLogin();
        login.findViewById(R.id.lang_en).performClick();
        // A short advance lets the screen rebuild; current() then returns the new activity, whose
        // strings are English.
        AppHost.advance(Duration.ofMillis(100));
        Activity english = AppHost.current();
        // The choice is kept in the "Lang" preferences under the key "Lang".
        assertEquals("en", RuntimeEnvironment.getApplication().getSharedPreferences("Lang", 0).getString("Lang", ""));
        assertEquals("Log in", english.getString(R.string.login_button));

        // one login reply opens one event screen, also after the screen was left and taken up again
        AppHost.leaveAndReturn();
        AppHost.logIn(english, "malee.s", "malee123");
        int started = 0;
        // Drains every started activity intent and counts those whose class name contains
        // ".Event", which covers both Event0 and Event1.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().contains(".Event")) started++;
        }
        assertEquals(1, started);
    }
}
