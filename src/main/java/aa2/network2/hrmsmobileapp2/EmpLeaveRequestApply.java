/*
 * Shows a leave request assembled from the static session fields, asks the server for a preview
 * that returns the total days and an approver chain of up to five names, and on Save sends the
 * full request. The preview, the save and the page-view log are all started through
 * MyUtilities.StartWebService with a return code. MyReceiver listens for the
 * "DoubleAContactWebService" action only between onResume and onPause, and it picks a branch by
 * the "return" extra. The preview reply writes the total and the approvers back into session, and
 * the save URL reads the total from there, so Save depends on the preview having answered first. A
 * single ProgressDialog field is shared by both requests.
 */
package aa2.network2.hrmsmobileapp2;

import activity.MainActivity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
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

public class EmpLeaveRequestApply extends AppCompatActivity {

    /**
     * Shared by the preview and the save. Each ProgressDialog.show replaces this reference, and
     * the receiver and the timeout both dismiss whatever it points at when they run.
     */
    ProgressDialog pd;
    /**
     * Save timeout, which stays null until the first Save tap.
     */
    CountDownTimer mCount1;
    /**
     * Static, so one flag is shared by every instance of this class; the timeout's onFinish does
     * nothing while it is false.
     */
    static boolean active = true;

    private TextView txtLeaveType;
    private TextView txtDateLeave;
    private TextView txtTimeLeave;
    private TextView txtTitleDay;
    private TextView txtReason;
    private TextView txtApprover;

