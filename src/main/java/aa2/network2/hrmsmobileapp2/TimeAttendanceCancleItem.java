/*
 * Shows one time-attendance request picked on the list screen, fetches its photo, and lets the
 * user cancel the request on the server. onCreate reads the request's employee id, date, clock
 * type, cause, clock time and reason from static fields of session, fills the views, then starts
 * AAWebService for the image behind a progress dialog. One CallWebService receiver, registered in
 * onResume and removed in onPause, handles both the image reply and the cancel reply, told apart
 * by broadcast action. A 15-second CountDownTimer in mCount1 closes the shared dialog pd when no
 * reply arrives, and the cancel flow swaps in a fresh timer.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class TimeAttendanceCancleItem extends AppCompatActivity {
    Button button_Cancel,button_Back;
    /**
     * One dialog field is shared by both requests, both timers and the receiver; the cancel flow
     * reassigns it, so later dismissals act on the newest dialog.
     */
    ProgressDialog pd;
    EditText txtResponse;
    /**
     * Created once so that the same instance can be registered in onResume and unregistered in
     * onPause.
     */
    CallWebService callWebServiceObj;
    /**
     * Static, so every instance of this activity shares it; the timers act only while it is true.
     */
    static boolean active = true;
    CountDownTimer mCount1;

    ArrayList<HashMap<String, String>> MyArrList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_time_attendance_cancle_item);


        callWebServiceObj = new CallWebService();

        Button btnIn = (Button) findViewById(R.id.buttonIn);
        Button btnOut = (Button) findViewById(R.id.buttonOut);
        // Emp_Timeatt_Type must not be null, since equals is called on it; only "OUT" highlights
        // the Out button, while "IN" and any other value highlight the In button, as the else
        // branch repeats the IN styling.
        if (session.Emp_Timeatt_Type.equals("IN")) {
            btnIn.setBackground(getResources().getDrawable(R.drawable.buttonin_a));
            btnIn.setTextColor(getResources().getColor(R.color.buttonactive));

            btnOut.setBackground(getResources().getDrawable(R.drawable.buttonout_i));
            btnOut.setTextColor(getResources().getColor(R.color.butoninactive));

        } else  if (session.Emp_Timeatt_Type.equals("OUT")){
            btnOut.setBackground(getResources().getDrawable(R.drawable.buttonout_a));
            btnOut.setTextColor(getResources().getColor(R.color.buttonactive));

            btnIn.setBackground(getResources().getDrawable(R.drawable.buttonin_i));
            btnIn.setTextColor(getResources().getColor(R.color.butoninactive));

        } else{
            btnIn.setBackground(getResources().getDrawable(R.drawable.buttonin_a));
            btnIn.setTextColor(getResources().getColor(R.color.buttonactive));

            btnOut.setBackground(getResources().getDrawable(R.drawable.buttonout_i));
            btnOut.setTextColor(getResources().getColor(R.color.butoninactive));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title shows the raw session date, while txtDate below gets the reformatted one.
        toolbar.setTitle("Clear Time:" + session.Emp_Timeatt_Date );
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        //// set text date
        String mmonth_data = session.Emp_Timeatt_Date;

        String[] mListmonths = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // The date is read by position: characters 0-1 are the day, 3-4 the month and 6-9 the
        // year, with one separator at 2 and 5; a month part of "03" parses to 3 and index 2 picks
        // "Mar", while a month outside 01-12, a non-numeric month or a string shorter than 10
        // characters throws here.
        String mmonths = mListmonths[Integer.parseInt(mmonth_data.substring(3, 5)) - 1];
        TextView mTextdate = (TextView)findViewById(R.id.txtDate);
        // Day 07 with month 03 shows as "07-Mar-" followed by the four-digit year.
        mTextdate.setText(mmonth_data.substring(0, 2) + "-" + mmonths + "-" + mmonth_data.substring(6, 10));

        /// set choose cause
        TextView mTextChooseCause = (TextView)findViewById(R.id.txtChoosecause);
        mTextChooseCause.setText(session.Emp_Timeatt_InfoType);

        /// set time clock
        TextView mTimeClock = (TextView)findViewById(R.id.txtClock);
        mTimeClock.setText(session.Emp_Timeatt_Clock);
        ////

        ///set Reason
        TextView mReason = (TextView)findViewById(R.id.txtReason);
        mReason.setText(session.Emp_Timeatt_Reason);
        ////

        //---------------------------------------------set Web Service get image time attendance
        String hostWSName = getResources().getString(R.string.hostWSName);
        String agentId = getResources().getString(R.string.agentid);
        String agentcode = getResources().getString(R.string.agentcode);

        String DDATE_str = "";
        Log.d("ddate",session.Emp_Timeatt_Date);
        // The service takes the date as year, month, day with no separators, so day 07 and month
        // 03 give the four-digit year followed by "0307".
        DDATE_str = session.Emp_Timeatt_Date.substring(6,10) + session.Emp_Timeatt_Date.substring(3,5) + session.Emp_Timeatt_Date.substring(0,2);

        // Values are appended as they are; this query names the date Ddate, while the cancel query
        // below names it DDATE.
        String url = hostWSName + "/ws/api/HRMSMobile/GetRequestNotTimeStampImage/";
        url += "?EmpId=" + session.Emp_Id_Timeatt_Req;
        url += "&Ddate=" + DDATE_str;
        url += "&ClockType=" + session.Emp_Timeatt_Type;
        url += "&agentid=" + agentId;
        url += "&agentcode=" + agentcode;
        Intent intent = new Intent(this, AAWebService.class);
        intent.putExtra("url", url);
        // The code is the same string that onResume registers as a broadcast action, so the reply
        // reaches CallWebService under that action.
        intent.putExtra("code", "GetRequestNotTimeStampImage");
        // The dialog is up before the service starts; the receiver dismisses it on any broadcast
        // it gets.
        pd = ProgressDialog.show(TimeAttendanceCancleItem.this, "HRMS", "Connecting server....");
        startService(intent);

        //---------------------------------------------set Web Service get image time attendance



        /////////
        mCount1 = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
                // not use
            }

            public void onFinish() {
                if (active ) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                        Toast.makeText(TimeAttendanceCancleItem.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.start();
        ////

        txtResponse = (EditText) findViewById(R.id.tvResponse);
        //--------------------------------------------- Cancel appove
        this.button_Cancel = (Button) findViewById(R.id.button_Cancel);
        // Nothing is sent until the user confirms with YES; NO only closes the alert.
        button_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(TimeAttendanceCancleItem.this);
                builder.setTitle("HRMS Mobile System");
                builder.setIcon(android.R.drawable.btn_star_big_on);
                builder.setMessage(getResources().getString(R.string.alert_Time_Cancel));
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();


                        String hostWSName = getResources().getString(R.string.hostWSName);
                        String agentId = getResources().getString(R.string.agentid);
                        String agentcode = getResources().getString(R.string.agentcode);

                        String DDATE_str = "";
                        // Same year, month, day conversion as the image request.
                        DDATE_str = session.Emp_Timeatt_Date.substring(6,10) + session.Emp_Timeatt_Date.substring(3,5) + session.Emp_Timeatt_Date.substring(0,2);


                        String url = hostWSName + "/ws/api/HRMSMobile/SaveNotTimeStampCancel";
                        url += "?" + "EmpId=" + session.Emp_Id_Timeatt_Req;
                        url += "&DDATE=" + DDATE_str;
                        url += "&ClockType=" + session.Emp_Timeatt_Type;
                        url += "&agentid=" + agentId;
                        url += "&agentcode=" + agentcode;

                        Intent intent = new Intent(TimeAttendanceCancleItem.this, AAWebService.class);
                        intent.putExtra("url", url);
                        intent.putExtra("code", "SaveNotTimeStampCancel");
                        // pd now points to this dialog, so the receiver and the new timer close
                        // this one.
                        pd = ProgressDialog.show(TimeAttendanceCancleItem.this, "HRMS", "Connecting server....");
                        // The image request's timer would close this dialog; it is cancelled first.
                        mCount1.cancel();
                        mCount1 = new CountDownTimer(15000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                // not use
                            }

                            public void onFinish() {
                                if (active ) {
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                        Toast.makeText(TimeAttendanceCancleItem.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }.start();

                        // The service starts only after the new timer is running, so the 15-second
                        // window covers the whole request.
                        startService(intent);
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        });

        //--------------------------------------------- Cancel appove

        //--------------------------------------------- Back

        this.button_Back = (Button)findViewById(R.id.button_Back);
        button_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves without sending anything, like the Up action in onOptionsItemSelected.
                finish();
            }
        });

        //--------------------------------------------- Back
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_time_attendance_cancle_item, menu);
        return true;
    }

    @Override
    protected void onResume() {
        // Each time the screen resumes it logs the visit through MyUtilities.StartWebService with
        // code "IpsLog"; that code is not among the actions registered below, so CallWebService
        // does not get its reply.
        String hostWSName = getResources().getString(R.string.hostWSName);
        String agentId = getResources().getString(R.string.agentid);
        String agentcode = getResources().getString(R.string.agentcode);
        String url = hostWSName + "/ws/api/HRMSMobile/AppActivityLog/";
        url += "?PageName=TimeAttendanceCancleItem";
        url += "&EmpId=" + session.EmpId;
        url += "&Account=" + session.UserAccount;
        url += "&agentid=" + agentId;
        url += "&agentcode=" + agentcode;
        MyUtilities.StartWebService(this, url, "IpsLog");


        //---------------------------------------recieve Message
        IntentFilter filter = new IntentFilter("SaveNotTimeStampCancel");
        // The same receiver instance is registered once per action; a reply broadcast while the
        // screen is paused is not received, which leaves the dialog to the timer.
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, filter);

        IntentFilter filterI = new IntentFilter("GetRequestNotTimeStampImage");
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, filterI);

        super.onResume();
    }
    @Override
    protected void onPause() {
        // One unregister call removes the receiver from both filters added in onResume.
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
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close this screen.
                TimeAttendanceCancleItem.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Dismisses pd for every broadcast it gets, then branches on the action; pd is set in
     * onCreate, before onResume registers the receiver.
     */
    private class CallWebService extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pd.dismiss();
            if (intent.getAction().equals("GetRequestNotTimeStampImage")) {
                try {


                    // The data must be a JSON array whose first object has a Base64 "Image" field;
                    // an empty array makes getJSONObject(0) throw JSONException, which ends in the
                    // error toast.
                    JSONArray mJsonArray = new JSONArray(intent.getStringExtra("data"));
                    String baseImage = mJsonArray.getJSONObject(0).getString("Image");

                    byte[] decode_string = Base64.decode(baseImage, Base64.DEFAULT);
                    // decodeByteArray returns null when the bytes are not a decodable image, and
                    // that null is then shown and stored.
                    Bitmap bitmap_image = BitmapFactory.decodeByteArray(decode_string, 0, decode_string.length);

                    ImageView mImageView = (ImageView)TimeAttendanceCancleItem.this.findViewById(R.id.imageView);
                    mImageView.setImageBitmap(bitmap_image);
                    // The bitmap goes into both session fields; the tap handler below starts
                    // FullImageCamera with no extras.
                    session.Emp_Timeatt_Img = bitmap_image ;
                    session.TimeAttPhoto = bitmap_image ;

                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TimeAttendanceCancleItem.this, FullImageCamera.class);
                            startActivity(intent);
                        }
                    });

                } catch (JSONException e1) {
                    Toast.makeText(TimeAttendanceCancleItem.this, "! Error : " + e1.getMessage() , Toast.LENGTH_LONG).show();

                    e1.printStackTrace();
                }
            } else if (!intent.getAction().equals("IpsLog") && intent.getAction().equals("SaveNotTimeStampCancel")) {
                try {

                    Log.d("SaveNotTimeStampCancel",intent.getStringExtra("data"));
                    String Result_str = "";
                    // Characters 1-2 of the reply decide the result, so a reply such as "\"OK\""
                    // gives "OK"; a reply shorter than 3 characters or a missing data extra
                    // throws, and the catch below shows the error toast.
                    Result_str  = intent.getStringExtra("data").substring(1,3);
                    Log.d("Result_str",Result_str);

                    if (Result_str.equals("OK"))
                    {
                        // On success it clears IsDataUpdate and opens MainActivity with position
                        // "7"; finish is not called, so this screen stays below it.
                        session.IsDataUpdate = false;
                        Intent intent_back = new Intent(TimeAttendanceCancleItem.this, MainActivity.class);
                        intent_back.putExtra("position", "7");
                        startActivity(intent_back);

                    }
                    else
                    {
                        Toast.makeText(TimeAttendanceCancleItem.this, "No Success", Toast.LENGTH_LONG).show();
                    }



                } catch (Exception err) {
                    Log.d("ReadRdaJSONFeedTask", err.getLocalizedMessage() == null ? "" : err.getLocalizedMessage());
                    Log.d("test_recieve3", err.getMessage().toString());
                    Toast.makeText(TimeAttendanceCancleItem.this, "Error : " + err.getMessage() , Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
