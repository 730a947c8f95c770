/*
 * Shows the signed-in employee's dashboard: profile fields, a badge with the number of requests
 * waiting for approval, and a pie chart of one month's work, leave and lateness figures. Every
 * fetch starts the AAWebService service with a URL and a "code" extra. The inner CallWebService
 * receiver handles the replies; onResume registers it for the ALLOWED_ACTIONS broadcasts and
 * onPause unregisters it. The static session class is the shared state: loadEmpData sends four
 * requests only while session.IsDataUpdate is false, and later calls repaint from the values the
 * receiver cached there. Tapping the header title picks another month, and the reply redraws the
 * chart through addDataPie2.
 */
package activity;

import aa2.network2.hrmsmobileapp2.AppMenu;
import aa2.network2.hrmsmobileapp2.ContactSelect;
import aa2.network2.hrmsmobileapp2.EmpLeaveRequest;
import aa2.network2.hrmsmobileapp2.LoginActivity;
import aa2.network2.hrmsmobileapp2.R;
import aa2.network2.hrmsmobileapp2.session;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rackspira.kristiawan.rackmonthpicker.RackMonthPicker;
import com.rackspira.kristiawan.rackmonthpicker.listener.DateMonthDialogListener;
import com.rackspira.kristiawan.rackmonthpicker.listener.OnCancelMonthDialogListener;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply is routed by its action, so each request's "code" extra, the matching ALLOWED_ACTIONS
 * entry and the branch in CallWebService.onReceive must use the same string.
 */
public class DashboardFragment extends Fragment {

    Button btViewCalendar, btMyRequest, btReqTimeOff, btAppTimeOff;
    private TextView tv;
    TextView txtAppCount, txtViewEmpID, txtViewEmpName, txtViewEmpPosition, txtViewDepartment, txtViewCompany, txtLeaveType, txtHeaderTitle, txtLastUpdate;
    ImageView imgViewEmp;
    /**
     * PD0 covers the version check, PD the employee-info request and PDChart the leave-summary
     * request. Each closes when its reply arrives or when its one-second CountDownTimer finishes,
     * whichever comes first.
     */
    ProgressDialog PD0, PD, PDChart;
    /**
     * Holds the achartengine view that openChart last placed in chartContainer.
     */
    private View mChart;
   /**
    * Chaneltype_str and ChanelId hold the text and the list index of the last row tapped in the
    * chart detail dialog.
    */
   String Chaneltype_str = "";
    private String ChanelId;
    /**
     * onPause unregisters whatever instance this field holds, so it must point at the receiver
     * that onResume registered.
     */
    CallWebService callWebServiceObj;

    /**
     * These are the only actions added to the IntentFilter in onResume, so a broadcast with any
     * other action never reaches CallWebService.
     */
    public static final String[] ALLOWED_ACTIONS = {
            "GetEmployeeInfoWithImageByAccountName",
            "GetEmployeeLeaveSummary",
            "GetSummaryAllRequestForApprove",
            "GetHrmsMobileVersion",
            "IpsLog"

    };

    SharedPreferences sp;
    /**
     * Filled from the employee-info reply. empid_str starts as a copy of session.EmpId taken when
     * the fragment object is constructed.
     */
    String employeeID = "", empid_str = session.EmpId, name_str = "",
            position_str = "", department_str = "", company_str = "", img_str = "", phone_str = "";
    /**
     * Target layout for the chart view built by openChart; it is emptied before each new chart is
     * added.
     */
    LinearLayout chartContainer;
    /**
     * The id that onCreateDialog answers with the month-only date picker.
     */
    static final int DATE_DIALOG_ID = 1;
    public PieChart PChart;
    /**
     * Taken once when the fragment is constructed and never refreshed, so the "today" that
     * loadEmpData and updateDate read stays fixed for the life of this fragment.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * In these fields month is 1-based (January = 1), unlike Calendar.MONTH. lastdays holds a
     * day-of-month count.
     */
    int Day = 1, year = 0, lastdays = 1, month = 0;
    /**
     * Holds only the most recently started timer; every new timer overwrites the reference, and
     * earlier ones keep running.
     */
    CountDownTimer mCount1;
    /**
     * Checked by every timer callback before it dismisses a progress dialog.
     */
    static boolean active = true;

    /**
     * mMonth is 0-based, like Calendar.MONTH and DatePicker. onCreate overwrites mYear and mMonth,
     * and mDay keeps its start value until the date picker sets it.
     */
    private int mYear = 2016, mMonth = 5, mDay = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Works out the default chart period before any view exists. loadEmpData later recomputes
        // the same period for its request.
        super.onCreate(savedInstanceState);

        // Starts crash reporting against the host activity. getActivity() is non-null here because
        // onCreate runs after the fragment is attached.
        Fabric.with(getActivity(), new Crashlytics());


        final Calendar c = Calendar.getInstance();
        // mYear and mMonth seed the date picker, and mMonth is the 0-based value that the
        // month-picker callback compares against.
        mYear = c.get(Calendar.YEAR);
        session.Year_str = String.valueOf(mYear);
        mMonth = c.get(Calendar.MONTH);
        // This 0-based value is only provisional. It is overwritten a few lines below with the
        // 1-based month.
        session.ChartMonth = mMonth;
        Calendar cal = Calendar.getInstance();
        Day = cal.get(Calendar.DAY_OF_MONTH);
        year = cal.get(Calendar.YEAR);
        // Converted to 1-based so that it matches the month switch used for titles (1 = January).
        month = cal.get(Calendar.MONTH) + 1;
        // During the first five days of a month the chart opens on the previous month. On day 3 of
        // month 3, month is 3, so Month_int and ChartMonth become 2. From day 6 on they stay at 3.
        if (Day < 6) {
            session.Month_int = month - 1;
            session.ChartMonth = month - 1;
        } else {
            session.Month_int = month;
            session.ChartMonth = month;
        }
        // Stores today's day of the month. The month-picker and updateDate branches later
        // overwrite it with a month length.
        lastdays = cal.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops delivery while the fragment is not in front, so no reply writes to its views or
        // shows toasts while it is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callWebServiceObj);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host name and agent credentials come from string resources and are appended to every
        // request URL in this class.
        final String host_str = getResources().getString(R.string.hostWSName),
                agentId_str = getResources().getString(R.string.agentid),
                agentCode_str = getResources().getString(R.string.agentcode);

        //--***1) Send AppActivityLog
        String sUrl3 = "";
        // Records the dashboard visit. Query values are concatenated as they are, so session.EmpId
        // and session.UserAccount go into the URL unchanged.
        sUrl3 = host_str + "/ws/api/HRMSMobile/AppActivityLog/";
        sUrl3 += "?PageName=MainMenu";
        sUrl3 += "&EmpId=" + session.EmpId;
        sUrl3 += "&Account=" + session.UserAccount;
        sUrl3 += "&agentid=" + agentId_str;
        sUrl3 += "&agentcode=" + agentCode_str;

        // The service receives the URL and a code. The reply comes back as an "IpsLog" broadcast,
        // which the receiver accepts and ignores.
        Intent service3 = new Intent(getActivity(), AAWebService.class);
        service3.putExtra("url", sUrl3);
        service3.putExtra("code", "IpsLog");
        getActivity().startService(service3);
        //--***2) Load DashBoard data
        IntentFilter filter = new IntentFilter();
        // Each allowed action goes into the filter, so one receiver instance handles all five
        // reply types.
        for (String action : ALLOWED_ACTIONS) {
            filter.addAction(action);
        }

