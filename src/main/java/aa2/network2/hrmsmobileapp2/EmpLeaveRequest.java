/*
 * Runs the time-off request screen: the user picks a leave type, a start and end date, a period
 * and a reason, and the screen checks the request with the server before opening
 * EmpLeaveRequestApply. Leave types, periods and the save check each go through AAWebService,
 * started with a url and a code, while a progress dialog and a 15-second timeout wait for the
 * reply. Replies reach CallWebService, which is registered in onResume under the three request
 * codes as actions, and onReceive branches on the action. Picked values live in text views, fields
 * and the static session fields. A period can be looked up only after a leave type and start date
 * exist, and save sends the period values that the period list stored on session.
 */
package aa2.network2.hrmsmobileapp2;

import activity.AAWebService;
import activity.MenuListItem;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmpLeaveRequest extends AppCompatActivity {

    /**
     * Checked by every request timeout before it touches pd. Static, so it is shared by every
     * instance of this screen.
     */
    static boolean active=true;
    /**
     * One receiver object serves all three reply actions. The same instance must reach
     * unregisterReceiver in onPause so that every registration made in onResume is removed.
     */
    CallWebService callWebServiceObj;
    /**
     * One timeout timer is shared by all requests. Each request cancels the old timer before
     * assigning a new one, and onDestroy cancels the last, so at most one timeout is pending.
     */
    CountDownTimer mCount1 ;
    /**
     * Progress dialog of the latest request. Each request overwrites it, and the receiver
     * dismisses it on any reply.
     */
    ProgressDialog pd;
    ProgressDialog pd2;
    ArrayList<HashMap<String, String>> MyArrList ;

    /**
     * Id of the last row picked in either list dialog. The leave-type list and the period list
     * both write it, so it holds whichever was picked last.
     */
    private int leaveID ;

    private TextView txtLeaveType ;
    private ImageButton imageButtonLeaveType;

    /**
     * Refilled from the current date on each picker click, so every picker opens on today rather
     * than on the earlier pick.
     */
    private int mYear, mMonth, mDay;
    private TextView tvDateStart;
    private TextView tvDateEnd;
    private ImageButton imageButtonDateStart;
    private ImageButton imageButtonDateEnd;
    private ImageButton imageButtonDdate;
    private static final int DATE_DIALOG_ID2 = 1;
    private static final int DATE_DIALOG_ID = 1;
    private TextView txtDdate;
    private TextView txtLeaveTime;
    private TextView txtReason;

    /**
     * Start and end as ddMMyyyy strings, built in the picker callbacks and sent as CalendarReqFrom
     * and CalendarReqTo on save. They stay null until a date is picked.
     */
    private String DateStart_str;
    private String DateEnd_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_emp_leave_request);
        // Created once per activity instance. onResume registers this object and onPause
        // unregisters it, so the reference must not be replaced in between.
        callWebServiceObj = new CallWebService();

        String titleBar = getResources().getString(R.string.title_RequestTimeOff);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(titleBar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolbar.setNavigationIcon(R.drawable.ic_action_back);

        txtReason = (TextView) findViewById(R.id.txtReason);

        // The image button and the text view for each date open the same picker with the same
        // callback body. A change to one handler has to be copied to its twin, or the two ways of
        // picking drift apart.
        imageButtonDateStart = (ImageButton) findViewById(R.id.imageButtonDateStart);
        imageButtonDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendarView = Calendar.getInstance(); //get the current date
                mYear = calendarView.get(Calendar.YEAR); //get the current year
                mMonth = calendarView.get(Calendar.MONTH); // get the current month
                mDay = calendarView.get(Calendar.DAY_OF_MONTH); // get the current day
                final DatePickerDialog datePicker = new DatePickerDialog(EmpLeaveRequest.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based. It indexes the name array directly
                                // and needs +1 for the numeric form.
                                String[] months = {"January", "Febuary", "March", "April", "May", "June", "July","August","September","October","November","December"};

                                String month = months[monthOfYear];

                                tvDateStart.setText(dayOfMonth + " " + month + " " + year);
                                // Clears the period, as a pick through the text view does.
                                txtDdate.setText("");

                                // ddMMyyyy
                                DecimalFormat mFormat= new DecimalFormat("00");
                                String dayDate = mFormat.format(dayOfMonth);
                                // Example: day 5 with monthOfYear 2 formats to "05" and "03", so
                                // the string becomes "0503" followed by the year.
                                String monthDate = mFormat.format(monthOfYear+1);

                                // The same string is kept in two places: DateStart_str for the
                                // save check, and session.LeaveDateStart for the period lookup in
                                // the txtDdate handler.
                                DateStart_str = dayDate+monthDate+year;
                                session.LeaveDateStart = DateStart_str;
                            }
                        }, mYear, mMonth, mDay); //get the DatePickerDialog created
                datePicker.show();
            }
        });
        tvDateStart = (TextView) findViewById(R.id.tvDateStart);
        tvDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendarView = Calendar.getInstance(); //get the current date
                mYear = calendarView.get(Calendar.YEAR); //get the current year
                mMonth = calendarView.get(Calendar.MONTH); // get the current month
                mDay = calendarView.get(Calendar.DAY_OF_MONTH); // get the current day
                final DatePickerDialog datePicker = new DatePickerDialog(EmpLeaveRequest.this,
                        new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String[] months = {"January", "Febuary", "March", "April", "May", "June", "July","August","September","October","November","December"};
                                String month = months[monthOfYear];
                                tvDateStart.setText(dayOfMonth + " " + month + " " + year);
                                txtDdate.setText("");

                                    DecimalFormat mFormat= new DecimalFormat("00");
                                    String dayDate = mFormat.format(dayOfMonth);
                                    String monthDate = mFormat.format(monthOfYear+1);

                                    DateStart_str = dayDate+monthDate+year;
                                    // This value is what the period request sends as DateId.
                                    session.LeaveDateStart = DateStart_str;
                            }
                        }, mYear, mMonth, mDay); //get the DatePickerDialog created
                datePicker.show();
            }
        });

        // End-date picker. Unlike the start pickers, it writes nothing to session, so the server
        // period lookup depends only on the start date and the leave type.
        imageButtonDateEnd = (ImageButton) findViewById(R.id.imageButtonDateEnd);
        imageButtonDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendarView = Calendar.getInstance(); //get the current date
                mYear = calendarView.get(Calendar.YEAR); //get the current year
                mMonth = calendarView.get(Calendar.MONTH); // get the current month
                mDay = calendarView.get(Calendar.DAY_OF_MONTH); // get the current day
                final DatePickerDialog datePicker = new DatePickerDialog(EmpLeaveRequest.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                String[] months = {"January", "Febuary", "March", "April", "May", "June", "July","August","September","October","November","December"};

                                String month = months[monthOfYear];

                                tvDateEnd.setText(dayOfMonth + " " + month + " " + year);
                                // Clearing the period makes save refuse the request until a period
                                // is picked again for the new range.
                                txtDdate.setText("");

                                DecimalFormat mFormat= new DecimalFormat("00");
                                String dayDate = mFormat.format(dayOfMonth);
                                String monthDate = mFormat.format(monthOfYear+1);

                                DateEnd_str = dayDate+monthDate+year;

                            }
                        }, mYear, mMonth, mDay); //get the DatePickerDialog created
                datePicker.show();
            }
        });
        tvDateEnd = (TextView) findViewById(R.id.tvDateEnd);
        tvDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendarView = Calendar.getInstance(); //get the current date
                mYear = calendarView.get(Calendar.YEAR); //get the current year
                mMonth = calendarView.get(Calendar.MONTH); // get the current month
                mDay = calendarView.get(Calendar.DAY_OF_MONTH); // get the current day
                final DatePickerDialog datePicker = new DatePickerDialog(EmpLeaveRequest.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String[] months = {"January", "Febuary", "March", "April", "May", "June", "July","August","September","October","November","December"};
                                String month = months[monthOfYear];
                                tvDateEnd.setText(dayOfMonth + " " + month + " " + year);
                                txtDdate.setText("");

                                DecimalFormat mFormat= new DecimalFormat("00");
                                String dayDate = mFormat.format(dayOfMonth);
                                String monthDate = mFormat.format(monthOfYear+1);

                                DateEnd_str = dayDate+monthDate+year;
                            }
                        }, mYear, mMonth, mDay); //get the DatePickerDialog created
                datePicker.show();
            }
        });


        // Clicking the period field asks the server which periods are available. It checks leave
        // type, start and end in that order and stops with a toast at the first empty one.
        txtDdate = (TextView) findViewById(R.id.txtDdate);
        txtDdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtLeaveType.getText().toString().equals("")) {

                    String txMSG = getResources().getString(R.string.choose_LeaveType_alert);
                    Toast.makeText(EmpLeaveRequest.this,txMSG, Toast.LENGTH_SHORT).show();

                } else if(tvDateStart.getText().toString().equals("")) {
                    String txMSG = getResources().getString(R.string.choose_DateStart_alert);
                    Toast.makeText(EmpLeaveRequest.this,txMSG, Toast.LENGTH_SHORT).show();

                }else if(tvDateEnd.getText().toString().equals("")) {
                    String txMSG = getResources().getString(R.string.choose_DateEnd_alert);
                    Toast.makeText(EmpLeaveRequest.this,txMSG, Toast.LENGTH_SHORT).show();

                }
                else {

                    String IPHost = getResources().getString(R.string.hostWSName);
                    String Agent_ID = getResources().getString(R.string.agentid);
                    String Agent_Code = getResources().getString(R.string.agentcode);
                    String POST_EmpId = session.EmpId;

                    String url = IPHost + "/ws/api/HRMSMobile/GetEmpLeaveTime/";
                    url = url + "?EmpId=" + POST_EmpId;
                    // The first four characters of the shown leave-type name serve as the leave
                    // id. The text must be at least four characters long, or subSequence throws.
                    url = url + "&LeaveId=" + txtLeaveType.getText().subSequence(0, 4).toString();
                    url = url + "&DateId=" + session.LeaveDateStart;

                    url = url + "&agentid=" + Agent_ID;
                    url = url + "&agentcode=" + Agent_Code;

                    // The code matches one of the actions registered in onResume, and onReceive
                    // uses the reply's action to choose the branch that handles it.
                    Intent intentWS1 = new Intent(EmpLeaveRequest.this, AAWebService.class);
                    intentWS1.putExtra("url", url);
                    intentWS1.putExtra("code", "GetEmpLeaveTime");
                    String titleBar = "HRMS";
                    String msgwaitting = "Connecting server....";
                    // The dialog appears before the service starts. It stays until a reply or the
                    // timeout dismisses it.
                    pd = ProgressDialog.show(EmpLeaveRequest.this, titleBar, msgwaitting);
                    startService(intentWS1);

                    // Timeout for the web service response
                    if (mCount1 != null) mCount1.cancel();
                    // 15000 ms in total with 1000 ms ticks. onTick does nothing, so only onFinish
                    // at the 15-second mark has an effect.
                    mCount1 = new CountDownTimer(15000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // The check on pd.isShowing() makes the timeout a no-op when the reply
                            // already dismissed the dialog. Each request cancels the earlier
                            // request's timer, which would otherwise run against the shared pd.
                            if (active) {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                    Toast.makeText(EmpLeaveRequest.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    };
                    mCount1.start();
                }
            }
        });

        // The leave-type button and the leave-type text view send the same GetEmpLeaveType
        // request. The reply opens the selection list in onReceive.
        imageButtonLeaveType = (ImageButton) findViewById(R.id.imageButtonLeaveType);
        imageButtonLeaveType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String IPHost = getResources().getString(R.string.hostWSName);
                String Agent_ID = getResources().getString(R.string.agentid);
                String Agent_Code = getResources().getString(R.string.agentcode);
                String POST_EmpId = session.EmpId;
                String url = IPHost + "/ws/api/HRMSMobile/GetEmpLeaveType/";
                // Parameter names differ by endpoint: empid here, EmpId in the period lookup. Keep
                // each spelled as it is.
                url = url + "?empid=" + POST_EmpId;

                url = url + "&agentid=" + Agent_ID;
                url = url + "&agentcode=" + Agent_Code;

                Intent intentWS1 = new Intent(EmpLeaveRequest.this, AAWebService.class);
                intentWS1.putExtra("url", url);
                intentWS1.putExtra("code", "GetEmpLeaveType");
                String titleBar = "HRMS";
                String msgwaitting = "Connecting server....";
                pd = ProgressDialog.show(EmpLeaveRequest.this, titleBar, msgwaitting);
                startService(intentWS1);

                if (mCount1 != null) mCount1.cancel();
                mCount1 = new CountDownTimer(15000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (active) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                                Toast.makeText(EmpLeaveRequest.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                mCount1.start();
            }
        });
        txtLeaveType = (TextView) findViewById(R.id.txtLeaveType);
        txtLeaveType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String IPHost = getResources().getString(R.string.hostWSName);
                String Agent_ID = getResources().getString(R.string.agentid);
                String Agent_Code = getResources().getString(R.string.agentcode);
                String POST_EmpId = session.EmpId;
                String url = IPHost + "/ws/api/HRMSMobile/GetEmpLeaveType/";
                url = url + "?empid=" + POST_EmpId;

                url = url + "&agentid=" + Agent_ID;
                url = url + "&agentcode=" + Agent_Code;

                Intent intentWS1 = new Intent(EmpLeaveRequest.this, AAWebService.class);
                intentWS1.putExtra("url", url);
                intentWS1.putExtra("code", "GetEmpLeaveType");
                String titleBar = "HRMS";
                String msgwaitting = "Connecting server....";
                pd = ProgressDialog.show(EmpLeaveRequest.this, titleBar, msgwaitting);
                startService(intentWS1);

                if (mCount1 != null) mCount1.cancel();
                mCount1 = new CountDownTimer(15000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (active) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                                Toast.makeText(EmpLeaveRequest.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                mCount1.start();
            }
        });

        // Save checks the five inputs in order (leave type, start, end, period, reason) and toasts
        // on the first empty one. The check request goes out only when all five are filled.
        Button btSave = (Button) findViewById(R.id.btSave);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtLeaveType.getText().toString().equals("")) {

                    String txMSG = getResources().getString(R.string.choose_LeaveType_alert);
                    Toast.makeText(EmpLeaveRequest.this,txMSG, Toast.LENGTH_SHORT).show();

                } else if(tvDateStart.getText().toString().equals("")) {
                    String txMSG = getResources().getString(R.string.choose_DateStart_alert);
                    Toast.makeText(EmpLeaveRequest.this,txMSG, Toast.LENGTH_SHORT).show();

                }else if(tvDateEnd.getText().toString().equals("")) {
                    String txMSG = getResources().getString(R.string.choose_DateEnd_alert);
                    Toast.makeText(EmpLeaveRequest.this,txMSG, Toast.LENGTH_SHORT).show();

                }  else if(txtDdate.getText().toString().equals("")) {
                    String txMSG = getResources().getString(R.string.choose_Period_alert);
                    Toast.makeText(EmpLeaveRequest.this,txMSG, Toast.LENGTH_SHORT).show();
                }
                else if(txtReason.getText().toString().equals("")) {
                    String txMSG = getResources().getString(R.string.choose_Reason_alert);
                    Toast.makeText(EmpLeaveRequest.this,txMSG, Toast.LENGTH_SHORT).show();
                } else {

                String IPHost = getResources().getString(R.string.hostWSName);
                String Agent_ID = getResources().getString(R.string.agentid);
                String Agent_Code = getResources().getString(R.string.agentcode);

                String POST_EmpId = session.EmpId;
                // These session values are set when a row is picked in the server period list. A
                // period picked from addChooseDdateOnButton's local list sets only the text and
                // leaves them as they were, possibly null.
                String POST_vDdtime = session.vDdtime;
                String POST_vPeriod = session.vPeriod;
                String POST_vDdatimeText = session.vDdatimeText;

                // These logs pair with the GetLeaveTime logs written when a period row is picked,
                // so the stored values can be compared with what save reads.
                Log.d("GetLeaveTimePre", "GetLeaveTime="+txtDdate.getText().toString());
                Log.d("GetLeaveTimePre", "vDdtime="+POST_vDdtime);
                Log.d("GetLeaveTimePre", "vPeriod="+POST_vPeriod);
                Log.d("GetLeaveTimePre", "vDdatimeText="+POST_vDdatimeText);

                String strReason = "";
                try {
                    strReason = URLEncoder.encode(txtReason.getText().toString(), "UTF-8");
                }catch(Exception ex){};

                // The request is stored on session in both coded and display form before the check
                // is sent, so the values are in place when a True reply opens
                // EmpLeaveRequestApply.
                session.CalendarReqFrom = DateStart_str;
                session.CalendarReqTo = DateEnd_str;
                session.DdTime = POST_vDdtime;
                session.DdTime_text = POST_vDdatimeText;
                session.PeriodOfDay = POST_vPeriod;
                // id_com is fixed at "1" here and again in the url below. Both must change
                // together.
                session.id_com = "1";
                // dd_TypeLeave keeps only the four-character id. dd_TypeLeave_text keeps the whole
                // shown name.
                session.dd_TypeLeave = txtLeaveType.getText().subSequence(0, 4).toString();
                session.CalendarReqFrom_text = tvDateStart.getText().toString();
                session.CalendarReqTo_text = tvDateEnd.getText().toString();
                session.Period_text = txtDdate.getText().toString();
                session.dd_TypeLeave_text = txtLeaveType.getText().toString();
                session.Reason_text = txtReason.getText().toString();

                String url = IPHost + "/ws/api/HRMSMobile/CheckLeaveRequestBeforeSave/";
                url = url + "?empid=" + POST_EmpId;
                url = url + "&CalendarReqFrom=" + DateStart_str;
                url = url + "&CalendarReqTo=" + DateEnd_str;
                // If encoding throws, for instance when one of the session values is null, the
                // catch skips that parameter and those after it in this block. The request is
                // still sent without them.
                try {
                    url = url + "&DdTime=" + URLEncoder.encode(POST_vDdtime, "UTF-8");
                    url = url + "&DdTime_text=" + URLEncoder.encode(POST_vDdatimeText, "UTF-8");
                    url = url + "&PeriodOfDay=" + URLEncoder.encode(POST_vPeriod, "UTF-8");
                }catch(Exception ex){};
                url = url + "&id_com=" + "1";
                // The leave id is again the first four characters of the shown leave-type name,
                // matching the value stored in session.dd_TypeLeave above.
                url = url + "&dd_TypeLeave=" + txtLeaveType.getText().subSequence(0, 4).toString();
                url = url + "&GThaiVersion=" + session.GThaiVersion ;

                url = url + "&agentid=" + Agent_ID;
                url = url + "&agentcode=" + Agent_Code;
                Intent intentWS1 = new Intent(EmpLeaveRequest.this, AAWebService.class);
                intentWS1.putExtra("url", url);
                intentWS1.putExtra("code", "CheckLeaveRequestBeforeSave");
                String titleBar = "HRMS";
                String msgwaitting = "Connecting server....";
                pd = ProgressDialog.show(EmpLeaveRequest.this, titleBar, msgwaitting);
                startService(intentWS1);

                if (mCount1 != null) mCount1.cancel();
                mCount1 = new CountDownTimer(15000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        if (active) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                                Toast.makeText(EmpLeaveRequest.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                mCount1.start();
            }
        }});

    }

    /**
     * Offers periods from a fixed local list instead of the server. A single-day request gets a
     * full day and two half days, unless its leave id is one of the two listed codes; those codes
     * and multi-day requests get only the full day. Calling this method replaces the txtDdate
     * click listener set in onCreate, so the period field then stops querying the server.
     */
    public void addChooseDdateOnButton() {

        imageButtonDdate = (ImageButton) findViewById(R.id.imageButtonDdate);
        imageButtonDdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String txMsgChooseDdate = getResources().getString(R.string.choosse_Period);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(EmpLeaveRequest.this);
                builder1.setIcon(R.drawable.ic_get_app_grey600);

                builder1.setTitle(txMsgChooseDdate);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(EmpLeaveRequest.this, android.R.layout.select_dialog_item);

                try {

                    // Half-day periods only for a single-day request of other leave types
                    if (tvDateStart.getText().toString().equals(tvDateEnd.getText().toString())) {

                        // Dates are compared by their display text, so two empty dates also count
                        // as one day. A leave-type text shorter than four characters makes
                        // subSequence throw, and the empty catch then leaves the adapter with no
                        // entries.
                        if (txtLeaveType.getText().subSequence(0, 4).toString().equals("1097") || txtLeaveType.getText().subSequence(0, 4).toString().equals("1007")) {
                            arrayAdapter.add("08:10-17:00");
                        }else {
                            arrayAdapter.add("08:10-17:00");
                            arrayAdapter.add("08:10-12:00");
                            arrayAdapter.add("13:00-17:00");
                        }
                    }else{
                        arrayAdapter.add("08:10-17:00");
                    }
                } catch (Exception e) {
                }

                builder1.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The picked entry becomes the period text exactly as listed. Nothing on session
                // changes here.
                builder1.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        txtDdate.setText(strName);

                    }
                });
                builder1.show();
            }
        });
        // Same dialog as the image button above. Keep the two list contents identical.
        txtDdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String txMsgChooseDdate = getResources().getString(R.string.choosse_Period);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(EmpLeaveRequest.this);
                builder1.setIcon(R.drawable.ic_get_app_grey600);

                builder1.setTitle(txMsgChooseDdate);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(EmpLeaveRequest.this, android.R.layout.select_dialog_item);

                try {

                    if (tvDateStart.getText().toString().equals(tvDateEnd.getText().toString())) {

                        if (txtLeaveType.getText().subSequence(0, 4).toString().equals("1097") || txtLeaveType.getText().subSequence(0, 4).toString().equals("1007")) {
                            arrayAdapter.add("08:10-17:00");
                        }else {
                            arrayAdapter.add("08:10-17:00");
                            arrayAdapter.add("08:10-12:00");
                            arrayAdapter.add("13:00-17:00");
                        }
                    }else{
                        arrayAdapter.add("08:10-17:00");
                    }
                } catch (Exception e) {
                }

                builder1.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder1.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        txtDdate.setText(strName);

                    }
                });
                builder1.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_emp_leave_request, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled here, and it closes the screen. Other items
        // fall through to the superclass.
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        // Each time the screen comes to the front, a page visit is logged through MyUtilities with
        // the code IpsLog.
        String IPHost = getResources().getString(R.string.hostWSName);
        String Agent_ID = getResources().getString(R.string.agentid);
        String Agent_Code = getResources().getString(R.string.agentcode);
        String url = IPHost + "/ws/api/HRMSMobile/AppActivityLog/";
        url = url + "?PageName=EmpLeaveRequest";
        url = url + "&EmpId="+session.EmpId;
        url = url + "&Account="+session.UserAccount;
        url = url + "&agentid="+Agent_ID;
        url = url + "&agentcode="+Agent_Code;
        MyUtilities.StartWebService(EmpLeaveRequest.this,url,"IpsLog");

        // One receiver is registered under three actions. Replies that arrive while the screen is
        // paused are not delivered to it, because onPause unregisters it.
        IntentFilter myFilter1 = new IntentFilter("GetEmpLeaveType");
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, myFilter1);
        IntentFilter myFilter2 = new IntentFilter("CheckLeaveRequestBeforeSave");
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, myFilter2);
        IntentFilter myFilter3 = new IntentFilter("GetEmpLeaveTime");
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, myFilter3);

        super.onResume();
    }

    @Override
    protected void onPause() {

        // Passing the object that was registered in onResume removes all three registrations in
        // one call.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callWebServiceObj);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The last request's timer would otherwise close a dialog of this gone screen.
        if (mCount1 != null) mCount1.cancel();
        super.onDestroy();
    }

    /**
     * Any touch that reaches the activity hides the soft keyboard. When nothing has focus,
     * getCurrentFocus() returns null and the resulting exception is swallowed. Returning true
     * marks the event as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch(Exception ex){
        }
        return true;
    }

    /**
     * Handles every reply broadcast. The action names the request, and the "data" extra carries
     * the server's reply body.
     */
    private class CallWebService extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            String dataReceiveStr = arg1.getStringExtra("data");
            String returnReceiveStr = arg1.getStringExtra("return");
            // Every reply dismisses pd first. A screen made anew (the phone turned) while a request
            // waited gets its reply without having shown a dialog.
            if (pd != null) pd.dismiss();
            // The IpsLog branch does nothing beyond the dismiss above.
            if (arg1.getAction().equals("IpsLog")) {
            }else if (arg1.getAction().equals("GetEmpLeaveType")) {
                try {
                    Log.d("GetEmpLeaveType", arg1.getStringExtra("data"));
                    // The body must be a JSON array. Any parse or field error ends in the catch
                    // with an error toast, and no list is shown.
                    JSONArray jsonArray = new JSONArray(arg1.getStringExtra("data"));
                    // tempMenu and data are filled in the same order, so one list position indexes
                    // both. The list displays data, and the click handler reads tempMenu.
                    final ArrayList<MenuListItem> tempMenu = new ArrayList<MenuListItem>();
                    String[] data = new String[jsonArray.length()];

                    Integer ID_LEAVETYPE;
                    String txtLEAVETYPE = "";
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonData = jsonArray.getJSONObject(i);
                        ID_LEAVETYPE = Integer.parseInt(jsonData.getString("ID_LEAVETYPE"));
                        // The name follows session.lang: "th" or "en" picks that language, and any
                        // other value falls back to the TH name.
                        if (session.lang.equals("th")){
                            txtLEAVETYPE = jsonData.getString("LeaveTypeTH");
                        }else if(session.lang.equals("en")){
                            txtLEAVETYPE = jsonData.getString("LeaveTypeEN");
                        }else{
                            txtLEAVETYPE = jsonData.getString("LeaveTypeTH");
                        }

                        tempMenu.add(new MenuListItem(ID_LEAVETYPE,txtLEAVETYPE,txtLEAVETYPE,txtLEAVETYPE,txtLEAVETYPE));
                        data[i] = txtLEAVETYPE;
                    }

                    final ArrayAdapter adapter = new ArrayAdapter(EmpLeaveRequest.this, android.R.layout.simple_list_item_1, data);
                    final Dialog dialog = new Dialog(EmpLeaveRequest.this);
                    dialog.setTitle("Please select item:");
                    // Both list replies reuse the dialog_1 layout, with lv as the list and ib as a
                    // close button.
                    dialog.setContentView(R.layout.dialog_1);

                    ImageButton ib = (ImageButton) dialog.findViewById(R.id.ib);
                    ListView lv = (ListView) dialog.findViewById(R.id.lv);

                    lv.setAdapter(adapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        TextView et;

                        // Binds the TextView that receives the selected item
                        private AdapterView.OnItemClickListener init(TextView et) {
                            this.et = et;
                            return this;
                        }



                        @Override
                        public void onItemClick(AdapterView<?> l, View v, int position,
                                                long id) {
                            // The isShowing check ignores clicks that arrive after the dialog has
                            // closed.
                            if (dialog.isShowing()) {
                                String str = (String)l.getItemAtPosition(position);
                                MenuListItem mi = tempMenu.get(position);

                                leaveID = mi.getId();
                                et.setText(mi.getName());

                                // The period is cleared because the periods on offer depend on the
                                // leave type, so an old pick may no longer be valid.
                                txtDdate.setText("");

                                dialog.dismiss();
                            }
                        }
                    }.init(txtLeaveType));

                    // ib only closes the dialog, and nothing is picked.
                    ib.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The width becomes MATCH_PARENT by copying the window's attributes and
                    // setting them again after show().
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    dialog.show();
                    dialog.getWindow().setAttributes(lp);
                } catch (Exception e) {
                    Log.d("ReadRdaJSONFeedTask", e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "");
                    Log.d("test_recieve3", e.getMessage().toString());
                    Toast.makeText(EmpLeaveRequest.this,"Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }else if (arg1.getAction().equals("CheckLeaveRequestBeforeSave")) {

                try {
                    Log.d("CheckLeaveReqBeforeSave",arg1.getStringExtra("data"));

                    // Characters 1 to 4 of the body are compared with True. For example, the body
                    // "True" wrapped in double quotes yields True and opens the apply screen. Any
                    // other body is shown to the user as it is, and a body shorter than five
                    // characters throws into the catch.
                    String Result_str = arg1.getStringExtra("data").substring(1,5);
                    Log.d("Result_str1",Result_str);
                    if (Result_str.equals("True")){
                        Intent intent = new Intent(EmpLeaveRequest.this, EmpLeaveRequestApply.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(EmpLeaveRequest.this,arg1.getStringExtra("data"), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Log.d("ReadRdaJSONFeedTask", e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "");
                    Log.d("test_recieve3", e.getMessage().toString());
                    Toast.makeText(EmpLeaveRequest.this,"Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }else if (arg1.getAction().equals("GetEmpLeaveTime")) {
                if (pd != null) pd.dismiss();
                try {
                    Log.d("GetEmpLeaveTime",arg1.getStringExtra("data"));

                    JSONArray jsonArray = new JSONArray(arg1.getStringExtra("data"));
                    final ArrayList<MenuListItem> tempMenu = new ArrayList<MenuListItem>();
                    String[] data = new String[jsonArray.length()];

                    Integer ID;
                    String worktime = "";
                    String vDdatime = "";
                    String vPeriod = "";
                    String vDatetimeText = "";
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonData = jsonArray.getJSONObject(i);
                        // Each row's ID must parse as an integer, or the whole list fails into the
                        // catch.
                        ID = Integer.parseInt(jsonData.getString("ID"));
                        worktime = jsonData.getString("WORKTIME");
                        vDdatime = jsonData.getString("VDDATETIME");
                        vPeriod = jsonData.getString("VPERIOD");
                        vDatetimeText = jsonData.getString("VDATETIMETEXT");

                        // WORKTIME is the text shown in the list. The other three columns are
                        // carried in the item for the click handler.
                        tempMenu.add(new MenuListItem(ID,worktime,vDdatime,vPeriod,vDatetimeText));
                        data[i] = worktime;
                    }

                    final ArrayAdapter adapter = new ArrayAdapter(EmpLeaveRequest.this, android.R.layout.simple_list_item_1, data);
                    final Dialog dialog = new Dialog(EmpLeaveRequest.this);
                    dialog.setTitle("Please select time:");
                    dialog.setContentView(R.layout.dialog_1);

                    ImageButton ib = (ImageButton) dialog.findViewById(R.id.ib);
                    ListView lv = (ListView) dialog.findViewById(R.id.lv);

                    lv.setAdapter(adapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        TextView et;

                        private AdapterView.OnItemClickListener init(TextView et) {
                            this.et = et;
                            return this;
                        }


                        @Override
                        public void onItemClick(AdapterView<?> l, View v, int position,
                                                long id) {
                            if (dialog.isShowing()) {
                                String str = (String)l.getItemAtPosition(position);
                                MenuListItem mi = tempMenu.get(position);

                                // Overwrites the leaveID set by the leave-type list.
                                leaveID = mi.getId();
                                et.setText(mi.getName());
                                // These are the values that save sends as DdTime, PeriodOfDay and
                                // DdTime_text.
                                session.vDdtime = mi.getShowName1();
                                session.vPeriod = mi.getShowName2();
                                session.vDdatimeText = mi.getShowName3();

                                Log.d("GetLeaveTime", "GetLeaveTime="+et.getText());
                                Log.d("GetLeaveTime", "vDdtime="+session.vDdtime);
                                Log.d("GetLeaveTime", "vPeriod="+session.vPeriod);
                                Log.d("GetLeaveTime", "vDdatimeText="+session.vDdatimeText);

                                dialog.dismiss();
                            }
                        }
                    }.init(txtDdate));

                    ib.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    dialog.show();
                    dialog.getWindow().setAttributes(lp);

                } catch (Exception e) {
                    Log.d("ReadRdaJSONFeedTask", e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "");
                    Log.d("test_recieve3", e.getMessage().toString());
                    Toast.makeText(EmpLeaveRequest.this,"Error : " + e.getMessage() + arg1.getAction().equals("GetEmpLeaveTime"), Toast.LENGTH_LONG).show();
                }

            }
        }
    }
}
