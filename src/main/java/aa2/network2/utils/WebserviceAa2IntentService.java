/*
 * Runs web-service calls in the background for an Android IntentService and reports each outcome
 * through local broadcasts. Each incoming Intent carries a URL and a call name, and may also carry
 * a JSON body and a fragment tag. onHandleIntent first checks that the URL's host resolves through
 * DNS, then uses getMethod to map the call name to GET, POST or REFRESH. GET and POST go through a
 * blocking SyncHttpClient whose handlers build ACTION_SUCCESS or ACTION_FAILURE intents, while
 * REFRESH replies at once without any network call. Receivers tell replies apart by the echoed
 * method name and fragment extras.
 */
package aa2.network2.utils;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class WebserviceAa2IntentService extends IntentService {
    /**
     * A private {@link AsyncHttpClient} for handling {@link Intent}  calls
     */
    private AsyncHttpClient aClient;

    /**
     * Action names for the reply broadcasts; within this class only ACTION_SUCCESS and
     * ACTION_FAILURE are ever used as intent actions.
     */
    public static final String ACTION_START = "SYNC_START";
    public static final String ACTION_SUCCESS = "SYNC_SUCCESS";
    public static final String ACTION_FAILURE = "SYNC_FAILURE";
    public static final String ACTION_RETRY = "SYNC_RETRY";
    public static final String ACTION_FINISH = "SYNC_FINISH";
    public static final String ACTION_CANCEL = "SYNC_CANCEL";


    // Intent data anme
    public static final String INTENT_URL = "INTENT_URL";
    /**
     * With INTENT_URL above, these keys are shared by requests and replies. INTENT_URL,
     * INTENT_METHOD, INTENT_PARAM and INTENT_FRAGMENT are read from the request, while status
     * code, data, throwable and service ID are only written into replies.
     */
    public static final String INTENT_STATUS_CODE = "INTENT_STATUS_CODE";
    public static final String INTENT_DATA = "INTENT_DATA";
    public static final String INTENT_THROWABLE = "INTENT_THROWABLE";
    public static final String INTENT_PARAM = "INTENT_PARAM";
    public static final String INTENT_METHOD = "INTENT_METHOD";
    public static final String INTENT_FRAGMENT = "INTENT_FRAGMENT";
    public static final String INTENT_SERVICEID = "INTENT_SERVICEID";

    public static final String LOG_TAG = "WebserviceAa2IntentService";

    public final static String username = "example_user";
    public final static String password = "PASSWORD_PLACEHOLDER";

    /**
     * host and port can be reassigned, but url is built from them once when the class initializes,
     * so later assignments do not change url; this class never reads url itself.
     */
    public static String host = "203.0.113.5";
    public static int port = 8000;
    public static String url = "http://" + host + ":" + String.valueOf(port) + "/aAMobileService/";

    /**
     * A constructor is required, and must call the super <code><a href="/reference/android/app/IntentService.html#IntentService(java.lang.String)">IntentService(String)</a></code>
     * constructor with a name for the worker thread.
     */
    public WebserviceAa2IntentService() {
        super("WebserviceAa2IntentService");
        // SyncHttpClient blocks until the request and its handler callbacks have finished, so
        // every reply is broadcast before onHandleIntent returns and the service stops.
        aClient = new SyncHttpClient();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(LOG_TAG, "onStart()");
        // The super call is required because IntentService's onStart queues the intent for the
        // worker thread that runs onHandleIntent.
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent or one without an INTENT_URL extra is dropped without any broadcast.
        if (intent != null && intent.hasExtra(INTENT_URL)) {
            // try checking is it resolvable
            if(isResolvable(intent.getStringExtra(INTENT_URL))) {
                // A missing INTENT_METHOD extra yields null, and a string switch on null throws
                // NullPointerException; getMethod only returns the three values handled here.
                switch (getMethod(intent.getStringExtra(INTENT_METHOD))) {
                    case "GET":
                        // call webservice
                        //GET
                        aClient.get(this, intent.getStringExtra(INTENT_URL), new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                Log.d(LOG_TAG, "onStart");
                                Log.d(LOG_TAG, intent.getStringExtra(INTENT_URL));
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // A successful GET reply carries the status, the body decoded with
                                // the platform default charset, a timestamp ID, and the echoed
                                // method and fragment.
                                Intent mLocalIntent = new Intent(ACTION_SUCCESS);
                                mLocalIntent.putExtra(INTENT_STATUS_CODE, statusCode);
                                mLocalIntent.putExtra(INTENT_DATA, new String(responseBody));
                                mLocalIntent.putExtra(INTENT_SERVICEID, getIntentServiceID());

                                // send return method and call method name for callback
                                mLocalIntent.putExtra(INTENT_METHOD, intent.getStringExtra(INTENT_METHOD));
                                mLocalIntent.putExtra(INTENT_FRAGMENT, intent.getStringExtra(INTENT_FRAGMENT));

                                // Local broadcasts stay inside the app process and reach only
                                // receivers registered with LocalBroadcastManager.
                                LocalBroadcastManager.getInstance(WebserviceAa2IntentService.this).sendBroadcast(mLocalIntent);
                                Log.d(LOG_TAG, "onSuccess");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // The GET failure reply carries the status, fragment and Throwable
                                // but not the method name, unlike the POST failure reply.
                                Intent mLocalIntent = new Intent(ACTION_FAILURE);
                                mLocalIntent.putExtra(INTENT_STATUS_CODE, statusCode);

                                // send return method and call method name for callback
                                mLocalIntent.putExtra(INTENT_FRAGMENT, intent.getStringExtra(INTENT_FRAGMENT));

                                mLocalIntent.putExtra(INTENT_THROWABLE, error);
                                LocalBroadcastManager.getInstance(WebserviceAa2IntentService.this).sendBroadcast(mLocalIntent);

                                Log.d(LOG_TAG, "onFailure");
                            }

                            @Override
                            public void onCancel() {
                                Log.d(LOG_TAG, "onCancel");
                            }

                            @Override
                            public void onRetry(int retryNo) {
                                Log.d(LOG_TAG, String.format("onRetry: %d", retryNo));
                            }

                            @Override
                            public void onFinish() {
                                Log.d(LOG_TAG, "onFinish");
                            }
                        });
                        break;
                    case "POST":
                        // call webservice with parameter
                        // POST
                        try {
                            // The INTENT_PARAM string becomes a UTF-8 JSON body; the content type
                            // is set on the entity and also passed to post.
                            StringEntity entity = new StringEntity(intent.getStringExtra(INTENT_PARAM), "UTF-8");
                            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                            aClient.post(WebserviceAa2IntentService.this, intent.getStringExtra(INTENT_URL), entity, "application/json", new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    Log.d(LOG_TAG, "onStartPost");
                                    Log.d(LOG_TAG, intent.getStringExtra(INTENT_URL));
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    Intent mLocalIntent = new Intent(ACTION_SUCCESS);
                                    mLocalIntent.putExtra(INTENT_STATUS_CODE, statusCode);
                                    mLocalIntent.putExtra(INTENT_DATA, new String(responseBody));

                                    // send return method and call method name for callback
                                    mLocalIntent.putExtra(INTENT_METHOD, intent.getStringExtra(INTENT_METHOD));
                                    mLocalIntent.putExtra(INTENT_FRAGMENT, intent.getStringExtra(INTENT_FRAGMENT));
                                    mLocalIntent.putExtra(INTENT_SERVICEID, getIntentServiceID());

                                    LocalBroadcastManager.getInstance(WebserviceAa2IntentService.this).sendBroadcast(mLocalIntent);
                                    Log.d(LOG_TAG, "onSuccessPost");
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    Intent mLocalIntent = new Intent(ACTION_FAILURE);
                                    mLocalIntent.putExtra(INTENT_STATUS_CODE, statusCode);

                                    // send return method and call method name for callback
                                    mLocalIntent.putExtra(INTENT_METHOD, intent.getStringExtra(INTENT_METHOD));
                                    mLocalIntent.putExtra(INTENT_FRAGMENT, intent.getStringExtra(INTENT_FRAGMENT));

                                    mLocalIntent.putExtra(INTENT_THROWABLE, error);
                                    LocalBroadcastManager.getInstance(WebserviceAa2IntentService.this).sendBroadcast(mLocalIntent);

                                    Log.d(LOG_TAG, "onFailurePost");
                                }

                                @Override
                                public void onCancel() {
                                    Log.d(LOG_TAG, "onCancelPost");
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                    Log.d(LOG_TAG, String.format("onRetry: %d", retryNo));
                                }

                                @Override
                                public void onFinish() {
                                    Log.d(LOG_TAG, "onFinishPost");
                                }
                            });
                        } catch (Exception e) {
                            // Any exception while building the body or sending is only printed, so
                            // the caller gets no broadcast at all for that request.
                            e.printStackTrace();
                        }
                        break;
                    // to refresh service ( not connect to internet )
                    case "REFRESH":
                        // REFRESH makes no HTTP call and returns neither status nor data, only the
                        // echoed method and fragment; it is reached only after the host lookup
                        // above succeeds.
                        Intent mLocalIntent = new Intent(ACTION_SUCCESS);

                        // send return method and call method name for callback
                        mLocalIntent.putExtra(INTENT_METHOD, intent.getStringExtra(INTENT_METHOD));
                        mLocalIntent.putExtra(INTENT_FRAGMENT, intent.getStringExtra(INTENT_FRAGMENT));

                        LocalBroadcastManager.getInstance(WebserviceAa2IntentService.this).sendBroadcast(mLocalIntent);
                        Log.d(LOG_TAG, "onRefresh");
                        break;
                }
            } else {
                // When the host does not resolve, the reply still uses ACTION_SUCCESS, with the
                // status code as the String "0" instead of an int and a fixed JSON error array as
                // data. No fragment is attached, so receivers can match it only by method.
                Intent mLocalIntent = new Intent(ACTION_SUCCESS);
                mLocalIntent.putExtra(INTENT_STATUS_CODE, "0");
                mLocalIntent.putExtra(INTENT_DATA, "[{\"value\":\"0\",\"def\":\"The service is unavailable.\",\"code\":\"#ERR503\"}]");

                // send return method and call method name for callback
                mLocalIntent.putExtra(INTENT_METHOD, intent.getStringExtra(INTENT_METHOD));

                LocalBroadcastManager.getInstance(WebserviceAa2IntentService.this).sendBroadcast(mLocalIntent);
                Log.d(LOG_TAG, "onError503");
            }
        }
    }

    /**
     * Maps a call name to a transport: the five listed read calls use GET, serviceRefresh is
     * answered locally, and any other name, including a misspelled one, is sent as POST. For
     * example, "status" gives "GET" and "saveUser" gives "POST".
     */
    private String getMethod(String methodName) {
        switch(methodName) {
            case "getdataset":
            case "status":
            case "userGetChallenge":
            case "getNowUnixCrypt":
            case "downloadPicture":
                return "GET";
            case "serviceRefresh":
                return "REFRESH";
            default:
                return "POST";
        }
    }

    /**
     * Does a blocking DNS lookup of the URL's host, so true means an address was found, not that
     * the server answers. Unresolvable hosts and malformed URLs both give false.
     */
    private boolean isResolvable(String pUrl) {
        try {
            InetAddress inetAddress = InetAddress.getByName(getDomainName(pUrl));
            return true;
        } catch (UnknownHostException e) {
            // host cannot be resolved
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getDomainName(String url1) throws MalformedURLException {
        if (!url1.startsWith("http") && !url1.startsWith("https")) {
            url1 = "http://" + url1;
        }
        URL netUrl = new URL(url1);
        String host = netUrl.getHost();
        if (host.startsWith("www")) {
            host = host.substring(4);
        }
        return host;
    }

    /**
     * Returns the current time in milliseconds as a decimal string, so two replies built in the
     * same millisecond get the same ID.
     */
    private String getIntentServiceID() {
        return String.valueOf((new Date()).getTime());
    }
}
