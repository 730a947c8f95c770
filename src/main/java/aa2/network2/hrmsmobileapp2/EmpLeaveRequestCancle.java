/*
 * Shows a leave request from the static session fields for cancellation, and asks the server for
 * the same preview as the apply screen to fill in the total days and the approver chain. On a
 * confirmed tap, it sends a cancel request. Both requests are started as AAWebService intents
 * carrying a URL and a code, each with a 15-second timeout that closes the shared dialog if no
 * reply has done so. CallWebService is registered for the "PreviewDataBeforeSave" and
 * "CancelLeave" actions between onResume and onPause, and it dispatches on the broadcast action
 * itself. A successful cancel clears session.IsDataUpdate and opens MainActivity.
 */
package aa2.network2.hrmsmobileapp2;

import activity.AAWebService;
import activity.MainActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmpLeaveRequestCancle extends AppCompatActivity {

    /**
     * Shared by the preview and the cancel. The receiver dismisses it on any broadcast it gets,
     * and each timeout reads it through this field.
     */
    ProgressDialog pd;
    ProgressDialog pd2;
    /**
     * Set in onCreate before any tap can happen, so the cancel path and onDestroy call cancel on
     * it without a null check.
     */
    CountDownTimer mCount1;
    /**
     * Static, so one flag is shared by every instance; a timeout only acts while it is true.
     */
    static boolean active = true;

    private TextView txtLeaveType;
    private TextView txtDateLeave;
    private TextView txtTimeLeave;
    private TextView txtTotalDay;
    private TextView txtReason;
    private TextView txtApprover;

    /**
     * One receiver object serves both actions, and it must be the same object that onPause
     * unregisters.
     */
    CallWebService callWebServiceObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_emp_leave_request_cancle);

        callWebServiceObj = new CallWebService();

        // The title comes from a string resource. The toolbar is made the action bar so its back
        // icon arrives as android.R.id.home in onOptionsItemSelected.
        final String LeaveCancle_str = getResources().getString(R.string.LeaveCancle_str);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(LeaveCancle_str);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        txtLeaveType = (TextView) findViewById(R.id.txtLeaveType);
        txtDateLeave = (TextView) findViewById(R.id.txtDateLeave);
        txtTimeLeave = (TextView) findViewById(R.id.txtTimeLeave);
        txtReason = (TextView) findViewById(R.id.txtReason);
        txtApprover = (TextView) findViewById(R.id.txtApprover);


        // The labels use the *_text session values; the total-days label is filled only when the
        // preview reply arrives.
        txtLeaveType.setText(session.dd_TypeLeave_text);
        txtDateLeave.setText(session.CalendarReqFrom_text + "-" + session.CalendarReqTo_text);
        txtTimeLeave.setText(session.Period_text);
        txtReason.setText(session.Reason_text);


        // Leaves without cancelling anything.
        Button btBack = (Button)findViewById(R.id.btBack);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String HostWSName = getResources().getString(R.string.hostWSName);
        String agentid    = getResources().getString(R.string.agentid);
        String agentcode  = getResources().getString(R.string.agentcode);

        String strEmpid = session.EmpId;
        String strReason = "";
        // Every session value is URL-encoded. If encoding the reason throws, an empty reason is sent.
        try {            strReason = URLEncoder.encode(session.Reason_text, "UTF-8");        } catch (Exception exx) {        }

        // Same preview endpoint and parameters as the apply screen. If an encode throws, the URL
        // keeps only the parameters appended before it.
        String url = HostWSName + "/ws/api/HRMSMobile/PreviewDataBeforeSave/";
        try {
            url = url + "?" + "empid=" + URLEncoder.encode(strEmpid, "UTF-8");
            url = url + "&" + "CalendarReqFrom=" + URLEncoder.encode(session.CalendarReqFrom, "UTF-8");
            url = url + "&" + "CalendarReqTo=" + URLEncoder.encode(session.CalendarReqTo, "UTF-8");
            url = url + "&" + "DdTime=" + URLEncoder.encode(session.DdTime, "UTF-8");
            url = url + "&" + "DdTime_text=" + URLEncoder.encode(session.DdTime_text, "UTF-8");
            url = url + "&" + "dd_TypeLeave=" + URLEncoder.encode(session.dd_TypeLeave, "UTF-8");
            url = url + "&" + "txtReason=" + strReason;
            url = url + "&" + "agentid=" + agentid;
            url = url + "&" + "agentcode=" + agentcode;
        } catch (Exception exx) {        }

        // The code "PreviewDataBeforeSave" is also one of the two actions that CallWebService is
        // registered for.
        Intent intent = new Intent(EmpLeaveRequestCancle.this, AAWebService.class);
        intent.putExtra("url", url);
        intent.putExtra("code", "PreviewDataBeforeSave");

        // The dialog is shown before the service starts, so it is already in pd when a reply or
        // the timeout looks at it.
        pd = ProgressDialog.show(this, "HRMS", "Connecting server....");
        startService(intent);

        // The ticks each 1000 ms are empty. onFinish shows the network error only if no reply has
        // dismissed the dialog within the 15000 ms.
        mCount1 = new CountDownTimer(15000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (active) {
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                        Toast.makeText(EmpLeaveRequestCancle.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.start();


        Button btCancleLeave = (Button)findViewById(R.id.btCancleLeave);
        btCancleLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first: only YES sends the cancel request, and NO just
                // closes the prompt.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(EmpLeaveRequestCancle.this);
                alertDialog.setTitle("HRMS Mobile System");
                alertDialog.setIcon(android.R.drawable.btn_star_big_on);
                alertDialog.setMessage(getResources().getString(R.string.alert_Leave_Cancel));

                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String HostWSName = getResources().getString(R.string.hostWSName);
                        String agentid    = getResources().getString(R.string.agentid);
                        String agentcode  = getResources().getString(R.string.agentcode);

                        String strEmpid = session.EmpId;

                        // Empid and TimeYear come straight from session and, like the agent
                        // values, are appended without URL encoding.
                        String url = HostWSName + "/ws/api/HRMSMobile/CancelLeave/";
                        url = url + "?" + "Empid=" + strEmpid;
                        url = url + "&" + "TimeYear=" + session.Time_Year ;
                        url = url + "&" + "agentid=" + agentid;
                        url = url + "&" + "agentcode=" + agentcode ;

                        Intent intent = new Intent(EmpLeaveRequestCancle.this, AAWebService.class);
                        intent.putExtra("url", url);
                        intent.putExtra("code", "CancelLeave");

                        // This replaces pd and mCount1. The preview timer reads the field pd, so
                        // it is cancelled first, or it would act on this new dialog.
                        pd = ProgressDialog.show(EmpLeaveRequestCancle.this, "HRMS", "Connecting server....");
                        startService(intent);

                        mCount1.cancel();
                        // A new timer starting from zero, so the cancel request gets its own full
                        // 15 seconds.
                        mCount1 = new CountDownTimer(15000, 1000) {

                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                if (active) {
                                    if (null != pd && pd.isShowing()) {
                                        pd.dismiss();
                                        Toast.makeText(EmpLeaveRequestCancle.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }.start();

                    }
                });

                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.create().show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_emp_leave_request_cancle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back icon closes the screen, the same as the Back button.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume(){

        // Sent on every resume through MyUtilities with the code "IpsLog", not through
        // AAWebService; the values are not URL-encoded.
        String HostWSName = getResources().getString(R.string.hostWSName);
        String agentid    = getResources().getString(R.string.agentid);
        String agentcode  = getResources().getString(R.string.agentcode);

        String url = HostWSName + "/ws/api/HRMSMobile/AppActivityLog/";
            url = url + "?" + "PageName=EmpLeaveRequestCancle";
            url = url + "&" + "EmpId=" + session.EmpId;
            url = url + "&" + "Account=" + session.UserAccount ;
            url = url + "&" + "agentid=" + agentid;
            url = url + "&" + "agentcode=" + agentcode ;
        MyUtilities.StartWebService(this, url, "IpsLog");

        // The same receiver is registered for two actions, and the single unregister in onPause
        // removes both.
        IntentFilter filter = new IntentFilter("PreviewDataBeforeSave");
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, filter);

        IntentFilter filter1 = new IntentFilter("CancelLeave");
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, filter1);

        super.onResume();
    }

    @Override
    protected void onPause() {
        // While paused, no reply is delivered here, so an open dialog is left for the timeout to
        // close.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callWebServiceObj);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The running timer would otherwise close a dialog of this gone screen.
        mCount1.cancel();
        super.onDestroy();
    }

    /**
     * Dispatches on the broadcast action, which is the same value the filters in onResume match.
     */
    private  class CallWebService extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, final Intent intent) {

           String data =  intent.getStringExtra("data");
           String action = intent.getStringExtra("return");
           // Runs before dispatch, so every delivered broadcast closes the current dialog,
           // whichever request it answers.
           pd.dismiss();
           if (intent.getAction().equals("IpsLog")) {
               // activity log responses need no handling
           } else if (intent.getAction().equals("PreviewDataBeforeSave")) {
               try {
                   Log.d("PreviewDataBeforeSave", intent.getStringExtra("data"));

                   // Expects a JSON array whose first object has totaldate, id1 to id5 and name1
                   // to name5. A missing key throws into the catch, which shows the message as a
                   // toast.
                   JSONArray x = new JSONArray (intent.getStringExtra("data") );
                   JSONObject jsonObj = x.getJSONObject(0);

                   session.txtLeaveReq = jsonObj.getString("totaldate");
                   // The total-days view is looked up here on each preview reply rather than in
                   // onCreate.
                   txtTotalDay = (TextView) findViewById(R.id.txtTotalDay);
                   txtTotalDay.setText(session.txtLeaveReq);

                   String id1 = jsonObj.getString("id1");
                   String name1 = jsonObj.getString("name1");
                   String id2 = jsonObj.getString("id2");
                   String name2 = jsonObj.getString("name2");
                   String id3 = jsonObj.getString("id3");
                   String name3 = jsonObj.getString("name3");
                   String id4 = jsonObj.getString("id4");
                   String name4 = jsonObj.getString("name4");
                   String id5 = jsonObj.getString("id5");
                   String name5 = jsonObj.getString("name5");

                   // A level appears only when its id is non-empty, and each is followed by "=>"
                   // except the fifth. For example, levels 2 and 4 set to Ann and Bob give
                   // "Ann=>Bob=>".
                   String strApproveName = (id1.equals("") ? "" : name1 + "=>");
                   strApproveName = strApproveName + (id2.equals("") ? "" : name2 + "=>");
                   strApproveName = strApproveName + (id3.equals("") ? "" : name3 + "=>");
                   strApproveName = strApproveName + (id4.equals("") ? "" : name4 + "=>");
                   strApproveName = strApproveName + (id5.equals("") ? "" : name5 + "");

                   txtApprover.setText(strApproveName);

                   // Stored even when empty, replacing any approvers left in session from an
                   // earlier request.
                   session.AppId1 = jsonObj.getString("id1");
                   session.AppId1_Name = jsonObj.getString("name1");
                   session.AppId2 = jsonObj.getString("id2");
                   session.AppId2_Name = jsonObj.getString("name2");
                   session.AppId3 = jsonObj.getString("id3");
                   session.AppId3_Name = jsonObj.getString("name3");
                   session.AppId4 = jsonObj.getString("id4");
                   session.AppId4_Name = jsonObj.getString("name4");
                   session.AppId5 = jsonObj.getString("id5");
                   session.AppId5_Name = jsonObj.getString("name5");

               } catch (Exception ex) {
                   Log.d("ReadRdaJSONFeedTask", (ex.getLocalizedMessage()!= null ? ex.getLocalizedMessage() : ""));
                   Toast.makeText(EmpLeaveRequestCancle.this, "Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();
               }

           } else if (intent.getAction().equals("CancelLeave")) {
               // pd was already dismissed above, and dismissing a closed dialog again has no
               // effect.
               pd.dismiss();
               try {

                   Log.d("CancelLeave", intent.getStringExtra("data"));
                   String Result_str = intent.getStringExtra("data");
                   // Index 1 to 4 must read "True", as in a quoted reply of six characters. A
                   // reply of fewer than five characters makes substring throw into the catch.
                   String Result_str1 = Result_str.substring(1, 5);
                   Log.d("Result_str1", Result_str1);
                   if (Result_str1.equals("True")) {
                       // Cleared on success before switching to MainActivity with position "8" as
                       // a string extra.
                       session.IsDataUpdate = false ;

                       Intent intent1 = new Intent(EmpLeaveRequestCancle.this, MainActivity.class);
                       intent1.putExtra("position", "8");
                       startActivity(intent1);

                   } else {
                       // Any other reply is shown whole as the toast text.
                       Toast.makeText(EmpLeaveRequestCancle.this, intent.getStringExtra("data"), Toast.LENGTH_LONG).show();
                   }
               } catch (Exception ex) {
                   Log.d("ReadRdaJSONFeedTask", (ex.getLocalizedMessage()!= null ? ex.getLocalizedMessage() : ""));
                   Log.d("test_recieve3", ex.getMessage().toString());
                   Toast.makeText(EmpLeaveRequestCancle.this, "Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();
               }

           }

        }
    }
}
