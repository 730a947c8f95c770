/*
 * Runs one HTTP POST per queued intent on the IntentService worker thread and reports the outcome
 * by local broadcast. The "url" extra is the target, and the "parameterBody" list of
 * parameterForHttpPost pairs becomes a form-encoded body. The first line of the UTF-8 response is
 * sent as "data" on the action "DoubleAContactWebService". On ClientProtocolException or
 * IOException, the same action carries "HttpPost Error : " plus the exception message instead. The
 * "code" extra is echoed back as "return" in every case, so a receiver can tell whose reply it is.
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

//--- เป็นการ Access ไปอ่านข้อมูลและ Return String  ผ่านทาง Internet โดยการ Post Method ---- //
public class WSPostMethod extends IntentService{

//--------------------------------------------------------------------------------------------//

    //------ Constructor ---- //
    public WSPostMethod() {
        // The name labels the worker thread, which processes queued intents one at a time.
        super("WSPostMethod");
    }
//--------------------------------------------------------------------------------------------//

    //------ Process Step ---- //
    @Override
    protected void onHandleIntent(Intent intent) {
        //-------- สร้าง HTTP Client ---------// และ  //---------- เรียกข้อมูล Parameters ----------//
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpClient httpclient = new DefaultHttpClient(httpParams);

        //-- ข้อมูลส่งมาจาก Main Activity --//
        String a_Url = intent.getStringExtra("url");
        // Not used for the request itself; it only comes back unchanged as the "return" extra.
        String a_return = intent.getStringExtra("code");
        //------------------------------------//

        HttpPost httppost = new HttpPost(a_Url);
        Log.d("HttpPost >> ",a_Url);
        try {
            // The list must be put with putParcelableArrayListExtra, and
            // parameterForHttpPost.CREATOR rebuilds each pair on this side.
            ArrayList<parameterForHttpPost> temp =  intent.getParcelableArrayListExtra("parameterBody");
            // No charset is passed here, unlike WebServicePostMethod, which encodes the form as
            // UTF-8.
            httppost.setEntity(new UrlEncodedFormEntity(temp));
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is kept; an empty body gives null as "data".
            String bufferedStrChunk = reader.readLine();
            // publish เพื่อส่งตั๊ว outside interface
            Intent i = new Intent("DoubleAContactWebService" );
            i.putExtra( "data", bufferedStrChunk );
            i.putExtra( "return", a_return );
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        } catch (ClientProtocolException e) {
            //-- ข้อมูลกลับ Main Activity --//
            Intent i = new Intent("DoubleAContactWebService"); //IntentName
            i.putExtra( "data", "HttpPost Error : " +  e.getMessage() );
            i.putExtra( "return", a_return );
            //--------------------------------//
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        } catch (IOException e) {
            //-- ข้อมูลกลับ Main Activity --//
            Intent i = new Intent("DoubleAContactWebService"); //IntentName
            i.putExtra( "data", "HttpPost Error : " +  e.getMessage() );
            i.putExtra( "return", a_return );
            //--------------------------------//
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
    }

}