    ProgressDialog pd2;
    /**
     * Kept in a field because onPause must unregister the very object that onResume registered.
     */
    MyReceiver myReceiverObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_emp_leave_request_apply);

        myReceiverObj = new MyReceiver();
        txtLeaveType = (TextView) findViewById(R.id.txtLeaveType);
        txtDateLeave = (TextView) findViewById(R.id.txtDateLeave);
        txtTimeLeave = (TextView) findViewById(R.id.txtTimeLeave);
        txtTitleDay = (TextView) findViewById(R.id.txtTitleDay);
        txtReason = (TextView) findViewById(R.id.txtReason);
        txtApprover = (TextView) findViewById(R.id.txtApprover);

        // The labels use the *_text display values from session, while the requests below send the
        // coded values. The date line is the from-text, a dash, then the to-text.
        txtLeaveType.setText(session.dd_TypeLeave_text);
        txtDateLeave.setText(session.CalendarReqFrom_text + "-" + session.CalendarReqTo_text);
        txtTimeLeave.setText(session.Period_text);
        txtReason.setText(session.Reason_text);

        // The agent id and code are appended to every URL below without URL encoding.
        String HostWSName = getResources().getString(R.string.hostWSName);
        String agentid    = getResources().getString(R.string.agentid);
        String agentcode  = getResources().getString(R.string.agentcode);

        String strEmpid = session.EmpId;
        String strReason = "";
        // Every session value is URL-encoded for the query string. If encoding the reason throws,
        // strReason stays empty and the request goes out with an empty reason.
        try {            strReason = URLEncoder.encode(session.Reason_text, "UTF-8");        } catch (Exception exx) {        }


        // If any encode below throws, for example with a NullPointerException on a null session
        // field, the catch swallows it. The URL is then sent with only the parameters added before
        // that point.
        String url = HostWSName + "/ws/api/HRMSMobile/PreviewDataBeforeSave/";
        try {
            url = url + "?" + "empid=" + URLEncoder.encode(strEmpid, "UTF-8");
            url = url + "&" + "CalendarReqFrom=" + URLEncoder.encode(session.CalendarReqFrom, "UTF-8");
            url = url + "&" + "CalendarReqTo=" + URLEncoder.encode(session.CalendarReqTo, "UTF-8");
            url = url + "&" + "DdTime=" + URLEncoder.encode(session.DdTime, "UTF-8");
            url = url + "&" + "DdTime_text=" + URLEncoder.encode(session.DdTime_text, "UTF-8");
            url = url + "&" + "dd_TypeLeave=" + URLEncoder.encode(session.dd_TypeLeave, "UTF-8");
            // Already encoded above, so it is appended as is; encoding it again would turn each %
            // into %25.
            url = url + "&" + "txtReason=" + strReason;
            url = url + "&" + "agentid=" + agentid;
            url = url + "&" + "agentcode=" + agentcode;
        } catch (Exception exx) {        }

        // "PreviewDataBeforeSave" is the value MyReceiver compares with the "return" extra to
        // route the reply.
        MyUtilities.StartWebService(this, url, "PreviewDataBeforeSave");
        // No timeout is armed for the preview, so this dialog stays until a preview or save reply
        // dismisses it.
        pd = ProgressDialog.show(this, "HRMS", "Connecting server....");


        Button btSaveLeave = (Button)findViewById(R.id.btSaveLeave);
        // The save URL is rebuilt from the session values at tap time, so it picks up what the
        // preview reply wrote into session.
        btSaveLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String HostWSName = getResources().getString(R.string.hostWSName);
                String agentid    = getResources().getString(R.string.agentid);
                String agentcode  = getResources().getString(R.string.agentcode);

                String strEmpid = session.EmpId;
                String strReason = "";
                try {            strReason = URLEncoder.encode(session.Reason_text, "UTF-8");        } catch (Exception exx) {        }

                String url = HostWSName + "/ws/api/HRMSMobile/SaveRecordEmpLeave/";
                try {
                    url = url + "?" + "empid=" + URLEncoder.encode(strEmpid, "UTF-8");
                    url = url + "&" + "CalendarReqFrom=" + URLEncoder.encode(session.CalendarReqFrom, "UTF-8");
                    url = url + "&" + "CalendarReqTo=" + URLEncoder.encode(session.CalendarReqTo, "UTF-8");
                    url = url + "&" + "DdTime=" + URLEncoder.encode(session.DdTime, "UTF-8");
                    url = url + "&" + "DdTime_text=" + URLEncoder.encode(session.DdTime_text, "UTF-8");
                    // session.txtLeaveReq holds the totaldate written by the preview reply. If
                    // Save is tapped before that reply arrives, whatever value session already had
                    // is sent.
                    url = url + "&" + "TxtLeaveReq=" + URLEncoder.encode(session.txtLeaveReq, "UTF-8");
                    url = url + "&" + "PeriodOfDay=" + URLEncoder.encode(session.PeriodOfDay, "UTF-8");
                    url = url + "&" + "id_com=" + URLEncoder.encode(session.id_com, "UTF-8");
                    url = url + "&" + "dd_TypeLeave=" + URLEncoder.encode(session.dd_TypeLeave, "UTF-8");
                    url = url + "&" + "GThaiVersion=" + URLEncoder.encode(session.GThaiVersion, "UTF-8");

                    url = url + "&" + "txtReason=" + strReason;
                    url = url + "&" + "agentid=" + agentid;
                    url = url + "&" + "agentcode=" + agentcode ;
                } catch (Exception exx) {        }

                MyUtilities.StartWebService(EmpLeaveRequestApply.this, url, "SaveRecordEmpLeave");
                // pd now points at this dialog, so the save reply and the timer below both act on
                // it.
                pd = ProgressDialog.show(EmpLeaveRequestApply.this, "HRMS", "Connecting server....");

                // This is a 30-second timeout, and only onFinish does anything. If the dialog is
                // still showing at that point, it is closed and a network error is shown. A save
                // reply dismisses pd first, so in that case the toast does not appear. An earlier
                // save's timer is cancelled first, or it would close this save's dialog.
                if (mCount1 != null) mCount1.cancel();
                // Kept in mCount1 so the next tap and onDestroy can cancel it; it ticks each 1000
                // ms, but onTick is empty.
                mCount1 = new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        if (active) {
                            if (null != pd && pd.isShowing()) {
                                pd.dismiss();
                                Toast.makeText(EmpLeaveRequestApply.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }.start();

            }
        });

        // Closes this screen without sending anything; the session values stay as they were.
        Button btEdit = (Button)findViewById(R.id.btEdit);
        btEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_emp_leave_request_apply, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up item closes the screen, the same as the Edit button.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        // Runs on every resume, so the page-view log is sent each time the screen comes back to
        // the foreground. These values are not URL-encoded.
        String HostWSName = getResources().getString(R.string.hostWSName);
        String agentid    = getResources().getString(R.string.agentid);
        String agentcode  = getResources().getString(R.string.agentcode);

        String url = HostWSName + "/ws/api/HRMSMobile/AppActivityLog/";
            url = url + "?" + "PageName=EmpLeaveRequestApply";
            url = url + "&" + "EmpId=" + session.EmpId;
            url = url + "&" + "Account=" + session.UserAccount ;
            url = url + "&" + "agentid=" + agentid;
            url = url + "&" + "agentcode=" + agentcode ;
        MyUtilities.StartWebService(this, url, "IpsLog");

        // Registered here and removed in onPause, so replies are received only while the screen is
        // in the foreground. A reply broadcast while paused is not delivered here, and only the
        // save has a timer to close its dialog.
        IntentFilter filter = new IntentFilter("DoubleAContactWebService");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
    }

    @Override
    protected void onDestroy() {
        // A running save timer would otherwise close a dialog of this gone screen.
        if (mCount1 != null) mCount1.cancel();
        super.onDestroy();
    }

    /**
     * Routes each reply by its "return" extra, with the response body in the "data" extra. A code
     * not listed below falls through every branch and is ignored.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String data   = intent.getStringExtra("data");
            String action = intent.getStringExtra("return");

            if (action.equals("IpsLog")) {
                // activity log responses need no handling
            } else if (action.equals("PreviewDataBeforeSave")) {
                // Only the preview and save replies close the dialog. An activity log reply, such as
                // an earlier screen's still on its way, answers nothing that it waits for.
                pd.dismiss();
                try {
                    Log.d("PreviewDataBeforeSave", intent.getStringExtra("data"));

                    // The reply must be a JSON array whose first object has totaldate, id1 to id5
                    // and name1 to name5. A missing key makes getString throw, which lands in the
                    // catch and shows the message as a toast.
                    JSONArray x = new JSONArray (intent.getStringExtra("data") );
                    JSONObject jsonObj = x.getJSONObject(0);
                    txtTitleDay.setText(jsonObj.getString("totaldate"));
                    session.txtLeaveReq = jsonObj.getString("totaldate");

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

                    // An approver level is included only when its id is non-empty, and each is
                    // followed by "=>" except the fifth. For example, levels 1 and 3 set to Ann
                    // and Bob give "Ann=>Bob=>", while levels 1 and 5 set to Ann and Eve give
                    // "Ann=>Eve".
                    String strApproveName = (id1.equals("") ? "" : name1 + "=>");
                    strApproveName = strApproveName + (id2.equals("") ? "" : name2 + "=>");
                    strApproveName = strApproveName + (id3.equals("") ? "" : name3 + "=>");
                    strApproveName = strApproveName + (id4.equals("") ? "" : name4 + "=>");
                    strApproveName = strApproveName + (id5.equals("") ? "" : name5 + "");

                    txtApprover.setText(strApproveName);

                    // All ten values are copied even when empty, replacing any approvers left in
                    // session from an earlier request.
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
                    Log.d("ReadRdaJSONFeedTask", (ex.getLocalizedMessage()!= null ? ex.getLocalizedMessage() :  ""));
                    Toast.makeText(EmpLeaveRequestApply.this, "Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
            else if (action.equals("SaveRecordEmpLeave")) {
                pd.dismiss();
                try {

                    Log.d("SaveRecordEmpLeave", intent.getStringExtra("data"));
                    String Result_str = intent.getStringExtra("data");
                    // The characters at index 1 to 4 are compared with "True", so a quoted "True"
                    // reply of six characters passes. A reply shorter than five characters makes
                    // substring throw and ends in the catch.
                    String Result_str1 = Result_str.substring(1, 5);
                    Log.d("Result_str1", Result_str1);
                    if (Result_str1.equals("True")) {
                        // On success, MainActivity is started with position "0" as a string extra;
                        // this screen is not finished here.
                        Intent intent1 = new Intent(EmpLeaveRequestApply.this, MainActivity.class);
                        intent1.putExtra("position", "0");
                        startActivity(intent1);
                    } else {
                        // Any other reply is shown in full as the toast text.
                        Toast.makeText(EmpLeaveRequestApply.this, intent.getStringExtra("data"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Log.d("ReadRdaJSONFeedTask", (ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ""));
                    Log.d("test_recieve3", ex.getMessage().toString());
                    Toast.makeText(EmpLeaveRequestApply.this, "Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }


        }
    }
}
