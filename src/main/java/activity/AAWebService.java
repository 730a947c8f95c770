package activity;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class AAWebService extends IntentService{

    public AAWebService() {
        super("AAWebService");
    }
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("MOds", "onStart()");
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("url")) {
            Log.d("MOda", "Has Intent");
        } else {
            Log.d("MOda", "No Intent");
            return;
        }

        //----Timeout issue----
        BasicHttpParams httpParameters = new BasicHttpParams();
        int connectionTimeout = 10000; //Set the timeout in milliseconds until a connection is established.
        int socketTimeout = 10000; //Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
        // Both 10-second limits above apply to every request this client makes.
        HttpClient client = new DefaultHttpClient(httpParameters);
        //----Timeout issue----

        String webURL=intent.getStringExtra("url");
        String code= intent.getStringExtra("code");
        //----
        HttpGet request = new HttpGet(webURL);
        // the query string carries the agent credentials, so only the part before it is logged
        Log.d("WS Url", webURL.split("\\?")[0]);

        // try to execute a HttpGet request. This is a blocked call
        try {
            // Blocking is acceptable here because onHandleIntent runs on the IntentService worker
            // thread, one intent at a time.
            HttpResponse response = client.execute(request);
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // The caller's "code" extra becomes the broadcast action, so only receivers registered
            // for that action get the reply.
            Intent retIntent = new Intent(code);
            // Only the first line of the body is read, so the payload has to arrive on a single
            // line.
            String responseText= br.readLine();

            retIntent.putExtra("data",responseText );
            LocalBroadcastManager.getInstance(this).sendBroadcast(retIntent);
            Log.d("test1",code);
            if (responseText != null) Log.d("test2",responseText);
        } catch (IOException e) {
            // Failures go out under the same action and "data" key, so receivers get error text
            // where they expect the payload.
            Intent retIntent = new Intent(code);
            retIntent.putExtra("data", "Network Connection Error : "+e.getMessage());
            LocalBroadcastManager.getInstance(this).sendBroadcast(retIntent);
        }
    }
}
