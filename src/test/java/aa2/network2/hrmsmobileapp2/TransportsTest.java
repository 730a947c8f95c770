/*
 * Tests the app's web-request services under Robolectric. Each test registers a
 * LocalBroadcastManager receiver for an action and starts a service with url, code and an optional
 * parcelable form body. After AppHost.runServices it checks the broadcast replies and the server's
 * page-visit log. AAWebService and WebServicePostMethod reply under the action named by code.
 * WebServiceMobileDev and WSPostMethod reply under DoubleAContactWebService and carry the code in
 * the "return" extra.
 */
package aa2.network2.hrmsmobileapp2;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import activity.AAWebService;
import stubs.hrms.HrmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransportsTest {
    private Application app;
    private HrmsServer server;
    /**
     * Every received broadcast is kept in arrival order; JUnit makes a new instance for each test,
     * so the list starts empty.
     */
    private final List<Intent> replies = new ArrayList<Intent>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.server();
    }

    /**
     * The receiver is registered on the application's LocalBroadcastManager, the manager the
     * services must send their replies on.
     */
    private void listen(String action) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent);
            }
        }, new IntentFilter(action));
    }

    /**
     * A GET url with the page and employee in the query; the server logs each visit as "page
     * empId", e.g. "MainMenu 100002".
     */
    private String logUrl(String page) {
        return app.getString(R.string.hostWSName) + "/ws/api/HRMSMobile/AppActivityLog/?PageName=" + page
                + "&EmpId=100002&agentid=" + app.getString(R.string.agentid)
                + "&agentcode=" + app.getString(R.string.agentcode);
    }

    private void start(Class<?> service, String url, String code, ArrayList<parameterForHttpPost> body) {
        Intent intent = new Intent(app, service);
        intent.putExtra("url", url);
        intent.putExtra("code", code);
        // A null body leaves the extra off, as the GET tests need.
        if (body != null) intent.putParcelableArrayListExtra("parameterBody", body);
        app.startService(intent);
        // Runs the started service before returning, so its reply is in before the test asserts.
        AppHost.runServices();
    }

    @Test
    public void getRepliesUnderItsCode() {
        listen("IpsLog");
        start(AAWebService.class, logUrl("MainMenu"), "IpsLog", null);
        assertEquals(1, replies.size());
        // The reply data is the raw JSON body, quotes included.
        assertEquals("\"OK\"", replies.get(0).getStringExtra("data"));
        assertEquals("MainMenu 100002", server.pageVisits.get(0));
    }

    @Test
    public void getOnFailedConnectionRepliesWithTheError() {
        listen("IpsLog");
        // Port 1 on loopback refuses the connection, so the reply carries the network error text
        // instead of a body.
        start(AAWebService.class, "http://127.0.0.1:1/ws/api/HRMSMobile/AppActivityLog/", "IpsLog", null);
        assertTrue(replies.get(0).getStringExtra("data").startsWith("Network Connection Error : "));
    }

    @Test
    public void getWithoutUrlStopsQuietly() {
        listen("IpsLog");
        // With no url extra the service must send no reply at all.
        Intent intent = new Intent(app, AAWebService.class);
        intent.putExtra("code", "IpsLog");
        app.startService(intent);
        AppHost.runServices();
        assertEquals(0, replies.size());
    }

    @Test
    public void sharedGetRepliesWithReturnCode() {
        listen("DoubleAContactWebService");
        start(WebServiceMobileDev.class, logUrl("ContactSelect"), "IpsLog", null);
        assertEquals("IpsLog", replies.get(0).getStringExtra("return"));
        assertEquals("\"OK\"", replies.get(0).getStringExtra("data"));
    }

    private ArrayList<parameterForHttpPost> form(String page) {
        ArrayList<parameterForHttpPost> body = new ArrayList<parameterForHttpPost>();
        body.add(new parameterForHttpPost("PageName", page));
        body.add(new parameterForHttpPost("EmpId", "100003"));
        return body;
    }

    @Test
    public void sharedFormPostSendsItsFields() {
        listen("DoubleAContactWebService");
        String url = app.getString(R.string.hostWSName) + "/ws/api/HRMSMobile/AppActivityLog/";
        start(WSPostMethod.class, url, "IpsLog", form("EditProfile"));
        assertEquals("IpsLog", replies.get(0).getStringExtra("return"));
        assertEquals("\"OK\"", replies.get(0).getStringExtra("data"));
        assertEquals("EditProfile 100003", server.pageVisits.get(0));
    }

    @Test
    public void formPostRepliesUnderItsCode() {
        listen("PageLog");
        String url = app.getString(R.string.hostWSName) + "/ws/api/HRMSMobile/AppActivityLog/";
        start(WebServicePostMethod.class, url, "PageLog", form("Login"));
        assertEquals("\"OK\"", replies.get(0).getStringExtra("data"));
        assertEquals("PageLog", replies.get(0).getStringExtra("return"));
        assertEquals("Login 100003", server.pageVisits.get(0));
    }
}
