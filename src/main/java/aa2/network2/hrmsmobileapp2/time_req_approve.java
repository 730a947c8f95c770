/*
 * Shows one pending leave request from values held in session, asks the server for its approval
 * chain, and sends the approver's approve or disapprove decision. onCreate fills the labels,
 * starts AAWebService with a PreviewDataBeforeSave URL and guards that request with a 15 second
 * timer that closes the dialog and shows a network error if no reply has closed it first. The two
 * buttons build ApproveEmpLeave URLs that differ only in AppEvent, each with a second dialog, pd2,
 * and the same kind of timer. Replies come back as local broadcasts to CallWebService, registered
 * in onResume and removed in onPause. It fills the approver line, or opens time_req_approve_item
 * when the decision reply reads OK.
 */
package aa2.network2.hrmsmobileapp2;

import activity.AAWebService;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class time_req_approve extends AppCompatActivity {
    /**
     * pd covers the preview request and pd2 the decision request; each is closed by its broadcast
     * branch in CallWebService or by its timer.
     */
    ProgressDialog pd;
    ProgressDialog pd2;
    /**
     * Only the latest timer is held here; each button press points this field at a new one, and
     * onDestroy cancels whichever it holds then.
     */
    CountDownTimer mCount1;
    private TextView txtComment;
    private TextView txtApprover;
    private TextView txtLeaveType;
    private TextView txtDateLeave;
    private TextView txtTimeLeave;
    private TextView txtTitleDay;
    private TextView txtReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_time_req_approve);

        // Created here so that onResume, which runs after onCreate, has a receiver to register.
        callWebServiceObj = new CallWebService();

        txtLeaveType = (TextView) findViewById(R.id.txtLeaveType);
        txtDateLeave = (TextView) findViewById(R.id.txtDateLeave);
        txtTimeLeave = (TextView) findViewById(R.id.txtTimeLeave);
        txtTitleDay = (TextView) findViewById(R.id.txtTitleDay);
        txtReason = (TextView) findViewById(R.id.txtReason);
        txtApprover = (TextView) findViewById(R.id.txtApprover);
        txtComment = (TextView) findViewById(R.id.txtComment);

        // The labels show the readable _text session values, while the request below sends the
        // matching code values such as CalendarReqFrom and dd_TypeLeave.
        txtLeaveType.setText(session.dd_TypeLeave_text);
        txtDateLeave.setText(session.CalendarReqFrom_text + " <o> " + session.CalendarReqTo_text);
        txtTimeLeave.setText(session.Period_text);
        txtTitleDay .setText(session.txtLeaveReq);
        txtReason.setText(session.Reason_text);

        //Toolbar
        String title = getResources().getString(R.string.LeaveApp_str);
        // The back arrow set here raises android.R.id.home, which onOptionsItemSelected answers by
        // finishing this screen.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        // The agent id and code come from string resources and go unencoded into every URL this
        // screen builds.
        String hostwsname = getResources().getString(R.string.hostWSName);
        String _agentid = getResources().getString(R.string.agentid);
        String _agentcode = getResources().getString(R.string.agentcode);
        String empid = session.EmpId;
        // This local string hides the txtReason view field for the rest of onCreate and holds the
        // encoded reason, not a view.
        String txtReason = "";
        try
        {
            // The reason, as every session value below, is encoded for the URL. If encoding
            // throws, for example on a null reason, the reason is sent empty.
            txtReason = URLEncoder.encode(session.Reason_text, "UTF-8");
        }
        catch (Exception Ex)
        {
        }
        String strURL;
        // Starts empty, so if encoding any session value below throws, for example on a null, the
        // service is handed an empty url.
        String strURL2 = "";
        strURL = hostwsname + "/ws/api/HRMSMobile/PreviewDataBeforeSave/";
        try
        {
            // Every session value here is URL encoded; a date holding a space, for example, goes
            // out with the space as "+".
            strURL2 = strURL
                    + "?empid=" + URLEncoder.encode(session.Emp_Id_Leave_Req, "UTF-8")
                    + "&CalendarReqFrom=" + URLEncoder.encode(session.CalendarReqFrom, "UTF-8")
                    + "&CalendarReqTo=" + URLEncoder.encode(session.CalendarReqTo, "UTF-8")
                    + "&DdTime=" + URLEncoder.encode(session.DdTime, "UTF-8")
                    + "&DdTime_text=" + URLEncoder.encode(session.DdTime_text, "UTF-8")
                    + "&dd_TypeLeave=" + URLEncoder.encode(session.dd_TypeLeave, "UTF-8")
                    + "&txtReason=" + txtReason
                    + "&agentid=" + _agentid + "&agentcode=" + _agentcode;
        }
        catch (Exception Ex)
        {
        }

        Intent servIntent = new Intent(this, AAWebService.class);
        servIntent.putExtra("url", strURL2);
        servIntent.putExtra("code", "PreviewDataBeforeSave");
        // The dialog is shown before the service starts, so a fast reply always finds pd set when
        // it dismisses it.
        pd = ProgressDialog.show(time_req_approve.this, "HRMS", "Connecting server....");
        this.startService(servIntent);

        // Counts 15000 ms in 1000 ms ticks, with nothing done per tick. If the reply arrived
        // first, the receiver has already dismissed pd, isShowing is false, and no error toast
        // appears.
        mCount1 = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (time_req_approve.active) {
                    if (null != pd) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                            Toast.makeText(time_req_approve.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }.start();

        Button btnApprove = (Button) findViewById(R.id.btApprove);
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hostwsname = getResources().getString(R.string.hostWSName);
                String _agentid = getResources().getString(R.string.agentid);
                String _agentcode = getResources().getString(R.string.agentcode);

                // AppId is the signed-in user, while empid below is session.Emp_Id_Leave_Req, the
                // employee who asked for the leave.
                String appid = session.EmpId;
                String txtComment_s = txtComment.getText().toString();
                // An empty comment is replaced in the text box itself, so the user sees "APPROVED"
                // and the same word is what gets encoded and sent.
                if (txtComment_s.equals("")) {
                    txtComment.setText("APPROVED");
                };

                Log.d("txtComment", txtComment.getText().toString());
                String txtCommentx = "";
                try
                {
                    // Encoding turns spaces into "+", so a comment "ok now" is sent as "ok+now".
                    txtCommentx = URLEncoder.encode(txtComment.getText().toString(), "UTF-8");
                }
                catch (Exception Ex)
                {
                }
                String strURL;
                String strURL2;
                strURL = hostwsname + "/ws/api/HRMSMobile/ApproveEmpLeave/";

                // Unlike the preview URL, only the comment is encoded here; the session ids, year
                // and version are appended as they are. EndProcess is always False from this
                // screen.
                strURL2 = strURL
                        + "?empid=" + session.Emp_Id_Leave_Req + "&AppId=" + appid + "&TimeYear=" + session.Time_Year
                        + "&AppEvent=" + "APPROVED" + "&EndProcess=False" + "&AppComment="+ txtCommentx
                        + "&GThaiVersion=" + session.GThaiVersion
                        + "&agentid=" + _agentid + "&agentcode=" + _agentcode;

                Intent servIntent = new Intent(time_req_approve.this, AAWebService.class);
                servIntent.putExtra("url", strURL2);
                servIntent.putExtra("code", "ApproveEmpLeave");
                // A separate dialog keeps the decision's timer and receiver branch from touching
                // the preview dialog pd.
                pd2 = ProgressDialog.show(time_req_approve.this, "HRMS", "Connecting server....");
                time_req_approve.this.startService(servIntent);

                mCount1 = new CountDownTimer(15000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (time_req_approve.active) {
                            if (null != pd2) {
                                if (pd2.isShowing()) {
                                    pd2.dismiss();
                                    Toast.makeText(time_req_approve.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }.start();
            }

        });

        Button btnDisApprove = (Button) findViewById(R.id.btDisApprove);
        // Mirrors the approve handler step for step; only the default comment and AppEvent read
        // DISAPPROVED. The reply still carries the ApproveEmpLeave code, so the receiver handles
        // both decisions alike.
        btnDisApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hostwsname = getResources().getString(R.string.hostWSName);
                String _agentid = getResources().getString(R.string.agentid);
                String _agentcode = getResources().getString(R.string.agentcode);

                String appid = session.EmpId;

                String txtComment_s = txtComment.getText().toString();
                // An empty comment becomes "DISAPPROVED" in the box and in the request.
                if (txtComment_s.equals("")) {
                    txtComment.setText("DISAPPROVED");
                };

                String txtCommentx = "";
                try
                {
                    txtCommentx = URLEncoder.encode(txtComment.getText().toString(), "UTF-8");
                }
                catch (Exception Ex)
                {
                }
                String strURL;
                String strURL2;
                strURL = hostwsname + "/ws/api/HRMSMobile/ApproveEmpLeave/";
                strURL2 = strURL
                        + "?empid=" + session.Emp_Id_Leave_Req + "&AppId=" + appid + "&TimeYear=" + session.Time_Year
                        + "&AppEvent=" + "DISAPPROVED" + "&EndProcess=False" + "&AppComment=" + txtCommentx
                        + "&GThaiVersion=" + session.GThaiVersion
                        + "&agentid=" + _agentid + "&agentcode=" + _agentcode;

                Intent servIntent = new Intent(time_req_approve.this, AAWebService.class);
                servIntent.putExtra("url", strURL2);
                servIntent.putExtra("code", "ApproveEmpLeave");
                pd2 = ProgressDialog.show(time_req_approve.this, "HRMS", "Connecting server....");
                time_req_approve.this.startService(servIntent);

                mCount1 = new CountDownTimer(15000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (time_req_approve.active) {
                            if (null != pd2) {
                                if (pd2.isShowing()) {
                                    pd2.dismiss();
                                    Toast.makeText(time_req_approve.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }.start();

            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_time_req_approve, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return  true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        String hostwsname = getResources().getString(R.string.hostWSName);
        String _agentid = getResources().getString(R.string.agentid);
        String _agentcode = getResources().getString(R.string.agentcode);
        String strURL;
        String strURL2;

        // Each resume, including the first right after onCreate, reports a visit to this page with
        // the user's EmpId and account.
        strURL = hostwsname + "/ws/api/HRMSMobile/AppActivityLog/";
        strURL2 = strURL
                + "?PageName=time_req_approve" + "&EmpId=" + session.EmpId + "&Account=" + session.UserAccount
                + "&agentid=" + _agentid + "&agentcode=" + _agentcode;

        // IpsLog
        MyUtilities.StartWebService(this, strURL2, "IpsLog");

        // One receiver is registered under both actions; onReceive tells them apart by the
        // intent's action.
        IntentFilter filter = new IntentFilter("ApproveEmpLeave");
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, filter);

        IntentFilter filter2 = new IntentFilter("PreviewDataBeforeSave");
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, filter2);

        super.onResume();
    }

    @Override
    protected void onPause() {
        // One unregister call removes the receiver for both filters. Replies that arrive while the
        // screen is paused are not delivered here, and the timers are left to close the dialogs.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callWebServiceObj);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The running timer would otherwise close a dialog of this gone screen.
        mCount1.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touching the screen outside an input hides the soft keyboard.
        try {
            //get InputMethodManager object from system
            InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            //then you should get Active window token
            View currentView = this.getCurrentFocus();
            // With no focused view, getCurrentFocus gives null, this line throws, and the catch
            // leaves the keyboard as it is.
            IBinder windowToken = currentView.getWindowToken();
            mgr.hideSoftInputFromWindow(windowToken, 0);
        } catch (Exception ex) {
        }

        // Returning true marks every touch that reaches the activity as handled.
        return true;
    }


    /**
     * Starts true and is never set to false, so the timer checks always pass.
     */
    static boolean active = true;
    /**
     * Created in onCreate and registered only while the screen is resumed.
     */
    CallWebService callWebServiceObj;

    /**
     * Reads the server reply from the "data" extra and picks a branch by the broadcast's action.
     */
    private class CallWebService extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String json1 = intent.getStringExtra("data");
            String rs = intent.getStringExtra("return");

            if (intent.getAction().equals("IpsLog")) return;
            else if (intent.getAction().equals("PreviewDataBeforeSave")) {

                // Dismissing pd here also stops the preview timer from showing its network error,
                // since it checks isShowing.
                pd.dismiss();
                try {
                    Log.d("PreviewDataBeforeSave", intent.getStringExtra("data"));

                    // The reply must be a JSON array whose first object has id1 to id5 and name1
                    // to name5. An empty array or a missing key throws, and the catch logs it and
                    // toasts the message.
                    JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
                    JSONObject json_obj = jsonArray.getJSONObject(0);
                    String s_id1 = json_obj.getString("id1");
                    String s_name1 = json_obj.getString("name1");
                    String s_id2 = json_obj.getString("id2");
                    String s_name2 = json_obj.getString("name2");
                    String s_id3 = json_obj.getString("id3");
                    String s_name3 = json_obj.getString("name3");
                    String s_id4 = json_obj.getString("id4");
                    String s_name4 = json_obj.getString("name4");
                    String s_id5 = json_obj.getString("id5");
                    String s_name5 = json_obj.getString("name5");

                    // Only approvers with a non-empty id are joined, each prefixed by "=>". For
                    // example, id1 "A", id2 "B" and the rest empty, with name1 "X" and name2 "Y",
                    // give "=>X=>Y".
                    String s_Approver = "";
                    s_Approver += s_id1.equals("") ? "" : "=>" + s_name1;
                    s_Approver += s_id2.equals("") ? "" : "=>" + s_name2;
                    s_Approver += s_id3.equals("") ? "" : "=>" + s_name3;
                    s_Approver += s_id4.equals("") ? "" : "=>" + s_name4;
                    s_Approver += s_id5.equals("") ? "" : "=>" + s_name5;
                    txtApprover.setText(s_Approver);

                    // All five pairs are stored in session, empty ids included, replacing whatever
                    // an earlier preview left there.
                    session.AppId1 = json_obj.getString("id1");
                    session.AppId1_Name = json_obj.getString("name1");

                    session.AppId2 = json_obj.getString("id2");
                    session.AppId2_Name = json_obj.getString("name2");

                    session.AppId3 = json_obj.getString("id3");
                    session.AppId3_Name = json_obj.getString("name3");

                    session.AppId4 = json_obj.getString("id4");
                    session.AppId4_Name = json_obj.getString("name4");

                    session.AppId5 = json_obj.getString("id5");
                    session.AppId5_Name = json_obj.getString("name5");

                } catch (Exception e2) {
                    Log.d("ReadRdaJSONFeedTask", e2.getLocalizedMessage() != null ? e2.getLocalizedMessage() : "");
                    Toast.makeText(time_req_approve.this, "Error : " + e2.getMessage(), Toast.LENGTH_LONG).show();
                }

            } else if (intent.getAction().equals("ApproveEmpLeave")) {
                // A screen made anew (the phone turned) while the decision was sent has no pd2.
                if (pd2 != null) pd2.dismiss();
                try {
                    Log.d("ApproveEmpLeave", intent.getStringExtra("data"));

                    // The characters at index 1 and 2 are compared, which skips a leading quote: a
                    // reply "\"OK\"" yields OK. A reply under three characters throws and goes to
                    // the catch.
                    String Result_str1 = intent.getStringExtra("data").substring(1,3);
                    Log.d("Result_str1", Result_str1);

                    if (Result_str1.equals("OK")) {
                        // On success the update flag is cleared and the item screen opens; this
                        // screen is not finished.
                        session.IsDataUpdate = false;
                        Intent intent2 = new Intent(time_req_approve.this, time_req_approve_item.class);
                        startActivity(intent2);
                    }
                    else
                        Toast.makeText(time_req_approve.this, intent.getStringExtra("data"), Toast.LENGTH_LONG).show();
                } catch (Exception e3) {
                    // Both dialogs are closed here, whichever request was pending.
                    pd.dismiss();
                    pd2.dismiss();
                    Log.d("ReadRdaJSONFeedTask", e3.getLocalizedMessage() != null ? e3.getLocalizedMessage() : "");
                    Log.d("test_recieve3", e3.getMessage().toString());
                    Toast.makeText(time_req_approve.this, "Error : " + e3.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
