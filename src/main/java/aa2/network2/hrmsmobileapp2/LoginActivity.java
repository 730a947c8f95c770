/*
 * Runs the login screen: it applies the saved language, fills in remembered credentials, and sends
 * an authentication request by starting a service with a built URL and the code "CheckIdms". The
 * reply comes back as a local broadcast to the inner receiver, which is registered in onResume and
 * unregistered in onPause, so a reply that arrives while the screen is paused is never seen. On
 * success the receiver saves credentials according to the remember checkbox, posts the messaging
 * token, starts a sync service and opens the next screen. A progress dialog and a 15-second
 * countdown share each request, and whichever ends first dismisses the dialog.
 */
package aa2.network2.hrmsmobileapp2;

import activity.AAWebService;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    String userNameStr;
    String passwordStr;
    CheckBox rRemember;
    Handler mHandler = new Handler();
    ProgressDialog PD;
    CallWebService callWebServiceObj;
    EditText edtUserName,edtPassword;
    SharedPreferences sharedpreferences;
    ImageView ButtonTH,ButtonEN;
    String LangStr;
    ImageButton imgBTLogin;
    private int versionCode = 0;
    private NotificationManager myNotificationManager;
    private int notificationIdOne = 408476;
    private int notificationIdTwo = 112;
    private int numMessagesOne = 0;
    private int numMessagesTwo = 0;
    /**
     * Notification ids read from the launch extras "Id" and "IdNotStamp"; both stay 0 when there
     * are no extras.
     */
    public int id,idNotStamp;
    TimerTask timetask;
    /**
     * Password exactly as loaded from preferences, which is already hashed. CheckEmpAuthen
     * compares against it to decide whether to hash, and a failed login clears it so the next
     * typed password is always hashed.
     */
    String passwordStr2;
    Handler handler = new Handler();
    Timer timer = new Timer();
    /**
     * Password value sent in the last request; on success it is also the value saved when remember
     * is checked, so preferences hold the hashed form.
     */
    String encrypt_str;
    CountDownTimer mCount1;
    SharedPreferences sp;
    /**
     * The countdown's finish handler reports a timeout only while this is true.
     */
    static boolean active=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts crash reporting before any other setup, so failures in the rest of onCreate are
        // reported too.
        Fabric.with(this, new Crashlytics());

        // A launcher MAIN intent that lands on a task already holding other activities finishes at
        // once, so the launcher icon does not stack a fresh login screen over a running session.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)&& intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {

                finish();
                return;
            }

        }
        setContentView(R.layout.activity_login);

        // The permission dialog appears only when at least one of the nine permissions that
        // checkPermission tests is missing.
        if(!checkPermission())
        {
            requestPermission();
        }

        // Resets both ids before reading the extras, because getInt returns 0 for a missing key. A
        // launch without extras therefore cancels notification 0 and stores zeros in session.
        id=0;
        idNotStamp=0;
        Bundle bd = getIntent().getExtras();
        if(bd != null)
        {
            id = bd.getInt("Id");
            idNotStamp = bd.getInt("IdNotStamp");
        }

        session.IdNotTimeStamp=idNotStamp;
        session.NotifiId=id;
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(id);

        callWebServiceObj = new CallWebService();
        String versionName = null;

        // Reads this package's own version name for the on-screen label and keeps versionCode in a
        // field.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = pInfo.versionName;
        versionCode = pInfo.versionCode;

        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText("Version : " + versionName);


        ButtonTH=(ImageView) findViewById(R.id.lang_th);
        ButtonEN=(ImageView) findViewById(R.id.lang_en);

        // Switches the resources to Thai, saves "th" under the "Lang" preference and sets the
        // session flags. recreate() then reruns onCreate, which reads that preference back.
        ButtonTH.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                try {
                    Configuration res_config = new Configuration();

                    res_config.locale = new Locale("th");
                    getResources().updateConfiguration(res_config, null);

                    SharedPreferences.Editor editor = getSharedPreferences("Lang",MODE_PRIVATE).edit();
                    editor.putString("Lang","th");
                    editor.commit();

                    session.lang="th";
                    session.GThaiVersion="True";
                    recreate();
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The English mirror of the Thai handler. It saves "en", which the restore block below
        // maps to Locale.ENGLISH.
        ButtonEN.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                try {
                    Configuration res_config = new Configuration();

                    res_config.locale = Locale.ENGLISH;
                    getResources().updateConfiguration(res_config, null);

                    SharedPreferences.Editor editor = getSharedPreferences("Lang",MODE_PRIVATE).edit();
                    editor.putString("Lang","en");
                    editor.commit();

                    session.lang="en";
                    session.GThaiVersion="False";
                    recreate();
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        edtUserName=(EditText) findViewById(R.id.editTextUsername);
        edtPassword=(EditText) findViewById(R.id.editTextPassword);
        rRemember=(CheckBox) findViewById(R.id.ckRemember);
        imgBTLogin=(ImageButton) findViewById(R.id.imageButtonLogin);

        // Restores the saved language. Only "th" and "en" are recognised; an empty value on first
        // run, or any other value, falls back to Thai.
        SharedPreferences prefs = getSharedPreferences("Lang",MODE_PRIVATE);
        String restoredText = prefs.getString("Lang", "");

        Log.d("Lang_Str", restoredText.toString());

        if(restoredText.equals("th"))
        {
            Configuration res_config = new Configuration();
            res_config.locale = new Locale("th");
            getResources().updateConfiguration(res_config, null);

            session.lang="th";
            session.GThaiVersion="True";

        }else if(restoredText.equals("en"))
        {
            Configuration res_config = new Configuration();
            res_config.locale = Locale.ENGLISH;
            getResources().updateConfiguration(res_config, null);

            session.lang="en";
            session.GThaiVersion="False";
        }else {
            Configuration res_config = new Configuration();
            res_config.locale = new Locale("th");
            getResources().updateConfiguration(res_config, null);

            session.lang="th";
            session.GThaiVersion="True";
        }

        // Loads the remembered credentials. Password is the hashed value saved by a successful
        // remembered login, so passwordStr and passwordStr2 start out equal.
        prefs = getSharedPreferences("UserInfo",MODE_PRIVATE);
        userNameStr = prefs.getString("Username", "");
        passwordStr = prefs.getString("Password", "");
        passwordStr2 = prefs.getString("Password", "");

        Log.d("userNameStr", userNameStr.toString());

        // An empty saved username means nothing was remembered, so the fields are left blank and
        // no login is attempted.
        if(userNameStr.equals("")){
            edtUserName.setText("");
            edtPassword.setText("");

        }else{
            edtUserName.setText(userNameStr);
            edtPassword.setText(passwordStr);
            // Keeps the prefilled hash masked like a typed password.
            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The checkbox defaults to checked when the flag has never been saved.
            boolean r =  prefs.getBoolean("Is_remember_password",true);
            rRemember.setChecked(r);

            // Logs in automatically with the stored hash. Because passwordStr equals passwordStr2
            // here, it is sent without being hashed again.
            CheckEmpAuthen(userNameStr, passwordStr);
        }

    }


    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to
     * requestPermission.
     */
    public static final int RequestPermissionCode = 1 ;

    /**
     * Asks for ten permissions in one system dialog. The grant results come back in the same
     * order, and POST_NOTIFICATIONS is the tenth.
     */
    private void requestPermission() {

        ActivityCompat.requestPermissions(LoginActivity.this, new String[]
                {
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.POST_NOTIFICATIONS,

                }, RequestPermissionCode);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:

                if (grantResults.length> 0) {

                    boolean READ_CONTACTS = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean READ_PHONE_STATE = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean CAMERA = grantResults[2] ==PackageManager.PERMISSION_GRANTED;
                    boolean ACCESS_FINE_LOCATION = grantResults[3] ==PackageManager.PERMISSION_GRANTED;
                    boolean ACCESS_COARSE_LOCATION = grantResults[4] ==PackageManager.PERMISSION_GRANTED;
                    boolean CALL_PHONE = grantResults[5] ==PackageManager.PERMISSION_GRANTED;
                    boolean READ_EXTERNAL_STORAGE = grantResults[6] ==PackageManager.PERMISSION_GRANTED;
                    boolean WRITE_EXTERNAL_STORAGE = grantResults[7] ==PackageManager.PERMISSION_GRANTED;
                    boolean WRITE_CONTACTS = grantResults[8] ==PackageManager.PERMISSION_GRANTED;

                    Log.d("grantResults", "1"+grantResults[0]);
                    Log.d("grantResults", "2"+grantResults[1]);
                    Log.d("grantResults", "3"+grantResults[2]);
                    Log.d("grantResults", "4"+grantResults[3]);
                    Log.d("grantResults", "5"+grantResults[4]);
                    Log.d("grantResults", "6"+grantResults[5]);
                    Log.d("grantResults", "7"+grantResults[6]);
                    Log.d("grantResults", "8"+grantResults[7]);
                    Log.d("grantResults", "9"+grantResults[8]);

                    if (READ_CONTACTS && READ_PHONE_STATE && CAMERA && ACCESS_FINE_LOCATION &&
                            ACCESS_COARSE_LOCATION && CALL_PHONE && READ_EXTERNAL_STORAGE &&
                            WRITE_EXTERNAL_STORAGE && WRITE_CONTACTS) {

                    }else {
                        Toast.makeText(LoginActivity.this,"Permission Denied",Toast.LENGTH_LONG).show();
                    }
                }

                break;
        }
    }

    //check permission is Granted or not
    public boolean checkPermission() {

        int result1   = ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_CONTACTS);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int result3   = ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.CAMERA);
        int result4= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int result5   = ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.ACCESS_COARSE_LOCATION);
        int result6= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        int result7   = ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE);
        int result8= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result9= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CONTACTS);

        Log.d("checkPermission", "1:"+result1);
        Log.d("checkPermission", "2:"+result2);
        Log.d("checkPermission", "3:"+result3);
        Log.d("checkPermission", "4:"+result4);
        Log.d("checkPermission", "5:"+result5);
        Log.d("checkPermission", "6:"+result6);
        Log.d("checkPermission", "7:"+result7);
        Log.d("checkPermission", "8:"+result8);
        Log.d("checkPermission", "9:"+result9);

        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 ==PackageManager.PERMISSION_GRANTED
                && result4 == PackageManager.PERMISSION_GRANTED && result5 ==PackageManager.PERMISSION_GRANTED && result6 == PackageManager.PERMISSION_GRANTED
                && result7 ==PackageManager.PERMISSION_GRANTED && result8 == PackageManager.PERMISSION_GRANTED  && result9 ==PackageManager.PERMISSION_GRANTED;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies both fields into the activity's fields and acts only for the login button's id. An
     * empty username or password shows a toast and sends no request.
     */
    public void doLogin(View view) {

        userNameStr = edtUserName.getText().toString();
        passwordStr = edtPassword.getText().toString();
        if (view.getId() == R.id.imageButtonLogin) {
            if(userNameStr.equals("") || passwordStr.equals("")){
                    Toast.makeText(LoginActivity.this, "Username or Password Invalid.", Toast.LENGTH_LONG).show();
            }else{
                    CheckEmpAuthen(userNameStr,passwordStr);
            }
        }

    }

    /**
     * Builds a GET URL from the resource host plus account, password, service, agent id, agent
     * code and Options=A. It starts the web service with code "CheckIdms", whose reply returns as
     * a broadcast with that action.
     */
    public void CheckEmpAuthen(String userNameStr,String passwordStr){

        try{
            Intent intent = new Intent(this, AAWebService.class);
            String hostName= getResources().getString(R.string.hostWSName);
            String service = getResources().getString(R.string.service);
            String agentid= getResources().getString(R.string.agentid);
            String agentcode= getResources().getString(R.string.agentcode);

            // the stored password is already hashed, one typed over it is hashed here
            if(!passwordStr.equals(passwordStr2)){
                encrypt_str = stringToMD5(passwordStr.toString());
            }else{
                encrypt_str=passwordStr;
            }

            String url = hostName+"/ws/api/idms/authentication/";
            url += "?account="+userNameStr;
            url += "&password="+encrypt_str;
            url += "&service="+service;
            url += "&agentid="+agentid;
            url += "&agentcode="+agentcode;
            url += "&Options=A";

            intent.putExtra("url", url);
            intent.putExtra("code", "CheckIdms");

            // The dialog is shown before the service starts so it is already up when the request
            // begins.
            PD = ProgressDialog.show(LoginActivity.this, "HRMS", "Connecting server....");
            startService(intent);

            // A 15-second timeout with 1-second ticks, and onTick does nothing. A reply in time
            // dismisses the dialog, so isShowing is false at finish and no error toast appears.
            // The timer itself is not cancelled by the reply.
            mCount1 = new CountDownTimer(15000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    if(active==true){
                        if (PD!=null) {
                            if (PD.isShowing()) {
                                PD.dismiss();
                                Toast.makeText(LoginActivity.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }.start();
        }catch(Exception ex){
            // Any failure while building the request, such as a missing resource string, becomes a
            // toast and no service is started.
            Toast.makeText(LoginActivity.this, "Error1 loadEmpData : "+ ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * MD5 of the string's bytes in the platform default charset. Each of the 16 digest bytes is
     * formatted with %02X, where a negative byte such as -1 prints as "FF" because Formatter
     * treats a Byte as 8 bits. The result is lowercased into 32 hex characters. Any exception
     * returns the text "MD5 Failed" instead of throwing.
     */
    public final static String stringToMD5(String str) {
        try{
            MessageDigest md = MessageDigest.getInstance("md5");
            md.update(str.getBytes());
            byte[] digset = md.digest();

            StringBuilder builder = new StringBuilder();
            for (int idx = 0; idx < digset.length; idx++)
                builder.append(String.format("%02X", digset[idx]));
            return builder.toString().toLowerCase();

        }catch(Exception e){
            return "MD5 Failed";
        }
    }

    @Override
    protected void onResume() {
        // Registers the one receiver instance for four actions, so the single unregister in
        // onPause removes all of them.
        IntentFilter intentFilter = new IntentFilter("CheckIdms");
        LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(callWebServiceObj, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter("GetNotificationForApproveLeaveRequest");
        LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(callWebServiceObj, intentFilter2);

        IntentFilter intentFilter3 = new IntentFilter("GetNotificationForEmployeeNotTimeStamp");
        LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(callWebServiceObj, intentFilter3);

        IntentFilter intentFilter4 = new IntentFilter("EmployeeUpdatePersonalMobileToken");
        LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(callWebServiceObj, intentFilter4);
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(callWebServiceObj);
        super.onPause();
    }

    private class CallWebService extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            PD.dismiss();
            // The "data" extra is parsed as JSON. A Result other than "OK" is a rejected login,
            // and missing EmpId or ProfileForceUpdate keys throw into the catch below.
            if(intent.getAction().equals("CheckIdms")){
                try{
                    Log.d("CheckIdms", intent.getStringExtra("data"));
                    JSONObject json = new JSONObject(intent.getStringExtra("data"));
                    if(json.getString("Result").equals("OK")){
                        String empId=json.getString("EmpId");
                        String profileForceUpdate = json.getString("ProfileForceUpdate");
                        session.EmpId=empId;
                        // The account is taken from the username field as it reads when the reply
                        // arrives.
                        session.UserAccount=edtUserName.getText().toString();

                        // The remember flag is always saved. Credentials are saved, as username
                        // plus the hashed encrypt_str, only when it is checked. Otherwise they are
                        // blanked, so the next onCreate shows empty fields and skips auto-login.
                        SharedPreferences.Editor editor = getSharedPreferences("UserInfo",MODE_PRIVATE).edit();
                        editor.putBoolean("Is_remember_password", rRemember.isChecked());
                        if(rRemember.isChecked()) {
                            editor.putString("Username", edtUserName.getText().toString());
                            editor.putString("Password", encrypt_str.toString());
                        }else{
                            editor.putString("Username","");
                            editor.putString("Password","");
                        }
                        editor.commit();
                        session.IsDataUpdate=false;


                        String hostName= getResources().getString(R.string.hostWSName);
                        String agentid= getResources().getString(R.string.agentid);
                        String agentcode= getResources().getString(R.string.agentcode);

                        // Posts this device's messaging token with the employee id to a second
                        // service. Its answer is handled in the EmployeeUpdatePersonalMobileToken
                        // branch below when it arrives with that action.
                        String url = hostName+"/ws/api/HRMSMobile/EmployeeUpdatePersonalMobileToken";
                        url += "?agentid="+agentid;
                        url += "&agentcode="+agentcode;

                        //Webservice Http Post Method
                        Intent intent2 = new Intent(LoginActivity.this, WebServicePostMethod.class);
                        intent2.putExtra("url", url);
                        intent2.putExtra("code", "EmployeeUpdatePersonalMobileToken");

                        ArrayList<parameterForHttpPost> parameter = new ArrayList<parameterForHttpPost>();
                        parameter.add(new parameterForHttpPost("Id_Emp", session.EmpId));
                        parameter.add(new parameterForHttpPost("PersonMobileToken", FirebaseInstanceId.getInstance().getToken()));
                        parameter.add(new parameterForHttpPost("MobileApp", "HRMSMOBILE"));
                        intent2.putParcelableArrayListExtra("parameterBody", parameter);

                        Log.d("CheckIdms1", "check3");
                        startService(intent2);
                        Log.d("CheckIdms1", "check4");
                        // The sync service is started on every successful login, before the next
                        // screen is chosen.
                        startService(new Intent(LoginActivity.this, SyncNotifyService.class));


                        // a flagged employee updates the profile first; EditProfile then routes as below
                        if (profileForceUpdate.equals("Y")) {
                            // The extras name the employee and mark the call as coming from login,
                            // and the return skips the date routing here.
                            startActivity(new Intent(LoginActivity.this, EditProfile.class).putExtra("EMPID", empId).putExtra("CALLERFROM", "login"));
                            return;
                        }
                        // Routes by calendar day. Today is formatted and parsed again as
                        // yyyy-MM-dd to drop the time, then compared with the StartTime and
                        // EndTime resources. Before the start opens Event0 with "Before". Any day
                        // from start to end, with both ends included, opens Event1 with "InTime".
                        // After the end opens Event0 with "After". A parse failure is only logged
                        // and no screen opens.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date DateStr1 = null;
                            try {
                                DateStr1 = sdf.parse(getResources().getString(R.string.StartTime));
                                Date DateStr2 = sdf.parse(getResources().getString(R.string.EndTime));
                                String Today = sdf.format(new Date());
                                Date date3 = sdf.parse(Today);
                                if(!date3.before(DateStr1))
                                {
                                    if(date3.after(DateStr2))
                                    {
                                        Intent intent1 = new Intent(LoginActivity.this, Event0.class);
                                        intent1.putExtra("DateStatus","After");
                                        startActivity(intent1);
                                    }
                                    else {
                                        Intent intent1 = new Intent(LoginActivity.this, Event1.class);
                                        intent1.putExtra("DateStatus", "InTime");
                                        startActivity(intent1);
                                    }
                                }
                                else {
                                    Intent intent1 = new Intent(LoginActivity.this, Event0.class);
                                    intent1.putExtra("DateStatus","Before");
                                    startActivity(intent1);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                    }else{
                        // A rejected login clears the saved credentials, the password field and
                        // passwordStr2, so a later attempt hashes whatever is typed.
                        SharedPreferences.Editor editor = getSharedPreferences("UserInfo",MODE_PRIVATE).edit();
                        editor.putString("Username","");
                        editor.putString("Password","");
                        editor.commit();
                        edtPassword.setText("");
                        passwordStr2="";
                        Toast.makeText(LoginActivity.this, " Username or Password Invalid.",Toast.LENGTH_LONG).show();
                    }
                }catch(Exception ex){
                    // Malformed JSON or missing keys clear both saved credentials and both fields,
                    // so no auto-login repeats on the next start.
                    SharedPreferences.Editor editor = getSharedPreferences("UserInfo",MODE_PRIVATE).edit();
                    editor.putString("Username","");
                    editor.putString("Password","");
                    editor.commit();
                    edtUserName.setText("");
                    edtPassword.setText("");
                    Log.d("ReadRdaJSONFeedTask", (ex.getLocalizedMessage() != null) ? ex.getLocalizedMessage() : "");
                    Toast.makeText(LoginActivity.this, "Error11 : "+ ex.getMessage(),Toast.LENGTH_LONG).show();
                }
            }else if(intent.getAction().equals("EmployeeUpdatePersonalMobileToken")){
                Log.d("PersonalMobileToken", intent.getStringExtra("data"));
                try{
                    // Takes the characters at index 1 and 2 of the reply. Example: a reply of "OK"
                    // wrapped in quotes passes and shows nothing. Any other reply is shown in full
                    // as a toast. A reply shorter than three characters makes substring throw, and
                    // that is only logged.
                    String Result_str=intent.getStringExtra("data").substring(1, 3);
                    Log.d("Result_str2", Result_str);
                    if(!Result_str.equals("OK")){
                        Toast.makeText(LoginActivity.this, intent.getStringExtra("data"),Toast.LENGTH_LONG).show();
                    }
                }catch(Exception ex){
                    Log.d("ReadRdaJSONFeedTask", (ex.getLocalizedMessage() != null) ? ex.getLocalizedMessage() : "");
                    Log.d("test_recieve3", ex.getMessage().toString());
                }
            }else{
                // Any other action ends here, including the two notification actions registered in
                // onResume.
                Toast.makeText(LoginActivity.this, "Error14 : BroadcastReceiver unknown intent filter",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True for three seconds after the first Back press.
     */
    private Boolean exit = false;
    @Override
    public void onBackPressed() {
        if (exit) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
            System.exit(0);

        } else {
            Toast.makeText(this, "Press Back again to Exit.",Toast.LENGTH_SHORT).show();
            exit = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try{
            InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            methodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }catch (Exception err){}
        return true;
    }
}
