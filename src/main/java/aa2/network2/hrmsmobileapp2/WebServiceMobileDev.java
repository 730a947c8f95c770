/*
 * GET counterpart of WSPostMethod: it fetches the "url" extra with no body, reads the first line
 * of the UTF-8 response, and broadcasts it as "data" on the action "DoubleAContactWebService",
 * echoing the "code" extra as "return". Any IOException becomes a broadcast on the same action
 * whose "data" starts with "Network Connection Error : ".
 */
package aa2.network2.hrmsmobileapp2;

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

public class WebServiceMobileDev extends IntentService {

    public WebServiceMobileDev() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        HttpClient httpclient = new DefaultHttpClient();
        String a_Url = intent.getStringExtra("url");
        String a_return = intent.getStringExtra("code");
        HttpGet httpget = new HttpGet(a_Url);
        Log.d("HttpGet >> ",a_Url);
        try {
            HttpResponse response = httpclient.execute(httpget);

            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // A multi-line reply is cut to its first line, and an empty body yields null.
            String bufferedStrChunk = reader.readLine();

            //-- ข้อมูลกลับ Main Activity --//

            Intent i = new Intent("DoubleAContactWebService" );
            i.putExtra( "data", bufferedStrChunk );
            i.putExtra( "return", a_return );

            // Success and failure share one action and the same extras, so receivers tell them
            // apart only by the text of "data".
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        } catch (IOException e) {

            //-- ข้อมูลกลับ Main Activity --//
            Intent i = new Intent("DoubleAContactWebService"); //IntentName
            // ClientProtocolException extends IOException, so protocol failures also arrive here
            // with this prefix.
            i.putExtra( "data", "Network Connection Error : " +  e.getMessage() );
            i.putExtra( "return", a_return );
            //--------------------------------//

            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
    }

}
