/*
 * Follows the same POST flow as WSPostMethod, but encodes the form as UTF-8 and broadcasts the
 * reply with the caller's "code" extra as the intent action instead of a fixed one. A caller
 * therefore registers a LocalBroadcastManager receiver for its own code, then starts the service
 * with "url", "code" and "parameterBody". It gets the first response line as "data", or "HttpPost
 * Error : " plus the exception message on failure. "return" repeats the code in every case.
 */
package aa2.network2.hrmsmobileapp2;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class WebServicePostMethod extends IntentService {

    public WebServicePostMethod() {
        super("WebServicePostMethod");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //-------- สร้าง HTTP Client ---------// และ  //---------- เรียกข้อมูล Parameters ----------//
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpClient httpclient = new DefaultHttpClient(httpParams);

        //-- ข้อมูลส่งมาจาก Main Activity --//
        String a_Url = intent.getStringExtra("url");
        // Here the code is both the reply action and the "return" extra, so the caller must set
        // it.
        String a_return = intent.getStringExtra("code");
        //------------------------------------//

        HttpPost httppost = new HttpPost(a_Url);
        Log.d("HttpPost >> ",a_Url);
        Log.d("HttpPost >> ",a_return);
        try {
            ArrayList<parameterForHttpPost> temp =  intent.getParcelableArrayListExtra("parameterBody");
            // Form fields are sent in list order as key=value pairs joined by "&", in UTF-8 for Thai text.
            httppost.setEntity(new UrlEncodedFormEntity(temp, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first response line is forwarded, and it is null if the body is empty.
            String bufferedStrChunk = reader.readLine();
            //-- ข้อมูลกลับ Main Activity --//
            Intent i = new Intent(a_return );
            i.putExtra( "data", bufferedStrChunk );
            i.putExtra( "return", a_return );
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            //--------------------------------//
            Log.d("HttpPost >> ","Send Back");

        } catch (ClientProtocolException e) {
            //-- ข้อมูลกลับ Main Activity --//
            Intent i = new Intent(a_return); //IntentName
            i.putExtra( "data", "HttpPost Error : " +  e.getMessage() );
            i.putExtra( "return", a_return );
            //--------------------------------//
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        } catch (IOException e) {
            //-- ข้อมูลกลับ Main Activity --//
            Intent i = new Intent(a_return); //IntentName
            i.putExtra( "data", "HttpPost Error : " +  e.getMessage() );
            i.putExtra( "return", a_return );
            //--------------------------------//
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
    }
}