        // A new receiver is created on every resume, and this same field is what onPause
        // unregisters. Pause and resume therefore always deal with one matching instance.
        callWebServiceObj = new CallWebService();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callWebServiceObj, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // Binds the views, starts or repaints the data, sets the last-update label and the event
        // banner, and wires the shortcut tiles.
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        //initialize
        callWebServiceObj = new CallWebService();
        // Subscribes the device to the "HRMSMOBILE" messaging topic. This runs each time the view
        // is created, and repeating the subscription only restates it.
        FirebaseMessaging.getInstance().subscribeToTopic("HRMSMOBILE");
        imgViewEmp = (ImageView) rootView.findViewById(R.id.imageViewEmp);
        txtViewEmpID = (TextView) rootView.findViewById(R.id.textViewEmpID);
        txtViewEmpName = (TextView) rootView.findViewById(R.id.textViewEmpName);
        txtViewEmpPosition = (TextView) rootView.findViewById(R.id.textViewEmpPosition);
        txtViewDepartment = (TextView) rootView.findViewById(R.id.textViewDepartment);
        txtViewCompany = (TextView) rootView.findViewById(R.id.textViewCompany);
        txtHeaderTitle = (TextView) rootView.findViewById(R.id.tvHeadTitle);
        PChart = (PieChart) rootView.findViewById(R.id.chartPie1);
        txtAppCount = (TextView) rootView.findViewById(R.id.txtAppCount);
        chartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout02);
        employeeID = session.EmpId;//from login pass to fragment

        // Must run after the views above are bound, because the cached branch of loadEmpData
        // writes into them directly.
        loadEmpData(employeeID);//retrieve empdata


        //Last updte date

        txtLastUpdate = (TextView) rootView.findViewById(R.id.tvLastUpdate);

        // The label shows today's date with the latest of the fixed slots 00:00, 08:00, 12:00 and
        // 18:00 that the clock has passed. At 14:30 the time is after 08:00 and 12:00 but not
        // after 18:00, so the label ends " 12:00]". The times carry no date part, so they compare
        // by time of day only.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try {
            Date time1 = format.parse("08:00");
            Date time2 = format.parse("12:00");
            Date time3 = format.parse("18:00");
            Date time4 = format.parse("00:00");

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date date = new Date();
            Log.d("Starttime", dateFormat.format(date).toString());

            // Formatting the current time as HH:mm and parsing it back removes the date. This puts
            // now on the same base day as time1 to time4, so after() compares clock times.
            Date now = format.parse(format.format(new Date()));//current time
            Date startTime = time1;//start time
            Date endTime = time4;
            // after() is strict. At exactly 08:00 this test fails and the 00:00 slot is shown; at
            // exactly 12:00 the 08:00 slot stays.
            if (now.after(startTime)) {
                txtLastUpdate.setText(dateFormat.format(date).toString() + " 08:00]");
                if (now.after(time2)) {
                    txtLastUpdate.setText(dateFormat.format(date).toString() + " 12:00]");
                    if (now.after(time3)) {
                        txtLastUpdate.setText(dateFormat.format(date).toString() + " 18:00]");

                    } else {
                        txtLastUpdate.setText(dateFormat.format(date).toString() + " 12:00]");
                    }
                } else {
                    txtLastUpdate.setText(dateFormat.format(date).toString() + " 08:00]");
                }
            } else {
                txtLastUpdate.setText(dateFormat.format(date).toString() + " 00:00]");
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Decides whether the event banner is visible from the StartTime and EndTime resources,
        // which must be in yyyy-MM-dd form. If either fails to parse, the ParseException is logged
        // and the banner keeps the visibility set in the layout.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date1 = sdf.parse(getResources().getString(R.string.StartTime));
            Date date2 = sdf.parse(getResources().getString(R.string.EndTime));
            // Format and parse cut today back to midnight, the same time of day as the parsed
            // resource dates. When EndTime is today, date3 equals date2, after() is false and the
            // banner still shows.
            Date date3 = sdf.parse(sdf.format(new Date()));
            Log.i("current:", date3.toString());
            Log.i("start:", date1.toString());
            Log.i("End:", date2.toString());

            // The event banner shows from StartTime up to and including EndTime.
            if (!date3.before(date1)) {

                if (date3.after(date2)) {

                    LinearLayout linearLayoutEvent = (LinearLayout) rootView.findViewById(R.id.LinearLayout012);
                    // INVISIBLE hides the banner but keeps its space in the layout. GONE would let
                    // the views below move up.
                    linearLayoutEvent.setVisibility(View.INVISIBLE);


                } else {
                    //Event
                    tv = (TextView) rootView.findViewById(R.id.txtEvent); // id of your textview

                    // Selecting the text view starts its marquee scroll, provided the layout gives
                    // it marquee ellipsizing.
                    tv.setSelected(true);
                    LinearLayout linearLayoutEvent = (LinearLayout) rootView.findViewById(R.id.LinearLayout012);
                    linearLayoutEvent.setVisibility(View.VISIBLE);
                    // Tapping the visible banner opens ContactSelect. The hidden branches set no
                    // click listener.
                    linearLayoutEvent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i0 = new Intent(getActivity(), ContactSelect.class);
                            startActivity(i0);
                        }
                    });
                }


            } else {
                LinearLayout linearLayoutEvent = (LinearLayout) rootView.findViewById(R.id.LinearLayout012);
                linearLayoutEvent.setVisibility(View.INVISIBLE);

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Shortcut tiles. Each starts an activity and passes no data, except the two MainActivity
        // tiles, which pass a "position" extra.
        LinearLayout LinearLayout_App = (LinearLayout) rootView.findViewById(R.id.LinearLayoutApp);
        LinearLayout_App.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i0 = new Intent(getActivity(), AppMenu.class);
                startActivity(i0);
            }
        });
        LinearLayout LinearLayout_ReqTimeOff = (LinearLayout) rootView.findViewById(R.id.LinearLayoutReqTimeOff);
        LinearLayout_ReqTimeOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i0 = new Intent(getActivity(), EmpLeaveRequest.class);
                startActivity(i0);
            }
        });
        LinearLayout LinearLayout_MyRequest = (LinearLayout) rootView.findViewById(R.id.LinearLayoutMyRequest);
        LinearLayout_MyRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "position" extra is a String, not an int ("8" here, "6" for the calendar
                // tile). Whoever reads it must use getStringExtra.
                Intent i0 = new Intent(getActivity(), MainActivity.class);
                i0.putExtra("position", "8");
                startActivity(i0);
            }
        });
        LinearLayout LinearLayout_ViewCalendar = (LinearLayout) rootView.findViewById(R.id.LinearLayoutViewCalendar);
        LinearLayout_ViewCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i0 = new Intent(getActivity(), MainActivity.class);
                i0.putExtra("position", "6");
                startActivity(i0);
            }
        });

        // Opens an English month picker. Confirming it requests the leave summary for the chosen
        // month and year, and the reply redraws the chart and the header.
        txtHeaderTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RackMonthPicker(getActivity())
                        .setLocale(Locale.ENGLISH)
                        .setPositiveButton(new DateMonthDialogListener() {
                            @Override
                            public void onDateMonth(int month, int startDate, int endDate, int year, String monthLabel) {
                                // The picked year goes into session.Year_str at once. The title
                                // that addDataPie2 writes uses it, together with the ChartMonth
                                // stored below.
                                session.Year_str = String.valueOf(year);
                                String empid_str = session.EmpId;
                                // intMonth is built from the fragment's mMonth, set in onCreate or
                                // by the date picker. It is not the picked month, and the
                                // comparison below treats the picked month as 1-based against it.
                                Integer intMonth = mMonth + 1;
                                String month_str = "", year_str = Integer.toString(year);
                                final String lang_str = getResources().getString(R.string.lang),
                                        host_str = getResources().getString(R.string.hostWSName),
                                        agentId_str = getResources().getString(R.string.agentid),
                                        agentCode_str = getResources().getString(R.string.agentcode);

                                Intent service = new Intent(getActivity(), AAWebService.class);
                                String lastday = "";
                                String begin_date = "", end_date = "";
                                String sUrl = "";
                                // This local mDay hides the field of the same name. It is today's
                                // day from the fragment-level calendar.
                                Integer mDay = calendar.get(Calendar.DAY_OF_MONTH);
                                // The "00" pattern pads to two digits, so month 4 becomes "04" and
                                // day 7 becomes "07". The dates below therefore always have eight
                                // characters.
                                DecimalFormat formatter = new DecimalFormat("00");
                                // For the month that mMonth points to, in this year, the range ends
                                // today. Any other month ends on its last day.
                                if (month == intMonth && year == calendar.get(Calendar.YEAR)) {
                                    month = intMonth;
                                    mYear = year;
                                    month_str = formatter.format(intMonth);
                                    lastday = formatter.format(mDay);
                                } else {

                                    mYear = year;

                                    // GregorianCalendar counts months from 0, so a 1-based month
                                    // with day 0 rolls back to the last day of that month. Month 2
                                    // in a non-leap year gives day 28, which is read back from
                                    // characters 8 to 10 of the yyyy-MM-dd text.
                                    GregorianCalendar gregory = new GregorianCalendar(year, month, 0);
                                    Date date = gregory.getTime();
                                    DateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                                    lastdays = Integer.parseInt(formatDate.format(date).substring(8, 10));
                                    Log.d("lastday2", formatDate.format(date).substring(8, 10));
                                    month_str = formatter.format(month);
                                    lastday = formatter.format(lastdays);
                                }

                                // Both dates are yyyyMMdd. For month 2 with a last day of 28 the
                                // range is YYYY0201 to YYYY0228.
                                begin_date = year_str + month_str + "01";
                                end_date = year_str + month_str + lastday;
                                // Records the period being requested. The reply handler reads
                                // ChartMonth and ChartYear for its half-day rule, and addDataPie2
                                // reads ChartMonth for the title.
                                session.ChartMonth = month;
                                session.ChartYear = year;
                                Log.d(" session.ChartMonth", session.ChartMonth.toString());
                                sUrl = host_str + "/ws/api/HRMSData/GetEmployeeLeaveSummary/";
                                sUrl += "?empid=" + empid_str;
                                sUrl += "&DateStart=" + begin_date;
                                sUrl += "&DateStop=" + end_date;
                                sUrl += "&agentid=" + agentId_str;
                                sUrl += "&agentcode=" + agentCode_str;

                                service.putExtra("url", sUrl);
                                service.putExtra("code", "GetEmployeeLeaveSummary");
                                // The reply arrives as a "GetEmployeeLeaveSummary" broadcast. That
                                // branch parses it, caches it in session and redraws the chart.
                                getActivity().startService(service);
                            }
                        })
                        .setNegativeButton(new OnCancelMonthDialogListener() {
                            @Override
                            public void onCancel(AlertDialog dialog) {
                                // Cancelling only closes the picker. No request is sent, and
                                // session keeps its earlier period.
                                dialog.cancel();
                            }
                        })

                        .show();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * On the first call in a session, sends the version, employee-info, leave-summary and
     * approval-count requests and sets session.IsDataUpdate. Later calls send nothing and repaint
     * the views from values the receiver stored in session. Each request sits in its own try, so
     * one failure does not stop the others.
     */
    public void loadEmpData(String employeeID) {

        // Once the flag below is true, recreating this view (for example after coming back from
        // another screen) takes the cached branch and sends no requests.
        if (!session.IsDataUpdate) {
            // The "service" resource becomes the service parameter of the employee-info URL.
            String service_str = getResources().getString(R.string.service);
            Intent serviceGetMobileVersion = null;
            final String host_str = getResources().getString(R.string.hostWSName),
                    agentId_str = getResources().getString(R.string.agentid),
                    agentCode_str = getResources().getString(R.string.agentcode);
            try {
                String sUrl1 = "";
                sUrl1 = host_str + "/ws/api/HRMSMobile/GetAppMobileVersionFromServer/";
                sUrl1 += "?AppName=hrmsmobile";
                sUrl1 += "&agentid=" + agentId_str;
                sUrl1 += "&agentcode=" + agentCode_str;
                serviceGetMobileVersion = new Intent(getActivity(), AAWebService.class);
                serviceGetMobileVersion.putExtra("url", sUrl1);
                serviceGetMobileVersion.putExtra("code", "GetHrmsMobileVersion");
                // The dialog is shown before the service starts. The version reply closes it, and
                // so does the one-second timer below if no reply has come by then.
                PD0 = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
                getActivity().startService(serviceGetMobileVersion);

                // With a total and an interval both of 1000 ms, onFinish runs once after one
                // second. onTick is left empty.
                mCount1 = new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        // The null and isShowing checks let the timer run harmlessly when the
                        // reply has already closed the dialog.
                        if (active && PD0 != null)
                            if (PD0.isShowing())
                                PD0.dismiss();

                    }
                }.start();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Error00 loadEmpData : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            try {
                Intent serviceGetEmpInfo = new Intent(getActivity(), AAWebService.class);
                String sUrl2 = "";
                // With no stored account, the saved credentials are cleared and the login screen
                // opens with Id 1. Control does not return here, so the requests below are still
                // sent with the empty account.
                if (session.UserAccount.equals("")) {
                    session.EmpId = "";
                    session.UserAccount = "";

                    // The "UserInfo" preferences hold the saved Username and Password. commit()
                    // writes them synchronously, so they are blank before the login screen starts.
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.commit();

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("Id", 1);
                    startActivity(intent);

                }
                sUrl2 = host_str + "/ws/api/HRMSMobile/GetEmployeeInfoWithImageByAccountName/";
                sUrl2 += "?parameter=" + session.UserAccount;
                sUrl2 += "&service=" + service_str;
                sUrl2 += "&agentid=" + agentId_str;
                sUrl2 += "&agentcode=" + agentCode_str;
                serviceGetEmpInfo.putExtra("url", sUrl2);
                serviceGetEmpInfo.putExtra("code", "GetEmployeeInfoWithImageByAccountName");
                // The employee-info reply closes PD, as does the one-second timer. In fact every
                // reply closes PD, whatever its action.
                PD = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");

                mCount1 = new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        if (active && PD != null)
                            if (PD.isShowing())
                                PD.dismiss();

                    }
                }.start();

                // The service starts after its dialog and timer are set up. The reply is handled
                // in the "GetEmployeeInfoWithImageByAccountName" branch.
                getActivity().startService(serviceGetEmpInfo);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Error23 loadEmpData : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            try {
                Intent serviceGetLeaveSummary = new Intent(getActivity(), AAWebService.class);
                String sUrl3 = "", month_str = "", lastday = "";
                // year and month are the fragment fields. They are overwritten here with today's
                // values from the fixed calendar, with month 1-based.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                Integer mDay = calendar.get(Calendar.DAY_OF_MONTH);
                DecimalFormat formatter = new DecimalFormat("00");
                Log.d("mDay", mDay.toString());
                // Before day 6 the request covers the whole previous month. On day 3 of month 3,
                // month becomes 2, cal moves into February, and lastdays becomes 28 or 29, giving
                // YYYY0201 to YYYY0228 or YYYY0229.
                if (mDay < 6) {

                    Calendar cal = Calendar.getInstance();
                    // Moving back one month also moves back the year when needed, so the month
                    // length read below is the previous month's length.
                    cal.add(Calendar.MONTH, -1);
                    cal.set(Calendar.DAY_OF_MONTH, 1);

                    // January has no month 0, so the request moves to month 12 of the previous
                    // year. 13 - 1 gives 12 and year goes down by one, and cal has already rolled
                    // to December, so lastdays is 31.
                    if (month == 1) {
                        month = 12 + 1;
                        month = month - 1;
                        year = year - 1;
                    } else {
                        month = month - 1;
                    }

                    // getActualMaximum gives the real length of cal's month and follows leap years
                    // for February.
                    lastdays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    Log.d("lastday", formatter.format(lastdays));


                    month_str = formatter.format(month);
                    lastday = formatter.format(lastdays);

                } else {

                    // From day 6 on, the range runs from the 1st of this month to today. On day 17
                    // of month 5 that is YYYY0501 to YYYY0517.
                    month_str = formatter.format(month);
                    lastday = formatter.format(mDay);
                    Log.d("lastday>5", lastday);
                }

                String begin_date = "", end_date = "";
                // year is an int and is concatenated as decimal digits. month_str and lastday are
                // already two digits, so each date has eight characters.
                begin_date = year + month_str + "01";
                end_date = year + month_str + lastday;
                // ChartMonth and ChartYear record the requested period. The reply uses them for
                // its half-day rule, and addDataPie2 uses ChartMonth for the title.
                session.ChartMonth = month;
                Log.d("ChartMonth", session.ChartMonth.toString());
                session.ChartYear = year;
                sUrl3 = host_str + "/ws/api/HRMSdata/GetEmployeeLeaveSummary/";
                sUrl3 += "?empid=" + employeeID;
                sUrl3 += "&DateStart=" + begin_date;
                sUrl3 += "&DateStop=" + end_date;
                sUrl3 += "&agentid=" + agentId_str;
                sUrl3 += "&agentcode=" + agentCode_str;
                serviceGetLeaveSummary.putExtra("url", sUrl3);
                serviceGetLeaveSummary.putExtra("code", "GetEmployeeLeaveSummary");
                // The summary reply closes PDChart, and so does the one-second timer below if the
                // reply is slower.
                PDChart = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
                mCount1 = new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        if (active && PDChart != null)
                            if (PDChart.isShowing())
                                PDChart.dismiss();

                    }
                }.start();
                getActivity().startService(serviceGetLeaveSummary);
            } catch (Exception e) {
                // If building or starting this request throws, the saved credentials are cleared
                // and the login screen opens, the same way the next catch handles it.
                Toast.makeText(getActivity(), "Error21 loadEmpData : " + e.getMessage(), Toast.LENGTH_LONG).show();
                SharedPreferences sharedPref = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("Username", "");
                editor.putString("Password", "");
                editor.commit();

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("Id", 1);
                startActivity(intent);
            }
            try {
                Intent servcieGetAllRequest = new Intent(getActivity(), AAWebService.class);
                String sUrl4 = "";
                sUrl4 = host_str + "/ws/api/HRMSmobile/GetSummaryAllRequestForApprove/";
                // AppId is the employee id. Year is the year computed above, so during the first
                // five days of January the count is asked for the previous year.
                sUrl4 += "?AppId=" + employeeID;
                sUrl4 += "&Year=" + year;
                sUrl4 += "&agentid=" + agentId_str;
                sUrl4 += "&agentcode=" + agentCode_str;
                servcieGetAllRequest.putExtra("url", sUrl4);
                servcieGetAllRequest.putExtra("code", "GetSummaryAllRequestForApprove");
                // No progress dialog goes with this request. Its reply only updates the approval
                // badge.
                getActivity().startService(servcieGetAllRequest);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Error22 loadEmpData : " + e.getMessage(), Toast.LENGTH_LONG).show();
                SharedPreferences sharedPref = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("Username", "");
                editor.putString("Password", "");
                editor.commit();

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("Id", 1);
                startActivity(intent);
            }
            // The flag is set even when some requests failed, because every catch above lets
            // execution reach this line. Later calls therefore repaint from whatever session
            // holds.
            session.IsDataUpdate = true;
        } else {
            // The receiver stores the count padded with one space on each side (" 0 "). Both the
            // padded and the bare zero hide the badge.
            if (session.AllReq_Count.equals(" 0 ") || session.AllReq_Count.equals("0")) {
                txtAppCount.setVisibility(View.INVISIBLE);
            } else {
                txtAppCount.setVisibility(View.VISIBLE);
                txtAppCount.setText(session.AllReq_Count);
            }

            empid_str = session.EmpId;
            name_str = session.EmpName;//FNAME+" "+LNAME;
            position_str = session.EmpPositon;
            department_str = session.EmpDepartment;
            String company = session.EmpCompany;

            // The photo is the bitmap cached by the employee-info branch. That branch stores one
            // only when the reply's image text is not "null".
            imgViewEmp.setImageBitmap(session.EmpPhoto);
            txtViewEmpID.setText(empid_str);
            txtViewEmpName.setText(name_str);
            txtViewEmpPosition.setText(position_str);
            txtViewDepartment.setText(department_str);
            txtViewCompany.setText(company);

            // Logs each cached label/value pair. The loop is bounded by ChartValue, so ChartCode
            // must be at least as long.
            for (int i = 0; i < session.ChartValue.length; i++) {
                Log.d("Code", "[" + i + "]=" + session.ChartCode[i]);
                Log.d("Value", "[" + i + "]=" + session.ChartValue[i]);
            }
            // Redraws the chart from the cached arrays. addDataPie2 also writes the header title
            // from session.ChartMonth and session.Year_str.
            addDataPie2(PChart, session.ChartValue, session.ChartCode);
        }
    }

    private void openChart(double[] value, final int[] color, String[] Code) {
        // Builds an achartengine pie chart from parallel arrays and puts it in chartContainer,
        // replacing whatever was there. Code and color must each hold at least value.length items,
        // because both are indexed by the value loop.
        String Month_str = "";

        // The inputs are copied into local arrays, so the chart does not share the caller's
        // arrays.
        String[] code = new String[Code.length];
        System.arraycopy(Code, 0, code, 0, Code.length);

        double[] values = new double[value.length];
        System.arraycopy(value, 0, values, 0, value.length);

        final int[] colors = new int[color.length];
        System.arraycopy(color, 0, colors, 0, color.length);

        // The series name is fixed text. The title the user sees is the one set on the renderer
        // below.
        CategorySeries distributionSeries = new CategorySeries(" work june ,2015");

        for (int i = 0; i < values.length; i++) {
            distributionSeries.add(code[i], values[i]);
        }

        DefaultRenderer defaultRenderer = new DefaultRenderer();

        // Each slice gets a renderer with a gradient from its own color down to black. Slices take
        // colors in the same order as the values.
        for (int i = 0; i < values.length; i++) {
            SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
            seriesRenderer.setGradientEnabled(true);
            seriesRenderer.setGradientStart(100, colors[i]);
            seriesRenderer.setGradientStop(10, Color.BLACK);
            seriesRenderer.setColor(colors[i]);
            seriesRenderer.setDisplayChartValues(true);
            // The background is set on each pass of the loop, always to the same dark gray.
            defaultRenderer.setBackgroundColor(getResources().getColor(R.color.DKGRAY));
            defaultRenderer.setApplyBackgroundColor(true);
            defaultRenderer.addSeriesRenderer(seriesRenderer);
        }

        //--@ChartMonth
        switch (session.ChartMonth) {
            case 1:
                Month_str = getResources().getString(R.string.January);
                break;
            case 2:
                Month_str = getResources().getString(R.string.Febuary);
                break;
            case 3:
                Month_str = getResources().getString(R.string.March);
                break;
            case 4:
                Month_str = getResources().getString(R.string.April);
                break;
            case 5:
                Month_str = getResources().getString(R.string.May);
                break;
            case 6:
                Month_str = getResources().getString(R.string.June);
                break;
            case 7:
                Month_str = getResources().getString(R.string.July);
                break;
            case 8:
                Month_str = getResources().getString(R.string.August);
                break;
            case 9:
                Month_str = getResources().getString(R.string.September);
                break;
            case 10:
                Month_str = getResources().getString(R.string.October);
                break;
            case 11:
                Month_str = getResources().getString(R.string.November);
                break;
            case 12:
                Month_str = getResources().getString(R.string.December);
                break;
        }

        defaultRenderer.setChartTitle(getResources().getString(R.string.MonthlyStat_Str) + " " + Month_str + " " + session.Year_str);
        defaultRenderer.setChartTitleTextSize(20);
        defaultRenderer.setZoomButtonsVisible(false);
        defaultRenderer.setDisplayValues(false);
        defaultRenderer.setLabelsTextSize(15);
        defaultRenderer.setShowLegend(false);
        defaultRenderer.setPanEnabled(true);
        defaultRenderer.setClickEnabled(true);

        // The container is emptied first, so calling this again replaces the chart rather than
        // adding a second one.
        chartContainer.removeAllViews();
        // The pie view is built with the activity's base context.
        mChart = ChartFactory.getPieChartView(getActivity().getBaseContext(), distributionSeries, defaultRenderer);
        chartContainer.addView(mChart);
    }

    /**
     * Returns the month-only date picker for DATE_DIALOG_ID and null for any other id.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return customDatePicker();
        }
        return null;
    }

    /**
     * Stores the picked date, with a 0-based month as DatePicker gives it, then asks for that
     * month's leave summary through updateDate.
     */
    DatePickerDialog.OnDateSetListener mDateSetListner = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDate();
        }
    };

    /**
     * Requests the leave summary for the month chosen in the date picker. It uses the same URL
     * form and session fields as the header month picker.
     */
    protected void updateDate() {
        String month_str = "";
        // intMonth is the 1-based form of the picked month. Picking index 3 gives 4, which becomes
        // "04" below.
        Integer intMonth = mMonth + 1;
        if (intMonth < 10)
            month_str = "0" + intMonth.toString();
        else
            month_str = Integer.toString(intMonth);

        final String[] arrMonth = new String[]{
                "January", "Febuary", "March", "April", "May", "June",
                "July", "August", "September", "October", "November", "December"
        };
        // Index intMonth - 1 maps the 1-based month back to the 0-based array position.
        String monthName_str = arrMonth[intMonth - 1];
        String year_str = Integer.toString(mYear), empid_str = session.EmpId;
        final String lang_str = getResources().getString(R.string.lang),
                host_str = getResources().getString(R.string.hostWSName),
                agentId_str = getResources().getString(R.string.agentid),
                agentCode_str = getResources().getString(R.string.agentcode);


        Intent service = new Intent(getActivity(), AAWebService.class);
        String Day = "";
        String begin_date = "", end_date = "";
        String sUrl = "";
        // month is set to the current 1-based month from the fixed calendar, to be compared with
        // the picked one. The year is not part of the comparison.
        month = calendar.get(Calendar.MONTH) + 1;
        Integer mDay = calendar.get(Calendar.DAY_OF_MONTH);
        DecimalFormat formatter = new DecimalFormat("00");
        // When the picked month equals the current month, the range ends today. Otherwise it ends
        // on the picked month's last day: picking month 4 while in month 6 gives
        // GregorianCalendar(year, 4, 0), the last day of April, and so YYYY0401 to YYYY0430.
        if (month == intMonth) {
            month = intMonth;
            year = mYear;
            month_str = formatter.format(intMonth);
            Day = formatter.format(mDay);


        } else {
            year = mYear;
            month = intMonth;
            GregorianCalendar gregory = new GregorianCalendar(year, month, 0);
            Date date = gregory.getTime();
            DateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
            lastdays = Integer.parseInt(formatDate.format(date).substring(8, 10));
            Log.d("lastday2", formatDate.format(date).substring(8, 10));
            month_str = formatter.format(month);
            Day = formatter.format(lastdays);

        }

        // year_str comes from the picked mYear, so the dates carry the picked year even when month
        // matched the current month.
        begin_date = year_str + month_str + "01";
        end_date = year_str + month_str + Day;

        // ChartMonth and ChartYear carry the picked period into the reply handler and the title.
        session.ChartMonth = month;
        session.ChartYear = year;
        Log.d(" session.ChartMonth", session.ChartMonth.toString());

        sUrl = host_str + "/ws/api/HRMSData/GetEmployeeLeaveSummary/";
        sUrl += "?empid=" + empid_str;
        sUrl += "&DateStart=" + begin_date;
        sUrl += "&DateStop=" + end_date;
        sUrl += "&agentid=" + agentId_str;
        sUrl += "&agentcode=" + agentCode_str;
        service.putExtra("url", sUrl);
        service.putExtra("code", "GetEmployeeLeaveSummary");
        getActivity().startService(service);

        callWebServiceObj = new CallWebService();
    }

    //-- Call WebService
    private class CallWebService extends BroadcastReceiver {
        /**
         * Handles every allowed reply on the main thread, where LocalBroadcastManager delivers
         * them. It picks the branch by the intent's action and reads the JSON text from the "data"
         * extra.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // PD is closed on every reply, whatever its action. The empty catch covers the
                // case where PD was never created.
                PD.dismiss();
            } catch (Exception e) {

            }

            // The employee-info reply is a JSON array, and only its first object is read. A
            // missing key makes getString throw, and the catch below then shows a toast.
            if (intent.getAction().equals("GetEmployeeInfoWithImageByAccountName")) {
                try {
                    Log.d("GetEmployeeInfo", intent.getStringExtra("data"));
                    JSONArray json = new JSONArray(intent.getStringExtra("data"));
                    JSONObject object = json.getJSONObject(0);

                    // The values go into both the fields and session, so the cached branch of
                    // loadEmpData can repaint the views later without a request.
                    empid_str = object.getString("EmpId");
                    name_str = object.getString("FNameT") + " " + object.getString("LNameT");
                    position_str = object.getString("Position");
                    department_str = object.getString("Department");
                    img_str = object.getString("PersonImageSS");
                    company_str = object.getString("Company_NameT");
                    phone_str = object.getString("Phone");
                    session.QrCode = object.getString("QRCODE");
                    session.EmpLastRegister = object.getString("LastMobileRegister");
                    session.EmpName = name_str;
                    session.EmpPositon = position_str;
                    session.EmpPhone = phone_str;
                    session.EmpDepartment = department_str;
                    session.EmpCompany = company_str;

                    // PersonImageSS is Base64 text. Decoding happens before the "null" check, and
                    // when the text is "null" the bitmap is ignored and the photo cached earlier
                    // in session is kept.
                    byte[] decodedString = Base64.decode(img_str, Base64.DEFAULT);
                    Bitmap bitmap1 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    // The image view is looked up through the activity rather than through the
                    // field bound in onCreateView.
                    ImageView bitmap = (ImageView) getActivity().findViewById(R.id.imageViewEmp);
                    if (!img_str.equals("null")) {
                        bitmap.setImageBitmap(bitmap1);
                        session.EmpPhoto = bitmap1;
                    }

                    txtViewEmpID.setText(empid_str);
                    txtViewEmpName.setText(name_str);
                    txtViewEmpPosition.setText(position_str);
                    txtViewDepartment.setText(department_str);
                    txtViewCompany.setText(company_str);

                } catch (Exception e) {
                    // Any parse or decode failure ends here. Fields and session values set before
                    // the failing key keep their new values.
                    final String TAG = "ReadRdaJSONFeedTask";
                    Log.d(TAG, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "");
                    Toast.makeText(getActivity(), "Error21 : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().equals("GetEmployeeLeaveSummary")) {
                //--Close MyProcessDialog
                try {
                    // Closes the chart dialog before parsing. The empty catch covers a PDChart
                    // that was never shown.
                    PDChart.dismiss();
                } catch (Exception e) {

                }
                try {

                    try {
                        // The summary is the first object of a JSON array. getDouble throws for a
                        // missing or non-numeric key, and that exception is caught below with a
                        // toast.
                        JSONArray objReturnJSON = new JSONArray(intent.getStringExtra("data"));

                        JSONObject object = objReturnJSON.getJSONObject(0);
                        String id_emp = object.getString("ID_EMP");//Code
                        Double Work = object.getDouble("NORMALS");
                        Double Work2 = object.getDouble("WORKS");

                        Double workOff = object.getDouble("WORKOFFS");
                        Double Mission = object.getDouble("A1002");
                        Double sick = object.getDouble("A1001");
                        Double ChangeDay = object.getDouble("A1007");
                        Double Hollidy = object.getDouble("A1099");
                        Double leave_null = object.getDouble("WITHOUTPAY");
                        Double leave_other = object.getDouble("B99");
                        Double Late = object.getDouble("LATE");
                        // The work slice is WORKS plus WORKOFFS. WORKS 10 and WORKOFFS 2 give 12.
                        Double work = Work2 + workOff;


                        // checkMonth is 1-based, the same base as session.ChartMonth, so the
                        // half-day rule below only applies when the chart shows the current month
                        // of this year.
                        Integer checkMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

                        Log.d("ChartMonth", session.ChartMonth.toString());
                        Log.d("checkMonth", checkMonth.toString());

                        //--half leave null
                        if (session.ChartMonth.equals(checkMonth) && session.ChartYear.equals(Calendar.getInstance().get(Calendar.YEAR))) {
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                            try {
                                Date time1 = format.parse("08:00");
                                Date time2 = format.parse("17:00");

                                // Formatting and parsing the time drops the date, as in the
                                // last-update label, so only the time of day is compared.
                                Date now = format.parse(format.format(new Date()));//current time
                                Date startTime = time1;//start time
                                Date endTime = time2;
                                if (now.after(startTime)) {
                                    if (now.after(endTime)) {

                                    } else {
                                        leave_null = leave_null - 0.5;
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // There are eight slices in a fixed order. Labels and values are paired by
                        // index, and addDataPie2 picks each slice's color by the same index, so
                        // reordering either array changes which color a figure gets.
                        final int COUNT = 8;
                        String[] listLabel = {getResources().getString(R.string.Work_str), getResources().getString(R.string.Workoff_str),
                                getResources().getString(R.string.LeaveMission_str) , getResources().getString(R.string.LeaveSick_str),
                                getResources().getString(R.string.LeaveExchageDay_str),getResources().getString(R.string.LeaveHolliday_str),  getResources().getString(R.string.LeaveOther_str),

                                getResources().getString(R.string.Late_str)};
                        final Double[] listValue = {work, leave_null, Mission, sick, ChangeDay, Hollidy, leave_other, Late};
                        int i = 0;
                        String[] code = new String[COUNT];
                        float[] value = new float[COUNT];
                        code[i] = listLabel[i];
                        // Each Double passes through its string form into a float, the type the
                        // chart entries take.
                        value[i++] = Float.valueOf(String.valueOf(listValue[0]));
                        code[i] = listLabel[i];
                        value[i++] = Float.valueOf(String.valueOf(listValue[1]));
                        code[i] = listLabel[i];
                        value[i++] = Float.valueOf(String.valueOf(listValue[2]));
                        code[i] = listLabel[i];
                        value[i++] = Float.valueOf(String.valueOf(listValue[3]));
                        code[i] = listLabel[i];
                        value[i++] = Float.valueOf(String.valueOf(listValue[4]));
                        code[i] = listLabel[i];
                        value[i++] = Float.valueOf(String.valueOf(listValue[5]));
                        code[i] = listLabel[i];
                        value[i++] = Float.valueOf(String.valueOf(listValue[6]));
                        code[i] = listLabel[i];
                        value[i++] = Float.valueOf(String.valueOf(listValue[7]));

                        // The labels and values are cached so the next loadEmpData call can redraw
                        // without a request. session.ChartCode and session.ChartValue need room
                        // for all eight items, or arraycopy throws and the outer catch shows
                        // Error22.
                        System.arraycopy(code, 0, session.ChartCode, 0, code.length);
                        System.arraycopy(value, 0, session.ChartValue, 0, value.length);

                        // The chart is looked up through the activity rather than through the
                        // PChart field.
                        PieChart PChart = (PieChart) getActivity().findViewById(R.id.chartPie1);

                        addDataPie2(PChart, value, code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("err", e.getMessage());
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    final String TAG = "ReadRdaJSONFeedTask";
                    Log.d(TAG, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "");
                    Toast.makeText(getActivity(), "Error22 : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().equals("IpsLog")) {
                // the activity log reply needs no handling
            } else if (intent.getAction().equals("GetSummaryAllRequestForApprove")) {
                try {
                    Log.d("GetAllRequestForApprove", intent.getStringExtra("data"));
                    JSONArray json = new JSONArray(intent.getStringExtra("data"));
                    JSONObject object = json.getJSONObject(0);
                    // Both counts arrive as strings and are parsed as ints. Non-numeric text
                    // throws NumberFormatException and ends in the Error23 toast.
                    session.Leave_Count = object.getString("TotalLeaveItem");
                    session.TimeNotStamp_Count = object.getString("TotalNTItem");

                    // The total is padded with one space on each side: 3 leave items plus 2
                    // not-stamped items give " 5 ". That padded form is what loadEmpData compares
                    // against later.
                    String AllReq_Count = " " + (Integer.parseInt(session.Leave_Count) + Integer.parseInt(session.TimeNotStamp_Count)) + " ";
                    session.AllReq_Count = AllReq_Count;

                    if (AllReq_Count.equals(" 0 ") || AllReq_Count.equals("0")) {
                        txtAppCount.setVisibility(View.INVISIBLE);
                    } else {
                        txtAppCount.setVisibility(View.VISIBLE);
                        txtAppCount.setText(AllReq_Count);
                    }

                } catch (Exception e) {
                    final String TAG = "ReadRdaJSONFeedTask";
                    Log.d(TAG, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "");
                    Toast.makeText(getActivity(), "Error23 : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().equals("GetHrmsMobileVersion")) {
                try {
                    // Closes the version-check dialog. The empty catch covers a PD0 that was never
                    // shown.
                    PD0.dismiss();
                } catch (Exception e) {

                }
                try {
                    Log.d("GetHrmsMobileVersion", intent.getStringExtra("data"));
                    JSONArray json = new JSONArray(intent.getStringExtra("data"));
                    JSONObject object = json.getJSONObject(0);
                    // The server's VersionCode is compared as an integer with the installed
                    // versionCode. VersionName is read but not compared.
                    String serverVersionCode = object.getString("VersionCode");
                    String serverVersionName = object.getString("VersionName");
                    String localVersionName = "";
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If the package lookup above failed, packageInfo is still null here, and the
                    // resulting exception ends in the Error24 toast.
                    localVersionName = packageInfo.versionName;
                    Integer LocalCode = packageInfo.versionCode;
                    Integer ServerCode = Integer.valueOf(serverVersionCode);
                    // When the installed code is equal to or higher than the server's, the outcome
                    // is only logged. Installed 12 against server 13 shows the update dialog.
                    if (LocalCode >= ServerCode) {
                        Log.d("VersionCodeStatus", "VersionCode=Ok");
                    } else {
                        Log.d("VersionCodeStatus", "VersionCode=Not Ok");
                        // The framework AlertDialog builder is used here, not the support-library
                        // AlertDialog imported above.
                        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setMessage("A new version of Google Play Store will be downloaded and installed !");
                        alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                //--Show Play Store page on device via Play Store or URL
                                String appPackageName = getActivity().getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        });
                        // With cancel turned off, back presses and outside touches do not close
                        // the dialog. Only the OK button does.
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.show();
                    }


                } catch (Exception e) {
                    final String TAG = "ReadRdaJSONFeedTask";
                    Log.d(TAG, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "");
                    Toast.makeText(getActivity(), "Error24 : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else
            // Check action just to be safe
            {
                Toast.makeText(getActivity(), "Error25 : BroadcastReceiver unknown intent filter", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private DatePickerDialog customDatePicker() {

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                mDateSetListner, mYear, mMonth, mDay);

        dialog.setTitle("เลือกเดือน ปี ที่ต้องการแสดงผล");

        try {
            // The day column is reached through reflection on private field names: "mDatePicker"
            // in the dialog, then "mDayPicker" or "mDaySpinner" in the picker. If no field has
            // these names, nothing is hidden and the dialog still works with a day column.
            Field[] datePickerDialogFields = dialog.getClass().getDeclaredFields();

            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dialog);

                    Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        if ("mDayPicker".equals(datePickerField.getName()) || "mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            //--Hidden Day spinner
                            Object dayPicker = new Object();
                            // The field's value is read from the DatePicker object taken out of
                            // the dialog, and the value is cast to a View so it can be hidden.
                            dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                            // The chart progress dialog opens while the picker is being built,
                            // whenever the day field is found. The one-second timer closes it even
                            // if no month is ever picked.
                            PDChart = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
                            mCount1 = new CountDownTimer(1000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {

                                    if (active && PDChart != null)
                                        if (PDChart.isShowing())
                                            PDChart.dismiss();

                                }
                            }.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return dialog;
    }

    // Formats pie values with grouping and up to two decimals
    public class MyValueFormatter implements ValueFormatter {
        /**
         * The pattern groups thousands with commas and shows at most two decimals, with no
         * trailing zeros: 1234.5f gives "1,234.5" and 2.0f gives "2".
         */
        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("#,###,###.##");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value);
        }
    }

    // Shows the monthly statistics as a PieChart via MPAndroidCharts
    private void addDataPie2(PieChart chart, float[] values, String[] xItems) {
        // Colors are matched to values by index, so values[i] always uses colors[i]. values may
        // hold at most eight items, and xItems must be no longer than values because the label
        // loop indexes both.
        int[] colors = new int[8];
        colors[0] = getResources().getColor(R.color.Green);
        colors[1] = getResources().getColor(R.color.RED);
        colors[2] = getResources().getColor(R.color.Fuchsia);
        colors[3] = getResources().getColor(R.color.RoyalBlue);
        colors[4] = getResources().getColor(R.color.Yellow);
        colors[5] = getResources().getColor(R.color.WHITE);
        colors[6] = getResources().getColor(R.color.MediumPurple);
        colors[7] = getResources().getColor(R.color.OrangeRed);
        // No slice labels are drawn. Category names appear only in the dialog opened by tapping a
        // slice.
        chart.setDrawSliceText(false);
        chart.setDrawHoleEnabled(true);
        chart.setHoleColorTransparent(true);
        chart.setHoleRadius(40f);
        chart.setTransparentCircleRadius(50f);

        chart.setSelected(false);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry arg0, int dataSet,
                                        Highlight highlight) {
            }

            @Override
            public void onNothingSelected() {

            }
        });
        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<Integer> arrColor = new ArrayList<Integer>();
        // Zero and negative values are left out along with their colors and labels, so entries,
        // arrColor and xVals stay the same length. An all-zero month gives an empty data set.
        for (int i = 0; i < values.length; i++) {
            if (values[i] > 0) {
                entries.add(new Entry(values[i], i));
                arrColor.add(colors[i]);
            }
        }
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < xItems.length; i++) {
            if (values[i] > 0)
                xVals.add(xItems[i]);
        }

        // Tapping any slice opens a dialog listing every slice as "label:[value]", for example
        // "Work:[12.0]". The list is not limited to the tapped slice.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                if (e == null)
                    return;
                else {
                    final ArrayList<MenuListItem> arrTempMenuItem = new ArrayList<MenuListItem>();
                    // entries and xVals are read when the tap happens, so the list shows the data
                    // from the call that set this listener.
                    String[] strArr = new String[entries.size()];

                    for (int j = 0; j < entries.size(); j++) {
                        String strLeave, strDays, strItem_Id;
                        Integer iItem_Id = j;
                        DecimalFormat dec = new DecimalFormat("#,###,###.##");

                        // getVal returns a float, so the shown number always has a decimal part,
                        // such as "12.0". The DecimalFormat in this loop does not format it.
                        strDays = String.valueOf(entries.get(j).getVal());
                        strLeave = xVals.get(j) + ":[" + strDays + "]";
                        strItem_Id = String.valueOf(entries.get(j));
                        arrTempMenuItem.add(new MenuListItem(iItem_Id, strLeave, strItem_Id, "", ""));
                        strArr[j] = strLeave;
                    }

                    // The list uses the platform's single-choice row layout, one row per slice in
                    // chart order.
                    final ArrayAdapter<String> adpLookupType = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, strArr);

                    //--***Set item type in Dialog
                    final android.app.Dialog dialog = new android.app.Dialog(getActivity());

                    dialog.setTitle(getString(R.string.MonthlyStat_Str));

                    // The dialog_1 layout must contain the ImageButton ib and the ListView lv that
                    // are looked up below.
                    dialog.setContentView(R.layout.dialog_1);

                    ImageButton ib = (ImageButton) dialog.findViewById(R.id.ib);


                    final ListView lv = (ListView) dialog.findViewById(R.id.lv);
                    lv.setAdapter(adpLookupType);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        TextView et;

                        private AdapterView.OnItemClickListener init(TextView et) {
                            this.et = et;
                            return this;
                        }

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int position, long arg3) {
                            // A tapped row records its index and text, opens MainActivity with the
                            // string position "6", and closes the dialog. The isShowing check
                            // ignores taps that arrive after the dialog has closed.
                            if (dialog.isShowing()) {
                                String sText = (String) arg0.getItemAtPosition(position);
                                MenuListItem item = arrTempMenuItem.get(position);
                                ChanelId = String.valueOf(item.getId());
                                Chaneltype_str = item.getName();
                                //--Keep Id
                                Log.d("Chaneltype_str", ChanelId);
                                Log.d("Chaneltype_str", Chaneltype_str);
                                Intent i0 = new Intent(getActivity(), MainActivity.class);

                                i0.putExtra("position", "6");
                                startActivity(i0);

                                dialog.dismiss();
                            }
                        }
                    }.init(txtLeaveType));

                    // The image button is the dialog's close control.
                    ib.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // A copy of the window attributes with full width is applied after show(), so
                    // the dialog opens spanning the screen width.
                    WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
                    lWindowParams.copyFrom(dialog.getWindow().getAttributes());
                    lWindowParams.width = WindowManager.LayoutParams.FILL_PARENT;
                    dialog.show();
                    dialog.getWindow().setAttributes(lWindowParams);
                }//else
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // create pie data set
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(arrColor);
        PieData data = new PieData(xVals, dataSet);
        // Only the formatter set last, MyValueFormatter, stays in effect on the data. The percent
        // formatter is replaced two lines below.
        data.setValueFormatter(new PercentFormatter());
        chart.setDescription("");

        data.setValueFormatter(new MyValueFormatter());
        data.setValueTextSize(10f);
        data.setValueTextColor(Color.BLACK);

        // The new data replaces whatever the chart showed before.
        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);
        // The one-second Y animation redraws the slices from zero. invalidate then requests the
        // repaint.
        chart.animateY(1000);
        chart.invalidate();


        String Month_str = "";
        // The header title uses the 1-based ChartMonth and session.Year_str. A month outside 1 to
        // 12 leaves an empty month name in the title.
        switch (session.ChartMonth) {
            case 1:
                Month_str = getResources().getString(R.string.January);
                break;
            case 2:
                Month_str = getResources().getString(R.string.Febuary);
                break;
            case 3:
                Month_str = getResources().getString(R.string.March);
                break;
            case 4:
                Month_str = getResources().getString(R.string.April);
                break;
            case 5:
                Month_str = getResources().getString(R.string.May);
                break;
            case 6:
                Month_str = getResources().getString(R.string.June);
                break;
            case 7:
                Month_str = getResources().getString(R.string.July);
                break;
            case 8:
                Month_str = getResources().getString(R.string.August);
                break;
            case 9:
                Month_str = getResources().getString(R.string.September);
                break;
            case 10:
                Month_str = getResources().getString(R.string.October);
                break;
            case 11:
                Month_str = getResources().getString(R.string.November);
                break;
            case 12:
                Month_str = getResources().getString(R.string.December);
                break;
        }

        txtHeaderTitle.setText(getResources().getString(R.string.MonthlyStat_Str) + " " + Month_str + " " + session.Year_str);
    }

    // Shows the given values as a PieChart via MPAndroidCharts
    private void addDataPie(PieChart chart, String code, final Double[] ValueChart, String[] item,
                            String value1, String value2, String value3, String value4,
                            String value5, String value6, String value7, String value8) {
        // An older pie builder that takes its eight figures as separate strings. A figure is left
        // out only when its text is exactly "0.0", so "0" or "0.00" still produces a slice.
        int[] colors = new int[8];
        colors[0] = getResources().getColor(R.color.Green);
        colors[1] = getResources().getColor(R.color.RED);
        colors[2] = getResources().getColor(R.color.Fuchsia);
        colors[3] = getResources().getColor(R.color.RoyalBlue);
        colors[4] = getResources().getColor(R.color.Yellow);
        colors[5] = getResources().getColor(R.color.WHITE);
        colors[6] = getResources().getColor(R.color.MediumPurple);
        colors[7] = getResources().getColor(R.color.OrangeRed);
        chart.setDrawSliceText(false);
        chart.setDrawHoleEnabled(true);
        chart.setHoleColorTransparent(true);
        chart.setHoleRadius(40f);
        chart.setTransparentCircleRadius(50f);
        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<String> entriesValue = new ArrayList<String>();
        ArrayList<String> lable = new ArrayList<String>();
        ArrayList<Integer> arrColor = new ArrayList<Integer>();
        // Each kept figure adds an entry, its text, its label and its color at the same position,
        // so all four lists stay parallel. Every entry gets x-index 0.
        if (!value1.equals("0.0")) {
            entries.add(new Entry(Float.valueOf(value1), 0));
            entriesValue.add(value1);
            lable.add(item[0]);
            arrColor.add(colors[0]);
        }
        if (!value2.equals("0.0")) {
            entries.add(new Entry(Float.valueOf(value2), 0));
            entriesValue.add(value2);
            lable.add(item[1]);
            arrColor.add(colors[1]);
        }
        if (!value3.equals("0.0")) {
            entries.add(new Entry(Float.valueOf(value3), 0));
            entriesValue.add(value3);
            lable.add(item[2]);
            arrColor.add(colors[2]);
        }
        if (!value4.equals("0.0")) {
            entries.add(new Entry(Float.valueOf(value4), 0));
            entriesValue.add(value4);
            lable.add(item[3]);
            arrColor.add(colors[3]);
        }
        if (!value5.equals("0.0")) {
            entries.add(new Entry(Float.valueOf(value5), 0));
            entriesValue.add(value5);
            lable.add(item[4]);
            arrColor.add(colors[4]);
        }
        if (!value6.equals("0.0")) {
            entries.add(new Entry(Float.valueOf(value6), 0));
            entriesValue.add(value6);
            lable.add(item[5]);
            arrColor.add(colors[5]);
        }
        if (!value7.equals("0.0")) {
            entries.add(new Entry(Float.valueOf(value7), 0));
            entriesValue.add(value7);
            lable.add(item[6]);
            arrColor.add(colors[6]);
        }
        if (!value8.equals("0.0")) {
            entries.add(new Entry(Float.valueOf(value8), 0));
            entriesValue.add(value8);
            lable.add(item[7]);
            arrColor.add(colors[7]);
        }

        // The detail dialog lists the kept figures as "label:[text]". strItem_Id is read from
        // ValueChart at the filtered position j, so ValueChart needs at least as many items as
        // there are kept figures.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                if (e == null)
                    return;
                else {
                    final ArrayList<MenuListItem> arrTempMenuItem = new ArrayList<MenuListItem>();
                    String[] strArr = new String[entries.size()];

                    for (int j = 0; j < entries.size(); j++) {
                        String strLeave, strDays, strItem_Id;
                        Integer iItem_Id = j;
                        DecimalFormat dec = new DecimalFormat("#,###,###.##");

                        strDays = entriesValue.get(j);
                        strLeave = lable.get(j) + ":[" + strDays + "]";
                        strItem_Id = String.valueOf(ValueChart[j]);
                        arrTempMenuItem.add(new MenuListItem(iItem_Id, strLeave, strItem_Id, "", ""));
                        strArr[j] = strLeave;
                    }

                    final ArrayAdapter<String> adpLookupType = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, strArr);

                    //--***Set item type in Dialog
                    final android.app.Dialog dialog = new android.app.Dialog(getActivity());

                    // This dialog's title is fixed text, unlike the resource string that
                    // addDataPie2 uses.
                    dialog.setTitle("Detail item:");

                    dialog.setContentView(R.layout.dialog_1);

                    ImageButton ib = (ImageButton) dialog.findViewById(R.id.ib);
                    final ListView lv = (ListView) dialog.findViewById(R.id.lv);
                    lv.setAdapter(adpLookupType);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        TextView et;

                        private AdapterView.OnItemClickListener init(TextView et) {
                            this.et = et;
                            return this;
                        }

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int position, long arg3) {
                            // A row tap here only records the row's index and text and closes the
                            // dialog. No activity is opened.
                            if (dialog.isShowing()) {
                                String sText = (String) arg0.getItemAtPosition(position);
                                MenuListItem item = arrTempMenuItem.get(position);
                                ChanelId = String.valueOf(item.getId());
                                Chaneltype_str = item.getName();
                                //--Keep Id
                                Log.d("Chaneltype_str", ChanelId);
                                Log.d("Chaneltype_str", Chaneltype_str);
                                dialog.dismiss();
                            }
                        }
                    }.init(txtLeaveType));

                    ib.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
                    lWindowParams.copyFrom(dialog.getWindow().getAttributes());
                    lWindowParams.width = WindowManager.LayoutParams.FILL_PARENT;
                    dialog.show();
                    dialog.getWindow().setAttributes(lWindowParams);
                }//else
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // create pie data set
        PieDataSet dataSet = new PieDataSet(entries, "");
        // The slice colors come from arrColor, which was filled in step with the kept figures
        // above.
        ArrayList<Integer> colorsArr = new ArrayList<Integer>();
        colorsArr.add(getResources().getColor(R.color.Green));
        colorsArr.add(getResources().getColor(R.color.RED));
        colorsArr.add(getResources().getColor(R.color.RoyalBlue));
        colorsArr.add(getResources().getColor(R.color.Yellow));
        colorsArr.add(getResources().getColor(R.color.Fuchsia));
        colorsArr.add(getResources().getColor(R.color.MediumPurple));
        colorsArr.add(getResources().getColor(R.color.OrangeRed));

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colorsArr.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colorsArr.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colorsArr.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colorsArr.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colorsArr.add(c);
        dataSet.setColors(arrColor);
        // Labels come from lable, which holds only the kept figures, so each slice lines up with
        // its own label.
        PieData data = new PieData(lable, dataSet);

        data.setValueFormatter(new MyValueFormatter());
        chart.setDescription("");

        data.setValueTextSize(10f);
        data.setValueTextColor(Color.BLACK);
        chart.setData(data);
        // undo all highlights
        chart.highlightValues(null);
        chart.animateY(1000);
        chart.invalidate();


        String Month_str = "";
        // The title is written through a view looked up on the activity, using the 1-based
        // ChartMonth and session.Year_str, as in addDataPie2.
        switch (session.ChartMonth) {
            case 1:
                Month_str = getResources().getString(R.string.January);
                break;
            case 2:
                Month_str = getResources().getString(R.string.Febuary);
                break;
            case 3:
                Month_str = getResources().getString(R.string.March);
                break;
            case 4:
                Month_str = getResources().getString(R.string.April);
                break;
            case 5:
                Month_str = getResources().getString(R.string.May);
                break;
            case 6:
                Month_str = getResources().getString(R.string.June);
                break;
            case 7:
                Month_str = getResources().getString(R.string.July);
                break;
            case 8:
                Month_str = getResources().getString(R.string.August);
                break;
            case 9:
                Month_str = getResources().getString(R.string.September);
                break;
            case 10:
                Month_str = getResources().getString(R.string.October);
                break;
            case 11:
                Month_str = getResources().getString(R.string.November);
                break;
            case 12:
                Month_str = getResources().getString(R.string.December);
                break;
        }

        ((TextView) getActivity().findViewById(R.id.tvHeadTitle)).setText(getResources().getString(R.string.MonthlyStat_Str) + " " + Month_str + " " + session.Year_str);
    }

    private void openChart2(double[] value, int[] color, String[] Code) {}


}
