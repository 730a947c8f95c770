/*
 * Tests the notification that tells an approver how many requests wait, posted in the background
 * after login. Each test gets a fresh HrmsServer stub from AppHost, which holds the waiting
 * requests. AppHost drives the login, picks up the activity it starts, and runs the background
 * work to its end. The posted notifications are then read from Robolectric's shadow of
 * NotificationManager. The tests check the text, the channel, the immutable PendingIntent and
 * where the notification leads. They also check that login does not wait for the counts, and that
 * a repeat login posts again only when the count has changed.
 */
package aa2.network2.hrmsmobileapp2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.hrms.HrmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    @Test
    public void approverIsNotifiedOfWaitingRequestsAfterLoginAndTheNotificationOpensTheApp() throws Exception {
        HrmsServer server = AppHost.server();
        // somchai.j approves for 100002, 100003 and 100006: three leave requests wait, and one time request
        addMissingStamp(server);

        AppHost.logIn(AppHost.startToLogin(), "somchai.j", "somchai123");
        // launchNext takes the screen that login started; finishTasks then lets the count request
        // and its reply finish.
        AppHost.launchNext();
        AppHost.finishTasks();

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        // Four is the three waiting leave requests plus the one added missing stamp, all reported
        // in one sentence.
        assertEquals("You have 4 leave request from employee.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // From Android 8 on, a notification posted to a channel that does not exist is not shown,
        // so the channel it names must have been created.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // from targetSdk 31 a PendingIntent must say whether it is mutable; Robolectric does not check
        assertTrue(shadowOf(n.contentIntent).isImmutable());

        // Firing the content intent and then taking the next started activity shows which screen a
        // tap on the notification opens.
        n.contentIntent.send();
        assertTrue(AppHost.launchNext() instanceof PreApp);
    }

    /** 100002's request for yesterday's missing stamp, waiting for somchai.j (100001). */
    private static void addMissingStamp(HrmsServer server) {
        // A time request from 100002 for yesterday, type IN, with approver 100001 and marked as
        // submitted.
        stubs.hrms.TimeApi.NotStamp missing = new stubs.hrms.TimeApi.NotStamp();
        missing.employee = "100002";
        missing.date = java.time.LocalDate.now().minusDays(1);
        missing.ATTTYPE = "IN";
        missing.approver = "100001";
        missing.submitted = true;
        // Added to the stub's list of time requests before login, so the count the app asks for
        // includes it.
        server.time.requests.add(missing);
    }

    /**
     * Returns every notification recorded so far in the test, so counts made after several logins
     * are cumulative.
     */
    private static List<Notification> posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void loginGoesOnWhileTheCountsAreOnTheirWay() throws Exception {
        HrmsServer server = AppHost.server();
        final CountDownLatch answer = new CountDownLatch(1);
        // Overrides the stub's reply for the leave-count call. The reply is held back until the
        // latch opens, so the test can look at the app while the request is still open.
        server.route("/ws/api/HRMSMobile/GetNotificationForApproveLeaveRequest", r -> {
            // The five-second limit keeps a failing test from hanging. Its boolean result is
            // ignored, so after five seconds the reply is sent anyway.
            answer.await(5, TimeUnit.SECONDS);
            // One leave item and zero of the other count give the text "You have 1 leave request
            // from employee."
            return "[{\"TOTALLEAVEITEM\":\"1\",\"TOTALNTITEM\":\"0\",\"DATE_KEY\":\"20260101\"}]";
        });

        AppHost.logIn(AppHost.startToLogin(), "somchai.j", "somchai123");
        // the service was started and the main thread went on before the reply came
        assertEquals(0, posted().size());

        // Opening the latch releases the reply; finishTasks then lets the app handle it and post.
        answer.countDown();
        AppHost.finishTasks();
        assertEquals(1, posted().size());
        assertEquals("You have 1 leave request from employee.", posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aLaterLoginNotifiesOnlyWhenTheCountHasChanged() throws Exception {
        HrmsServer server = AppHost.server();
        AppHost.logIn(AppHost.startToLogin(), "somchai.j", "somchai123");
        AppHost.launchNext();
        AppHost.finishTasks();
        // The first login with three waiting leave requests posts one notification.
        assertEquals(1, posted().size());

        // the same three leave requests still wait
        AppHost.logIn(AppHost.startToLogin(), "somchai.j", "somchai123");
        AppHost.launchNext();
        AppHost.finishTasks();
        // Still one, so the same count at the next login posts nothing new.
        assertEquals(1, posted().size());

        addMissingStamp(server);
        AppHost.logIn(AppHost.startToLogin(), "somchai.j", "somchai123");
        AppHost.launchNext();
        AppHost.finishTasks();
        List<String> texts = new java.util.ArrayList<String>();
        for (Notification n : posted()) texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Two entries, so the notification for the changed count does not replace the first one.
        assertEquals(2, texts.size());
        assertTrue(texts.contains("You have 4 leave request from employee."));
    }
}
