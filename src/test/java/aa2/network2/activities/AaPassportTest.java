/*
 * Drives the passport screen as a calling app would. Each test starts it with or without an app id
 * in the intent and runs the services it starts. It then reads the screen's labels, its enabled
 * state, and the result or browser intents it leaves behind. The signed result is checked by
 * rebuilding the MD5 signature from the returned fields and the secret the test server recorded
 * for that user's session.
 */
package aa2.network2.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

import aa2.network2.hrmsmobileapp2.AppHost;
import aa2.network2.hrmsmobileapp2.R;
import stubs.hrms.HrmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tests act as another app that starts aA Passport for a result. */
@RunWith(RobolectricTestRunner.class)
public class AaPassportTest {
    /**
     * Reset to its seed data before each test; the signing test reads the session secret it holds
     * for the user.
     */
    private HrmsServer server;

    @Before
    public void setUp() {
        server = AppHost.server();
    }

    /**
     * Running the services right after the start lets any request the screen makes on opening
     * reply before the test looks at it.
     */
    private AaPassportActivity open(Intent intent) {
        AaPassportActivity passport = AppHost.start(AaPassportActivity.class, intent);
        AppHost.runServices();
        return passport;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherAppSignsInAndGetsTheSignedResult() throws Exception {
        AaPassportActivity passport = open(new Intent().putExtra("app_id", "expense-claims").putExtra("app_user", "malee.s"));
        assertEquals("You're logging in to Expense Claims,\nPlease fill your ExampleCorp Account", text(passport, R.id.tvApp));

        ((EditText) passport.findViewById(R.id.etUsername)).setText("malee.s");
        ((EditText) passport.findViewById(R.id.etPassword)).setText("malee123");
        passport.findViewById(R.id.btnLogin).performClick();
        // Runs the services the login click started and delivers their broadcasts, so the screen's
        // result exists before it is checked.
        AppHost.runServices();

        assertTrue(passport.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(passport).getResultCode());
        Intent result = shadowOf(passport).getResultIntent();
        String user = result.getStringExtra("user_id");
        String timestamp = result.getStringExtra("timestamp");
        assertEquals("expense-claims", result.getStringExtra("service_id"));
        // The timestamp is in seconds since the epoch and must lie within 60 s of the test's own
        // clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timestamp)) < 60);
        // the caller checks the signature with the secret the service gave this sign-in
        byte[] digest = MessageDigest.getInstance("MD5").digest(
                (user + ",expense-claims," + timestamp + "," + server.passport.sessions.get(user)).getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        // Each byte becomes hex with no zero padding, so a byte of 0x05 adds "5" rather than "05"
        // and the string can be shorter than 32 characters; the signature from the screen matches
        // only if it is built the same way.
        for (byte b : digest) hex.append(Integer.toHexString(b & 0xFF));
        assertEquals(hex.toString(), result.getStringExtra("signed_request"));
    }

    @Test
    public void withoutAppIdTheScreenIsDisabledAndItsLinksOpenTheBrowser() {
        AaPassportActivity passport = open(new Intent());
        assertEquals("Invalid Access,\nredirect from application ONLY", text(passport, R.id.tvApp));
        assertFalse(passport.findViewById(R.id.etUsername).isEnabled());
        assertFalse(passport.findViewById(R.id.etPassword).isEnabled());
        assertFalse(passport.findViewById(R.id.btnLogin).isEnabled());

        passport.findViewById(R.id.forget).performClick();
        // Each call takes the next queued activity intent in start order, so the two links are
        // read in the order they were clicked.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://portal.example/PasswordRecovery.aspx", browser.getDataString());
        passport.findViewById(R.id.account).performClick();
        assertEquals("https://portal.example/Service/hrms/",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
