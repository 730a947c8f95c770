/*
 * Shows one employee's pending time-attendance request to an approver and lets the approver
 * approve or deny it. onCreate fills the screen from static session fields, then sends a
 * GetItemRequestNotTimeStampForApprove URL to AAWebService to fetch the request's photo and GPS
 * record. Approve and deny each build a SaveNotTimeStampApprove URL and hand it to the same
 * service. Replies come back as local broadcasts whose action is the request code, and the inner
 * CallWebService receiver handles them only between onResume and onPause. Calls that show the
 * shared ProgressDialog also start a 15-second CountDownTimer, so either the reply or the timer
 * closes the dialog.
 */
package aa2.network2.hrmsmobileapp2;

import activity.AAWebService;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single pending request. Every request value is read from static session fields, so
 * those fields must be set before this activity starts, because onCreate reads them straight away.
 */
public class TimeAttendanceApprove extends AppCompatActivity {
    Button button_approve, button_deny;
    EditText txtResponse;
    ArrayList<HashMap<String, String>> MyArrList;
    /**
     * One receiver instance is registered for both reply actions, so onPause can remove it with a
     * single unregister call.
     */
    CallWebService callWebServiceObj;
    /**
     * Shared by every request: each new call replaces it, and both the receiver and the timeout
     * act on whichever dialog it currently holds.
     */
    ProgressDialog pd;
    /**
     * Static, so every instance of this screen shares it; each timeout checks it before touching
     * the dialog.
     */
    static boolean active = true;
    /**
     * Holds the most recently started timeout, which onDestroy cancels.
     */
    CountDownTimer mCount1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_time_attendance_approve);

        // Created before any request is sent, so the same object is ready to be registered in
        // onResume.
        callWebServiceObj = new CallWebService();

        Button b = (Button) findViewById(R.id.buttonIn);
        Button b2 = (Button) findViewById(R.id.buttonOut);
        // Highlights the In button for "IN" and the Out button for "OUT", and falls back to the In
        // look for any other value. The same type string later picks the JSON record and is sent
        // to the server as ClockType.
        if (session.Emp_Timeatt_Type.equals("IN")) {

            b.setBackground(getResources().getDrawable(R.drawable.buttonin_a));
            b.setTextColor(getResources().getColor(R.color.buttonactive));
            b2.setBackground(getResources().getDrawable(R.drawable.buttonout_i));
            b2.setTextColor(getResources().getColor(R.color.butoninactive));
        } else if (session.Emp_Timeatt_Type.equals("OUT")) {
            b2.setBackground(getResources().getDrawable(R.drawable.buttonout_a));
            b2.setTextColor(getResources().getColor(R.color.buttonactive));
            b.setBackground(getResources().getDrawable(R.drawable.buttonin_i));
            b.setTextColor(getResources().getColor(R.color.butoninactive));
        } else {
            b.setBackground(getResources().getDrawable(R.drawable.buttonin_a));
            b.setTextColor(getResources().getColor(R.color.buttonactive));
            b2.setBackground(getResources().getDrawable(R.drawable.buttonout_i));
            b2.setTextColor(getResources().getColor(R.color.butoninactive));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title shows the session date exactly as stored; the reformatted date goes to txtDate
        // below.
        toolbar.setTitle("Clear Time:" + session.Emp_Timeatt_Date);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        /*format date as dd-MMM-yyyy*/
        final String dateString = session.Emp_Timeatt_Date;
        String[] MonthShot_Name_Array = new String[]{
                "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
        };
        // The session date is read by fixed positions: characters 0–1 are the day, 3–4 the month
        // and 6–9 the year, with separators at indexes 2 and 5. A month of "07" parses to 7 and
        // selects index 6, "Jul", giving dd-Jul-yyyy. A month outside 01–12 throws
        // ArrayIndexOutOfBoundsException.
        int pos = Integer.parseInt(dateString.substring(3, 5));
        String monthName = MonthShot_Name_Array[pos - 1];
        String dateFinal = dateString.substring(0, 2) + "-" + monthName + "-" + dateString.substring(6, 10);

        TextView tvDate = (TextView) findViewById(R.id.txtDate);
        tvDate.setText(dateFinal);

        TextView tvChooseCause = (TextView) findViewById(R.id.txtChoosecause);
        tvChooseCause.setText(session.Emp_Timeatt_InfoType);

        TextView tvClock = (TextView) findViewById(R.id.txtClock);
        tvClock.setText(session.Emp_Timeatt_Clock);
        TextView tvReason = (TextView) findViewById(R.id.txtReason);
        tvReason.setText(session.Emp_Timeatt_Reason);
        /*WS get item data not time stamp*/
        String hostWS = getResources().getString(R.string.hostWSName);
        String agentID = getResources().getString(R.string.agentid);
        String agentCode = getResources().getString(R.string.agentcode);
        String sYear = session.Emp_Timeatt_Date.substring(6, 10);
        String sMonth = session.Emp_Timeatt_Date.substring(3, 5);
        String sDay = session.Emp_Timeatt_Date.substring(0, 2);
        // This lookup sends the date as year, month, day with no separators (yyyyMMdd). The save
        // calls below send ddMMyyyy instead.
        String DDATE = sYear + sMonth + sDay;
        // The service receives the whole URL plus a code, and that code comes back as the
        // broadcast action that CallWebService switches on.
        String s = hostWS + "/ws/api/HRMSMobile/GetItemRequestNotTimeStampForApprove/";
        s += "?EmpId=" + session.Emp_Id_Timeatt_Req;
        s += "&App_Empid=" + session.Emp_Id_Timeatt_App;
        s += "&DDATE=" + DDATE;
        s += "&agentid=" + agentID;
        s += "&agentcode=" + agentCode;
        Intent intent = new Intent(this, AAWebService.class);
        intent.putExtra("url", s);
        intent.putExtra("code", "GetItemRequestNotTimeStampForApprove");
        // Shown before the service starts, so the receiver has a dialog to dismiss when the reply
        // arrives.
        pd = ProgressDialog.show(TimeAttendanceApprove.this, "HRMS", "Connecting server....");
        startService(intent);

        // Timeout for the lookup. After 15 seconds it closes the dialog and shows a network error
        // if the dialog is still up; the one-second ticks do nothing.
        mCount1 = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // A reply that arrived in time has already dismissed the dialog, so isShowing() is
                // false and no error toast appears.
                if (active && pd != null && pd.isShowing()) {
                    pd.dismiss();
                    Toast.makeText(TimeAttendanceApprove.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.start();


        txtResponse = (EditText) findViewById(R.id.tvResponse);
        /*on button approve click listen */
        button_approve = (Button) findViewById(R.id.button_approve);
        button_approve.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /*WS post data approve*/
                if (txtResponse.getText().toString().equals("")) {
                    txtResponse.setText("APPROVED");
                    /*toast*/
                    Toast.makeText(TimeAttendanceApprove.this, txtResponse.getText(), Toast.LENGTH_SHORT).show();
                    /*WS prepare parameter post*/

                    String hostWS = getResources().getString(R.string.hostWSName);
                    String agentID = getResources().getString(R.string.agentid);
                    String agentCode = getResources().getString(R.string.agentcode);
                    String sYear = session.Emp_Timeatt_Date.substring(6, 10);
                    String sMonth = session.Emp_Timeatt_Date.substring(3, 5);
                    String sDay = session.Emp_Timeatt_Date.substring(0, 2);
                    String myComment = "";
                    try {
                        // Encoding makes spaces and symbols in the typed comment fit inside the
                        // query string. Java always supports UTF-8, so the empty fallback left by
                        // the catch is not reached in practice.
                        myComment = URLEncoder.encode(txtResponse.getText().toString(), "UTF-8");
                    } catch (Exception ex) {
                    }
                    // Save calls send the date as day, month, year (ddMMyyyy): characters 0–1, 3–4
                    // and 6–9 of the session date joined with no separator.
                    String DDATE = sDay + sMonth + sYear;
                    String s = hostWS + "/ws/api/HRMSMobile/SaveNotTimeStampApprove";
                    s += "?EmpId_App=" + session.Emp_Id_Timeatt_App;
                    s += "&EmpId=" + session.Emp_Id_Timeatt_Req;
                    s += "&DDATE=" + DDATE;
                    s += "&ClockType=" + session.Emp_Timeatt_Type;
                    s += "&App_Comment=" + myComment;
                    // Appevent tells the server which decision to record. Deny sends DisApprove
                    // with otherwise the same parameters.
                    s += "&Appevent=Approve";
                    s += "&agentid=" + agentID;
                    s += "&agentcode=" + agentCode;
                    Intent intent = new Intent(TimeAttendanceApprove.this, AAWebService.class);
                    intent.putExtra("url", s);
                    intent.putExtra("code", "SaveNotTimeStampApprove");
                    // Replaces the shared dialog; the receiver dismisses it when the
                    // SaveNotTimeStampApprove reply arrives.
                    pd = ProgressDialog.show(TimeAttendanceApprove.this, "HRMS", "Connecting server....");
                    startService(intent);
                    // Same 15-second timeout as the lookup, now covering the save request's
                    // dialog, and stored in mCount1 in place of the earlier timer.
                    mCount1 = new CountDownTimer(15000, 1000) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            if (active && pd != null && pd.isShowing()) {
                                pd.dismiss();
                                Toast.makeText(TimeAttendanceApprove.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.start();
                } else {
                    // A typed response is sent as the comment, and the toast always says APPROVED
                    // instead of echoing the typed text.
                    Toast.makeText(TimeAttendanceApprove.this, "APPROVED", Toast.LENGTH_SHORT).show();
                    /*WS prepare parameter post*/

                    String hostWS = getResources().getString(R.string.hostWSName);
                    String agentID = getResources().getString(R.string.agentid);
                    String agentCode = getResources().getString(R.string.agentcode);
                    String sYear = session.Emp_Timeatt_Date.substring(6, 10);
                    String sMonth = session.Emp_Timeatt_Date.substring(3, 5);
                    String sDay = session.Emp_Timeatt_Date.substring(0, 2);
                    String DDATE = sDay + sMonth + sYear;
                    String myComment = "";
                    try {
                        myComment = URLEncoder.encode(txtResponse.getText().toString(), "UTF-8");
                    } catch (Exception ex) {
                    }
                    String s = hostWS + "/ws/api/HRMSMobile/SaveNotTimeStampApprove";
                    s += "?EmpId_App=" + session.Emp_Id_Timeatt_App;
                    s += "&EmpId=" + session.Emp_Id_Timeatt_Req;
                    s += "&DDATE=" + DDATE;
                    s += "&ClockType=" + session.Emp_Timeatt_Type;
                    s += "&App_Comment=" + myComment;
                    s += "&Appevent=Approve";
                    s += "&agentid=" + agentID;
                    s += "&agentcode=" + agentCode;
                    Intent intent = new Intent(TimeAttendanceApprove.this, AAWebService.class);
                    intent.putExtra("url", s);
                    intent.putExtra("code", "SaveNotTimeStampApprove");
                    pd = ProgressDialog.show(TimeAttendanceApprove.this, "HRMS", "Connecting server....");
                    startService(intent);
                    mCount1 = new CountDownTimer(15000, 1000) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            if (active && pd != null && pd.isShowing()) {
                                pd.dismiss();
                                Toast.makeText(TimeAttendanceApprove.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.start();
                }
            }
        });
        // Deny shares the response field with approve but, unlike approve, gives no default text.
        button_deny = (Button) findViewById(R.id.button_deny);
        button_deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Denial requires a reason. With an empty field only the alert string is shown and
                // nothing is sent.
                if (txtResponse.getText().toString().equals("")) {
                    String alertmes = getResources().getString(R.string.choose_Reason_alert);
                    Toast.makeText(TimeAttendanceApprove.this, alertmes, Toast.LENGTH_SHORT).show();

                } else {
                    /*WS prepare parameter post*/
                    String hostWS = getResources().getString(R.string.hostWSName);
                    String agentID = getResources().getString(R.string.agentid);
                    String agentCode = getResources().getString(R.string.agentcode);
                    String sYear = session.Emp_Timeatt_Date.substring(6, 10);
                    String sMonth = session.Emp_Timeatt_Date.substring(3, 5);
                    String sDay = session.Emp_Timeatt_Date.substring(0, 2);
                    String DDATE = sDay + sMonth + sYear;
                    String myComment = "";
                    try {
                        myComment = URLEncoder.encode(txtResponse.getText().toString(), "UTF-8");
                    } catch (Exception ex) {

                    }
                    String s = hostWS + "/ws/api/HRMSMobile/SaveNotTimeStampApprove";
                    s += "?EmpId_App=" + session.Emp_Id_Timeatt_App;
                    s += "&EmpId=" + session.Emp_Id_Timeatt_Req;
                    s += "&DDATE=" + DDATE;
                    s += "&ClockType=" + session.Emp_Timeatt_Type;
                    s += "&App_Comment=" + myComment;
                    s += "&Appevent=DisApprove";
                    s += "&agentid=" + agentID;
                    s += "&agentcode=" + agentCode;
                    Intent intent = new Intent(TimeAttendanceApprove.this, AAWebService.class);
                    intent.putExtra("url", s);
                    intent.putExtra("code", "SaveNotTimeStampApprove");
                    // Unlike approve, deny starts the save without a progress dialog or timeout.
                    // pd was already set in onCreate, so the receiver's dismiss call still has a
                    // dialog object to act on.
                    startService(intent);
                }

            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_time_attendance_approve, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            this.finish();
            return true;

        }
        // Every item other than Home falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        // Each time the screen comes to the front it logs a page visit through
        // MyUtilities.StartWebService under the code "IpsLog", then registers the reply receiver.
        String hostWS = getResources().getString(R.string.hostWSName);
        String agentID = getResources().getString(R.string.agentid);
        String agentCode = getResources().getString(R.string.agentcode);

        String s = hostWS + "/ws/api/HRMSMobile/AppActivityLog/";
        s += "?PageName=TimeAttendanceApprove";
        s += "&EmpId=" + session.EmpId;
        s += "&Account=" + session.UserAccount;
        s += "&agentid=" + agentID;
        s += "&agentcode=" + agentCode;
        MyUtilities.StartWebService(TimeAttendanceApprove.this, s, "IpsLog");
        IntentFilter intentFilter = new IntentFilter("SaveNotTimeStampApprove");
        // Registered here and removed in onPause, so replies reach this screen only while it is in
        // the foreground. A broadcast sent while the screen is paused finds no receiver here, and
        // any open dialog is left for the timeout to close.
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter("GetItemRequestNotTimeStampForApprove");
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, intentFilter2);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // A single call removes the receiver from both filters it was registered with.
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
        try {
            // Any touch that no view consumes hides the soft keyboard. getCurrentFocus() can be
            // null when nothing has focus, and the catch absorbs the failure that follows.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hide the soft keyboard
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        // Returning true marks every such touch as handled.
        return true;

    }

    // Handles the broadcasts from the web service, dispatched by action name
    private class CallWebService extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismisses before checking the action, so the spinner closes whether the parsing
            // below succeeds or fails.
            pd.dismiss();
            if (intent.getAction().equals("GetItemRequestNotTimeStampForApprove")) {

                try {
                    // The lookup reply is a JSON array of records, each read for its image
                    // (Base64), Lat, Long and Decsription keys.
                    JSONArray json = new JSONArray(intent.getStringExtra("data"));
                    String ImageStr = "";
                    JSONObject firstObj;

                    // With two or more records, an IN request shows record 0 and any other type
                    // shows record 1. With a single record, record 0 is shown whatever the type.
                    // An empty array makes getJSONObject(0) throw, which ends in the JSONException
                    // toast.
                    if (json.length() > 1) {
                        /*two records: IN uses the first, otherwise the second*/
                        if (session.Emp_Timeatt_Type.equals("IN")) {
                            firstObj = json.getJSONObject(0);
                            ImageStr = firstObj.getString("image");
                            // For Lat "1.5" and Long "2.25" this yields "GPS:1.5,2.25", which is
                            // both displayed and kept in session.
                            String gpsStr = "GPS:" +
                                    firstObj.getString("Lat") + ","
                                    + firstObj.getString("Long");
                            String location = firstObj.getString("Decsription");
                            session.Emp_Timeatt_Location = location;
                            session.Emp_Timeatt_GPS = gpsStr;
                            TextView tvLatLong = (TextView) findViewById(R.id.txtLatLong);
                            tvLatLong.setText(gpsStr);
                            TextView tvLatLongDes = (TextView) findViewById(R.id.txtLatLongDescription);
                            tvLatLongDes.setText(location);
                            byte[] decodedString = Base64.decode(ImageStr, Base64.DEFAULT);
                            // decodeByteArray returns null when the bytes are not a valid image,
                            // and setting a null bitmap leaves the ImageView empty.
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            ImageView imgView = (ImageView) findViewById(R.id.imageView);
                            imgView.setImageBitmap(decodedByte);
                            session.Emp_Timeatt_Img = decodedByte;
                            session.TimeAttPhoto = decodedByte;
                            // The click intent carries no extras; the bitmap reaches other screens
                            // only through the two session fields set just above.
                            imgView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    Intent i = new Intent(TimeAttendanceApprove.this, FullImageCamera.class);
                                    TimeAttendanceApprove.this.startActivity(i);
                                }
                            });

                        } else {
                            // Record 1 is used for every type except IN when the server returns
                            // two or more records.
                            firstObj = json.getJSONObject(1);
                            ImageStr = firstObj.getString("image");
                            String gpsStr = "GPS:" +
                                    firstObj.getString("Lat") + ","
                                    + firstObj.getString("Long");
                            String location = firstObj.getString("Decsription");
                            session.Emp_Timeatt_Location = location;
                            session.Emp_Timeatt_GPS = gpsStr;
                            TextView tvLatLong = (TextView) findViewById(R.id.txtLatLong);
                            tvLatLong.setText(gpsStr);
                            TextView tvLatLongDes = (TextView) findViewById(R.id.txtLatLongDescription);
                            tvLatLongDes.setText(location);
                            byte[] decodedString = Base64.decode(ImageStr, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            ImageView imgView = (ImageView) findViewById(R.id.imageView);
                            imgView.setImageBitmap(decodedByte);
                            session.Emp_Timeatt_Img = decodedByte;
                            session.TimeAttPhoto = decodedByte;
                            imgView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    Intent i = new Intent(TimeAttendanceApprove.this, FullImageCamera.class);
                                    TimeAttendanceApprove.this.startActivity(i);
                                }
                            });
                        }

                    } else {
                        // A single record is used for both IN and OUT requests.
                        firstObj = json.getJSONObject(0);
                        ImageStr = firstObj.getString("image");
                        String gpsStr = "GPS:" +
                                firstObj.getString("Lat") + ","
                                + firstObj.getString("Long");
                        String location = firstObj.getString("Decsription");
                        session.Emp_Timeatt_Location = location;
                        session.Emp_Timeatt_GPS = gpsStr;
                        TextView tvLatLong = (TextView) findViewById(R.id.txtLatLong);
                        tvLatLong.setText(gpsStr);
                        TextView tvLatLongDes = (TextView) findViewById(R.id.txtLatLongDescription);
                        tvLatLongDes.setText(location);
                        byte[] decodedString = Base64.decode(ImageStr, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        ImageView imgView = (ImageView) findViewById(R.id.imageView);
                        imgView.setImageBitmap(decodedByte);
                        session.Emp_Timeatt_Img = decodedByte;
                        session.TimeAttPhoto = decodedByte;
                        imgView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Intent i = new Intent(TimeAttendanceApprove.this, FullImageCamera.class);
                                TimeAttendanceApprove.this.startActivity(i);
                            }
                        });

                    }


                } catch (JSONException e) {
                    // Parsing failures are shown to the user with the JSON library's message and
                    // logged with a stack trace.
                    Toast.makeText(TimeAttendanceApprove.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }


            } else if (intent.getAction().equals("IpsLog")) {
                // activity log responses are ignored
            } else if (intent.getAction().equals("SaveNotTimeStampApprove")) {
                try {
                    Log.d("SaveNotTimeStampApprove", intent.getStringExtra("data"));
                    // Only characters 1 and 2 of the reply are checked, so a body of OK wrapped in
                    // quotes, the way a JSON string is sent, passes. A body shorter than three
                    // characters throws, and the catch below reports it.
                    String Result_str = intent.getStringExtra("data").substring(1, 3);
                    Log.d("Result_str", Result_str);
                    if (Result_str.equals("OK")) {
                        // Resets session.IsDataUpdate, then opens TimeAtendanceApproveItem. This
                        // screen is not finished, so it stays on the back stack beneath the new
                        // one.
                        session.IsDataUpdate = false;
                        Intent i = new Intent(TimeAttendanceApprove.this, TimeAtendanceApproveItem.class);
                        startActivity(i);

                    } else {
                        // Any other reply text is treated as a failed save, and the user stays on
                        // this screen.
                        Toast.makeText(TimeAttendanceApprove.this, "No Success", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    // The first log substitutes an empty string when the exception carries no
                    // localized message.
                    Log.d("ReadRdaJSONFeedTask", ex.getLocalizedMessage() == null ? "" : ex.getLocalizedMessage());
                    Log.d("test_recieve3", ex.getMessage().toString());
                    Toast.makeText(TimeAttendanceApprove.this, "Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
