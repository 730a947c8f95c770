/*
 * Splash screen shown before login that can display an event image fetched at most once per
 * successful day. onCreate compares today's date with the EventStamp preference; if they differ,
 * it requests event data from a web service. The local broadcast receiver registered in onResume
 * takes the reply, loads the image with Glide and saves today's stamp. Separately, a handler
 * runnable opens LoginActivity after four seconds and keeps reposting itself until onPause, Back
 * or the Home button removes it. The permission helpers request and check nine permissions, and
 * both rely on the same order.
 */
package aa2.network2.hrmsmobileapp2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreApp extends AppCompatActivity{
    public static final int RequestPermissionCode = 1;

    static boolean active = true;

    /**
     * Replaced by a fresh Handler in onCreate before the first post. Both are created on the main
     * thread, so posted runnables run on the UI thread.
     */
    Handler mHandler = new Handler();

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so web-service
     * replies are handled only while this screen is in the foreground.
     */
    MyReceiver myReceiverObj;
    ProgressDialog PD;
    CountDownTimer mCount1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_app);

        myReceiverObj = new MyReceiver();

        //判斷日期
        Calendar mCal = Calendar.getInstance();
        // The stamp is the date in yyyyMMdd form, so a stored value equal to today's means the
        // event was already fetched today. A stamp from any earlier day differs and triggers a new
        // fetch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String todayDate = sdf.format(mCal.getTime());
        SharedPreferences preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String eventStampStr = preferences.getString("EventStamp", "").toString();
        Log.d("SessionEventStamp_str",eventStampStr.toString());
        // When the stamp matches, login opens at once with position "0". The code after this
        // branch still wires the image click and posts the four-second runnable.
        if(eventStampStr.equals(todayDate)) {
            //今天已顯示過活動圖片，直接進入登入頁
            Intent mLoginInte = new Intent(PreApp.this,LoginActivity.class);
            mLoginInte.putExtra("position","0");
            startActivity(mLoginInte);

        }
        else {
            //取得Resouces
            Resources resources = getResources();
            String hostWsName = resources.getString(R.string.hostWSName).toString();
            String agentStr = resources.getString(R.string.agentid).toString();
            String agentCodeStr=resources.getString(R.string.agentcode).toString();

            String appName2 = resources.getString(R.string.app_name2).toString();
            String appName2Str = "";
            // The app name is URL-encoded so spaces or non-ASCII characters survive in the query
            // string. If encoding throws, the empty default is sent instead.
            try {
                appName2Str = URLEncoder.encode(appName2.toString(), "UTF-8");
            }catch (Exception ex){}
            // The query carries the app name, agent id and agent code from string resources. The
            // tag "GetViewMobileAppEvent" passed to StartWebService is the same value MyReceiver
            // checks in the "return" extra.
            String WebServiceStr = hostWsName+"/ws/api/IPS/GetViewMobileAppEvent/";
            WebServiceStr+="?AppName="+appName2Str;
            WebServiceStr+="&agentid="+agentStr;
            WebServiceStr+="&agentcode="+agentCodeStr;


            //執行非同步
            MyUtilities.StartWebService(this,WebServiceStr,"GetViewMobileAppEvent");

        }
        //上方廣告點選事件
        ImageView img_EventBar = (ImageView)findViewById(R.id.imageViewEvent);
        // Tapping the event image skips the wait and opens login, but leaves the pending runnable
        // queued.
        img_EventBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mLoginIntent = new Intent(PreApp.this, LoginActivity.class);
                startActivity(mLoginIntent);
            }
        });

        mHandler = new Handler();

        mHandler.postDelayed(m_Runnable, 4000);

    }

    /**
     * Opens LoginActivity and reposts itself every 4000 ms, so login keeps being launched until
     * removeCallbacks runs. Once login covers this activity, onPause normally removes it and stops
     * the loop.
     */
    private final Runnable m_Runnable = new Runnable()
    {
        public void run()

        {
            Intent intent = new Intent(PreApp.this,LoginActivity.class);
            startActivity(intent);

            mHandler.postDelayed(m_Runnable, 4000);
        }
    };

    /**
     * The order of this array fixes the grantResults indices read in onRequestPermissionsResult,
     * from READ_PHONE_STATE at index 0 to INTERNET at index 8. Adding or reordering entries must
     * be mirrored there.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(PreApp.this, new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET},
                RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Reacts only to this screen's request code. After the length check it reads indices 0 to
        // 8, expecting all nine requested results to be present.
        if (requestCode == RequestPermissionCode && grantResults.length > 0)
        {
            boolean PermissionReadPhoneState = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            boolean Permissioncamera = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            boolean PermissionACCESS_FINE_LOCATION = grantResults[2] == PackageManager.PERMISSION_GRANTED;

            boolean PermissionACCESS_COARSE_LOCATION = grantResults[3] == PackageManager.PERMISSION_GRANTED;

            boolean PermissionCALL_PHONE = grantResults[4] == PackageManager.PERMISSION_GRANTED;

            boolean READ_EXTERNAL_STORAGE = grantResults[5] == PackageManager.PERMISSION_GRANTED;

            boolean WRITE_EXTERNAL_STORAGE = grantResults[6] == PackageManager.PERMISSION_GRANTED;

            boolean RECORD_AUDIO = grantResults[7] == PackageManager.PERMISSION_GRANTED;

            boolean INTERNET = grantResults[8] == PackageManager.PERMISSION_GRANTED;

            Log.d("grantResults", "1" + grantResults[0]);
            Log.d("grantResults", "2" + grantResults[1]);
            Log.d("grantResults", "3" + grantResults[2]);
            Log.d("grantResults", "4" + grantResults[3]);
            Log.d("grantResults", "5" + grantResults[4]);
            Log.d("grantResults", "6" + grantResults[5]);
            Log.d("grantResults", "7" + grantResults[6]);
            Log.d("grantResults", "8" + grantResults[7]);
            Log.d("grantResults", "9" + grantResults[8]);
            // A single refused permission is enough to show the denial toast; nothing else
            // changes.
            if (
                    !PermissionReadPhoneState ||
                    !Permissioncamera ||
                    !PermissionACCESS_FINE_LOCATION ||
                    !PermissionACCESS_COARSE_LOCATION ||
                    !PermissionCALL_PHONE ||
                    !READ_EXTERNAL_STORAGE ||
                    !WRITE_EXTERNAL_STORAGE ||
                    !RECORD_AUDIO ||
                    !INTERNET)
            {
                Toast.makeText(PreApp.this, "Permission Denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only when all nine permissions are granted. Each status is logged with a
     * numeric label first.
     */
    public boolean checkPermission() {
        int ReadPhoneState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int camera = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int Location = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int COARSE_LOCATION = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int CALL_PHONE = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        int READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int RECORD_AUDIO = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int INTERNET = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET);
        Log.d("checkPermission", "2:" + ReadPhoneState);
        Log.d("checkPermission", "3:" + camera);
        Log.d("checkPermission", "4:" + Location);
        Log.d("checkPermission", "5:" + COARSE_LOCATION);
        Log.d("checkPermission", "6:" + CALL_PHONE);
        Log.d("checkPermission", "7:" + READ_EXTERNAL_STORAGE);
        Log.d("checkPermission", "8:" + WRITE_EXTERNAL_STORAGE);
        Log.d("checkPermission", "9:" + RECORD_AUDIO);
        Log.d("checkPermission", "10:" + INTERNET);
        return ReadPhoneState == PackageManager.PERMISSION_GRANTED &&
                camera == PackageManager.PERMISSION_GRANTED &&
                Location== PackageManager.PERMISSION_GRANTED &&
                COARSE_LOCATION == PackageManager.PERMISSION_GRANTED &&
                CALL_PHONE == PackageManager.PERMISSION_GRANTED &&
                READ_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED &&
                WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED &&
                RECORD_AUDIO == PackageManager.PERMISSION_GRANTED &&
                INTERNET == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Cancels the pending login launch before finishing, so the runnable cannot start
                // login from a closing activity.
                mHandler.removeCallbacks(this.m_Runnable);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles local broadcasts that carry web-service replies. The "return" extra names the
     * request and the "data" extra holds the JSON text.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //接收webservice回傳值
            String returnString = intent.getStringExtra("return");
            String returnData = intent.getStringExtra("data");
            Log.d("returnData:","returnCode:"+returnString);
            //傳回值
            if(returnString.equals("GetViewMobileAppEvent")){
                try {
                    Log.d("returnData:",returnData);
                    JSONObject jsonObject = new JSONObject(returnData);
                    //取得標題
                    JSONArray jsonArray_depart = jsonObject.getJSONArray("Table0");
                    // The reply must contain a Table0 array. An empty array only shows a toast and
                    // leaves EventStamp unchanged, so the next launch asks again.
                    if(jsonArray_depart.length()==0)
                    {
                        Toast.makeText(PreApp.this, "No Data", Toast.LENGTH_LONG).show();
                    }
                    else {
                        //建立資料
                        JSONObject obj = jsonArray_depart.getJSONObject(0);
                        // Only the first row's EVENTURL is used. org.json returns a JSON null from
                        // getString as the text "null", which is treated as no event and sends the
                        // user straight to login.
                        String imageUri = obj.getString("EVENTURL");
                        Log.d("returnData", "imageUri=" + imageUri);

                        ImageView img_EventBar = (ImageView) findViewById(R.id.imageViewEvent);

                        if(imageUri.equals("null")){
                            Intent LoginInte = new Intent(PreApp.this, LoginActivity.class);
                            startActivity(LoginInte);
                        }else {
                            Log.d("imageUri", imageUri);

                            // Glide loads the image into the banner asynchronously, using the
                            // broadcast's context.
                            Glide.with(context).load(imageUri).centerCrop().crossFade().fitCenter().into(img_EventBar);
                        }
                        //判斷日期，記錄今天已取得活動資料
                        Calendar mCal = Calendar.getInstance();
                        // The stamp is saved whether or not an image was shown, so the fetch is
                        // skipped for the rest of the day.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        String todayDate = sdf.format(mCal.getTime());
                        SharedPreferences preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("EventStamp",todayDate);
                        editor.commit();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing Table0 or EVENTURL key ends up here. The message
                    // is shown to the user and no stamp is written.
                    Log.d("err",e.getMessage());
                    Toast.makeText(PreApp.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }else if(returnString.equals("IpsLog"))
            {
                // IpsLog replies need no handling beyond a log line.
                Log.d("IpsLog Record", "IpsLog Recorded");
            }

        }
    }

    @Override
    protected void onResume(){
        // Receives only local broadcasts with this action. Registering here and unregistering in
        // onPause keeps the two calls paired across pause and resume cycles.
        IntentFilter mIntentFilter = new IntentFilter("DoubleAContactWebService");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,mIntentFilter);

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Removing the runnable here stops the repeat loop whenever the screen leaves the
        // foreground, including when LoginActivity opens on top of it.
        mHandler.removeCallbacks(PreApp.this.m_Runnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back only cancels the timer. super.onBackPressed is not called, so the activity stays
        // open.
        mHandler.removeCallbacks(this.m_Runnable);
    }

}
