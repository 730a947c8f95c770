/*
 * Shows the signed-in employee's leave requests for the current year and lets the user filter them
 * by leave type. Each request is a URL string built from resource values and session.EmpId, which
 * is passed with a code name to the AAWebService service through intent extras. Replies come back
 * as local broadcasts to the inner CallWebService receiver, which switches on the action, parses
 * the JSON in the "data" extra and rebuilds MyArrList, the list that ImageAdapter draws. The
 * receiver is registered in onResume and unregistered in onPause, so it handles only replies that
 * arrive while the fragment is resumed. Tapping a row in "PROCESS" status copies its fields into
 * session and opens EmpLeaveRequestCancle; other rows open a detail dialog.
 */
package activity;

import aa2.network2.hrmsmobileapp2.EmpLeaveRequestCancle;
import aa2.network2.hrmsmobileapp2.R;
import aa2.network2.hrmsmobileapp2.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRequestFragment extends Fragment {

    TextView txtLeaveType;
    /**
     * Broadcast actions the receiver is registered for in onResume. Each one equals a code string
     * sent with a request and has its own branch in CallWebService.onReceive. A new request type
     * needs its code added here and a matching branch there, or its reply never reaches the
     * receiver.
     */
    public  static final String[] ALLOWED_ACTIONS = {
            "GetLeaveHistory",
            "GetEmpLeaveType",
            "GetLeaveHistoryByLeaveType",
            "IpsLog"
    };
    /**
     * Name of the leave type last picked in the leave-type dialog; it starts empty and is set only
     * by that dialog's item click.
     */
    String  leavetype_str="";
    CallWebService callWebServiceObj;
    /**
     * Rows of the current leave list, one map of string values per JSON record. The receiver
     * replaces this list on each history reply, ImageAdapter reads it on every getCount and
     * getView, and the item click listeners index it by position, so all three see whatever list
     * the field holds at that moment.
     */
    ArrayList<HashMap<String, String>> MyArrList;
    /**
     * Id of the leave type picked in the leave-type dialog, set together with leavetype_str.
     */
    private int leaveID;
    SharedPreferences sharedpreferences;
    /**
     * Holds the timer started by the most recent request, which dismisses pd if no reply has done
     * so first.
     */
    CountDownTimer mCount1;
    /**
     * Progress dialog of the most recent request. Every request stores its new dialog here, and
     * both the reply handler and the timers dismiss whatever dialog the field holds when they run.
     */
    ProgressDialog pd;
    /**
     * Each timer checks this before it dismisses pd; it starts true and is static, so every
     * instance of this fragment shares it.
     */
    static boolean active = true;

    String[] Cmd = {"View Full", "Shared", "Send MMS"};

    public MyRequestFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the first history load as soon as the fragment is created, before its view
        // exists; the reply is handled only if the receiver registered in onResume is in place
        // when it arrives.
        Intent mIntent = new Intent(getActivity(), AAWebService.class);
        String vhostName= getResources().getString(R.string.hostWSName);
        String vservice = getResources().getString(R.string.service);
        String vagentid = getResources().getString(R.string.agentid);
        String vagentcode = getResources().getString(R.string.agentcode);
        String vempid = session.EmpId;
        String vlang = getResources().getString(R.string.lang);
        Calendar c = Calendar.getInstance();
        int YearNow = c.get(Calendar.YEAR);
        int MonthNow = c.get(Calendar.MONTH)+1;

        // Asks for every leave of this employee in the current calendar year, plus the service
        // name and agent pair from string resources; the values are concatenated into the query
        // without URL encoding.
        String vurl=vhostName+"/ws/api/HRMSData/GetLeaveHistory/?empid="+vempid
                +"&year="+YearNow
                +"&service="+vservice
                +"&agentid="+vagentid
                +"&agentcode="+vagentcode;



        // The service gets the full URL and a code; the code is one of ALLOWED_ACTIONS, the action
        // names the receiver dispatches on.
        mIntent.putExtra("url", vurl);
        mIntent.putExtra("code", "GetLeaveHistory");

        // Shown before the service starts, so a fast reply still finds a dialog in pd to dismiss.
        pd = ProgressDialog.show(  getActivity(), "HRMS",  "Connecting Server");
        getActivity().startService(mIntent);

        // One-shot 3-second timer: the interval equals the total, so onTick adds nothing, and
        // onFinish closes the dialog if no reply has closed it, which keeps the screen usable when
        // the server is slow or silent.
        mCount1 = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (MyRequestFragment.active) {
                    if (pd != null && pd.isShowing()) {pd.dismiss();}
                }
            }
        }.start();

        callWebServiceObj = new CallWebService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_request, container, false);

        // Receiver for web service responses
        callWebServiceObj = new CallWebService();

        // Refresh button
        Button button = (Button) rootView.findViewById(R.id.btRefresh);
        // Refresh repeats the onCreate request for the current year, with its own dialog and
        // 3-second timer; the receiver then rebuilds MyArrList from the reply.
        button.setOnClickListener(new View.OnClickListener() {
            String hostName = getResources().getString(R.string.hostWSName);
            String agentid = getResources().getString(R.string.agentid);
            String agentcode = getResources().getString(R.string.agentcode);
            String vEmployeeID = session.EmpId;
            public void onClick(View v) {

                // Create new intent
                Intent mIntent = new Intent(getActivity(), AAWebService.class);
                String vhostName= getResources().getString(R.string.hostWSName);
                String vservice = getResources().getString(R.string.service);
                String vagentid = getResources().getString(R.string.agentid);
                String vagentcode = getResources().getString(R.string.agentcode);
                String vempid = session.EmpId;
                String vlang = getResources().getString(R.string.lang);
                Calendar c = Calendar.getInstance();
                int YearNow = c.get(Calendar.YEAR);
                int MonthNow = c.get(Calendar.MONTH)+1;

                String vurl=vhostName+"/ws/api/HRMSData/GetLeaveHistory/?empid="+vempid
                        +"&year="+YearNow
                        +"&service="+vservice
                        +"&agentid="+vagentid
                        +"&agentcode="+vagentcode;


                mIntent.putExtra("url", vurl);
                mIntent.putExtra("code", "GetLeaveHistory");
                pd = ProgressDialog.show(  getActivity(), "HRMS",  "Connecting Server");
                getActivity().startService(mIntent);

                mCount1 = new CountDownTimer(3000, 3000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (MyRequestFragment.active) {
                            if (pd != null && pd.isShowing()) {pd.dismiss();}
                        }
                    }
                }.start();


            }
        });


        // Leave-type picker: asks the server for the employee's leave types. The GetEmpLeaveType
        // reply opens a selection dialog, and a choice there reloads the history filtered by that
        // type.
        ImageButton Buttonbtnimg = (ImageButton)rootView.findViewById(R.id.imageButtonLeaveType);
        Buttonbtnimg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String hostName = getResources().getString(R.string.hostWSName);
                String agentid = getResources().getString(R.string.agentid);
                String agentcode = getResources().getString(R.string.agentcode);
                String vEmployeeID = session.EmpId;
                // Unlike the history requests, this query carries only the employee id and the
                // agent pair, with no year.
                String vurl =hostName + "/ws/api/HRMSMobile/GetEmpLeaveType/";
                        vurl=vurl   + "?empid="+ vEmployeeID
                                    + "&agentid="+ agentid
                                    + "&agentcode="+ agentcode;

                Intent mIntent = new Intent(getActivity(), AAWebService.class);
                mIntent.putExtra("url", vurl);
                mIntent.putExtra("code", "GetEmpLeaveType");
                pd = ProgressDialog.show(  getActivity(), "HRMS",  "Connecting server....");

                getActivity().startService(mIntent);
                mCount1 = new CountDownTimer(3000, 3000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (MyRequestFragment.active) {if (pd != null && pd.isShowing()) {pd.dismiss();}
                        }
                    }
                }.start();

            }
        });

        // Tapping the label opens the same picker as the image button, with the same request,
        // dialog and timer.
        TextView tv = (TextView) rootView.findViewById(R.id.txtLeaveType);
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String hostName = getResources().getString(R.string.hostWSName);
                String agentid = getResources().getString(R.string.agentid);
                String agentcode = getResources().getString(R.string.agentcode);
                String vEmployeeID = session.EmpId;
                String vurl =hostName + "/ws/api/HRMSMobile/GetEmpLeaveType/";
                vurl=vurl   + "?empid="+ vEmployeeID
                        + "&agentid="+ agentid
                        + "&agentcode="+ agentcode;

                Intent mIntent = new Intent(getActivity(), AAWebService.class);
                mIntent.putExtra("url", vurl);
                mIntent.putExtra("code", "GetEmpLeaveType");
                pd = ProgressDialog.show(  getActivity(), "HRMS",  "Connecting server....");
                getActivity().startService(mIntent);

                mCount1 = new CountDownTimer(3000, 3000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (MyRequestFragment.active)
                        {
                            if (pd != null && pd.isShowing()) {pd.dismiss();}
                        }
                    }
                }.start();

            }
        });


        //Override BackKey
        rootView.setFocusableInTouchMode(true);
        // The root view needs focus for its key listener to receive the back key; if another view
        // takes focus, back presses go to that view instead.
        rootView.requestFocus();
        rootView.setOnKeyListener( new android.view.View.OnKeyListener() {

            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acts only on the release of the key, so one press starts MainActivity once
                // rather than once each for the down and up events.
                if( keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP )
                {
                    // Back opens MainActivity as a new activity, and because the key is consumed,
                    // this fragment is not popped.
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    startActivity(mIntent);

                }
                // Both back events are consumed, and other keys are left to the system.
                return keyCode == android.view.KeyEvent.KEYCODE_BACK;
            }
        } );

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

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. It removes the instance held in
        // callWebServiceObj at this moment, so that field must not be reassigned between onResume
        // and onPause.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callWebServiceObj);
    }

    @Override
    public void onResume() {
        // Each resume logs a page visit to the server and registers a fresh receiver.
        super.onResume();
        String hostName = getResources().getString(R.string.hostWSName);
        String agentid = getResources().getString(R.string.agentid);
        String agentcode = getResources().getString(R.string.agentcode);
        String vurl = hostName + "/ws/api/HRMSMobile/AppActivityLog/";

        // The visit log names this page and sends the employee id and account from session.
        vurl=vurl   +"?PageName=MyRequestFragment"
                +"&EmpId="+session.EmpId
                +"&Account="+session.UserAccount
                + "&agentid="+ agentid
                + "&agentcode="+ agentcode;

        Intent mIntent = new Intent(getActivity(), AAWebService.class);
        mIntent.putExtra("url", vurl);
        mIntent.putExtra("code", "IpsLog");
        // The log call gets no dialog or timer, and the receiver does nothing with its IpsLog
        // reply.
        getActivity().startService(mIntent);

        // The filter lists exactly the ALLOWED_ACTIONS, so the receiver gets no other local
        // broadcasts.
        IntentFilter mIntentFilter = new IntentFilter();
        for(String action : ALLOWED_ACTIONS) {
            mIntentFilter.addAction(action);
        }
        callWebServiceObj = new CallWebService();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callWebServiceObj, mIntentFilter);
    }

    /**
     * Receives the web service replies on the main thread and dispatches on the action name.
     * History replies rebuild MyArrList and the list view, and the leave-type reply builds a
     * picker dialog whose choice sends a filtered history request.
     */
    private class CallWebService extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every reply, IpsLog included, closes the dialog currently in pd, even if that dialog
            // belongs to a later request.
            pd.dismiss();
            // Log replies need nothing beyond the dismiss above.
            if(intent.getAction().equals("IpsLog"))
            {

            }

            else if(intent.getAction().equals("GetLeaveHistory"))
            {
                try
                {
                    // The "data" extra must hold a JSON array. A malformed string, or a missing
                    // key in any record, throws JSONException, which skips the rest of the loop
                    // and shows a toast; rows added before the failure stay in MyArrList.
                    JSONArray  contacts = new JSONArray (intent.getStringExtra("data"));
                     // Replaces the list on each reply instead of appending to it, and the list
                     // view's rows with it (none for an empty array).
                     MyArrList = new ArrayList<HashMap<String, String>>();
                     ((ListView) getActivity().findViewById(R.id.listView1)).setAdapter(new ImageAdapter(getActivity()));
                    for (int i = 0; i < contacts.length(); i++)
                    {

                        JSONObject c = contacts.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // Numeric fields are read with getInt and stored as decimal strings, so
                        // every value in the map is a String for the adapter and the dialogs.
                        map.put("id_leavetype", String.valueOf(c.getInt("id_leavetype")));

                        map.put("Time_year",String.valueOf(c.getInt("Time_year")));
                        map.put("id_emp", String.valueOf(c.getInt("id_emp")));
                        map.put("code_leave", String.valueOf(c.getInt("code_leave")));
                        map.put("DESC_THAI_LEAVE", c.getString("DESC_THAI_LEAVE"));
                        map.put("DESC_ENG_LEAVE",  c.getString("DESC_ENG_LEAVE"));
                        map.put("Status", c.getString("Status"));
                        map.put("startDate", c.getString("startDate"));
                        map.put("stopDate", c.getString("stopDate"));
                        map.put("Date_Start", c.getString("Date_Start"));
                        map.put("DATE_FINISHED", c.getString("DATE_FINISHED"));
                        map.put("REASON_LEAVE", c.getString("REASON_LEAVE"));
                        // TOTAL_DATE is read as a double, so a value of 1 is stored as "1.0" and
                        // 0.5 as "0.5"; the adapter, the detail dialog and session all show this
                        // text.
                        map.put("TOTAL_DATE", String.valueOf(c.getDouble("TOTAL_DATE")));
                        map.put("Periodofday", c.getString("Periodofday"));
                        map.put("time_start", c.getString("time_start"));
                        map.put("time_finished", c.getString("time_finished"));
                        // Replaces the Time_year entry put above with getString's text; for an
                        // integer value both give the same digits.
                        map.put("Time_year", c.getString("Time_year"));
                        MyArrList.add(map);

                        // Resets the filter label to the choose prompt, because this reply covers
                        // all leave types.
                        String vLeaveRequestType = getResources().getString(R.string.txtLeaveChoose);

                        TextView txtLeaveType = ((TextView) getActivity().findViewById(R.id.txtLeaveType));
                        txtLeaveType.setText(vLeaveRequestType);

                        // The adapter and click listener are set again for every row, so the last
                        // assignment is the one that stays.
                        final ListView lv1 = (ListView) getActivity().findViewById(R.id.listView1);
                        lv1.setAdapter(new ImageAdapter(getActivity()));
                        registerForContextMenu(lv1);


                        // A new builder and inflater are made for each row, so the click listener
                        // that remains uses those of the last row. Each click sets the icon,
                        // title, view and button on that builder again before showing it.
                        final AlertDialog.Builder viewDetail = new AlertDialog.Builder(    getActivity());
                        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                                // Only rows whose Status is exactly "PROCESS" open the cancel
                                // screen; any other status, including a different letter case,
                                // opens the read-only detail dialog.
                                if (  MyArrList.get(position).get("Status").equals("PROCESS"))
                                {

                                    Log.d("Ddate_str", MyArrList.get(position).get("time_start")+"-"+MyArrList.get(position).get("time_finished"));
                                    // Joins the day count and the period text with no separator,
                                    // so "0.5" is followed directly by the Periodofday value.
                                    String Ddate_str = MyArrList.get(position).get("TOTAL_DATE")+MyArrList.get(position).get("Periodofday");
                                    String Ddatetime = MyArrList.get(position).get("Periodofday");

                                    String Ddate_strText =MyArrList.get(position).get("time_start")+MyArrList.get(position).get("time_finished");
                                    // Concatenates the start and end times and strips every colon,
                                    // so "08:30" and "12:00" give "08301200".
                                    String str3 = Ddate_strText.replace(":","");

                                    Log.d("vDdatimeText", "vDdatimeText="+str3);
                                    // The cancel screen is started right after these static
                                    // session fields are filled from the tapped row, so every one
                                    // of them must be set before startActivity below.
                                    session.Time_Year =MyArrList.get(position).get("Time_year");
                                    // The dashes are removed here, so a startDate in dd-MM-yyyy
                                    // form becomes the eight digits ddMMyyyy.
                                    session.CalendarReqFrom =MyArrList.get(position).get("startDate").replace("-","");
                                    session.CalendarReqTo= MyArrList.get(position).get("stopDate").replace("-","");
                                    session.DdTime =Ddate_str;
                                    session.DdTime_text =str3;
                                    session.PeriodOfDay =Ddatetime;
                                    // The company id is set to "1" here, not read from the row.
                                    session.id_com ="1";
                                    session.dd_TypeLeave=MyArrList.get(position).get("code_leave");

                                    // dd-MMM-yyyy
                                    String str = MyArrList.get(position).get("startDate");
                                    Log.d("CalendarReqFrom",str);
                                    String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
                                    // startDate must have a two-digit month at positions 3 and 4:
                                    // a month of "03" gives index 2 and "Mar". A shorter string,
                                    // or a month outside 01 to 12, throws, and nothing in this
                                    // listener catches it.
                                    String monthName = months[Integer.parseInt(str.substring(3,5))-1];
                                    // The day (first two characters), the month name and the
                                    // four-digit year at positions 6 to 9 are joined with dashes
                                    // into dd-MMM-yyyy text.
                                    String CalreqText = str.substring(0,2)+ "-" + monthName + "-" + str.substring(6,10);
                                    session.CalendarReqFrom_text =CalreqText;

                                    // stopDate goes through the same conversion and has the same
                                    // format requirement.
                                    str = MyArrList.get(position).get("stopDate");
                                    Log.d("CalendarReqTo",str);
                                    monthName = months[Integer.parseInt(str.substring(3,5))-1];
                                    CalreqText = str.substring(0,2)+ "-" + monthName + "-" + str.substring(6,10);
                                    session.CalendarReqTo_text =CalreqText;

                                    // The time-range text joins the start and end times with " <o>
                                    // ".
                                    session.Period_text=MyArrList.get(position).get("time_start") +" <o> "+MyArrList.get(position).get("time_finished");
                                    // The type text is the numeric leave code, a space, then the
                                    // Thai description.
                                    session.dd_TypeLeave_text= MyArrList.get(position).get("code_leave") +" "+MyArrList.get(position).get("DESC_THAI_LEAVE");
                                    session.Reason_text=MyArrList.get(position).get("REASON_LEAVE");
                                    session.TotalDate_text=MyArrList.get(position).get("TOTAL_DATE");

                                    Intent mIntent = new Intent(getActivity(), EmpLeaveRequestCancle.class);
                                    startActivity(mIntent);
                                }
                                else
                                {
                                    // Inflates a fresh detail layout for each click, so every
                                    // dialog gets its own views.
                                    View layout = inflater.inflate(R.layout.custom_fullimage_dialog_lh, (ViewGroup)getActivity().findViewById(R.id.layout_root));
                                    ImageView image = (ImageView) layout.findViewById(R.id.fullimage1);
                                    // The image is looked up by resource name: leave type id 3
                                    // looks for drawable "img3", and getIdentifier returns 0 when
                                    // no such drawable exists.
                                    image.setImageResource(getResources().getIdentifier("img"+  MyArrList.get(position).get("id_leavetype"), "drawable",  getActivity().getPackageName()));
                                    TextView txtimg1 = (TextView) layout.findViewById(R.id.txtimg1);
                                    TextView txtimg12 = (TextView) layout.findViewById(R.id.txtimg12);
                                    TextView txtimg2 = (TextView) layout.findViewById(R.id.txtimg2);
                                    TextView txtimg22 = (TextView) layout.findViewById(R.id.txtimg22);
                                    TextView txtimg3 = (TextView) layout.findViewById(R.id.txtimg3);
                                    TextView txtimg32 = (TextView) layout.findViewById(R.id.txtimg32);
                                    TextView txtimg4 = (TextView) layout.findViewById(R.id.txtimg4);
                                    TextView txtimg42 = (TextView) layout.findViewById(R.id.txtimg42);
                                    TextView txtimg5 = (TextView) layout.findViewById(R.id.txtimg5);
                                    TextView txtimg52 = (TextView) layout.findViewById(R.id.txtimg52);
                                    TextView txtimg6 = (TextView) layout.findViewById(R.id.txtimg6);
                                    TextView txtimg62 = (TextView) layout.findViewById(R.id.txtimg62);

                                    String vLeaveRequestType =getResources().getString(R.string.txtLeaveType);
                                    String vLeaveRequestDate = getResources().getString(R.string.txtLeavedate);
                                    String vLeaveRequestTime = getResources().getString(R.string.txtLeaveTime);
                                    String vLeaveRequestTotal = getResources().getString(R.string.txtLeaveTotal);
                                    String vLeaveRequestReason =getResources().getString(R.string.txtLeaveReason);
                                    String vLeaveREquestStatus =getResources().getString(R.string.txtLeaveStatus);

                                    //Padding
                                    txtimg1.setPadding(0, 0, 0, 0);
                                    txtimg12.setPadding(0, 0, 0, 0);
                                    txtimg2.setPadding(0, 0, 0, 0);
                                    txtimg22.setPadding(0, 0, 0, 0);
                                    txtimg3.setPadding(0, 0, 0, 0);
                                    txtimg32.setPadding(0, 0, 0, 0);
                                    txtimg4.setPadding(0, 0, 0, 0);
                                    txtimg42.setPadding(0, 0, 0, 0);
                                    txtimg5.setPadding(0, 0, 0, 0);
                                    txtimg52.setPadding(0, 0, 0, 0);
                                    txtimg6.setPadding(0, 0, 0, 0);
                                    txtimg62.setPadding(0, 0, 0, 0);

                                    //Font TextView
                                    txtimg1.setTypeface(null, Typeface.BOLD);
                                    txtimg2.setTypeface(null, Typeface.BOLD);
                                    txtimg3.setTypeface(null, Typeface.BOLD);
                                    txtimg4.setTypeface(null, Typeface.BOLD);
                                    txtimg5.setTypeface(null, Typeface.BOLD);
                                    txtimg6.setTypeface(null, Typeface.BOLD);

                                    //Text
                                    txtimg1.setText(vLeaveRequestType);
                                    // Each pair is a bold label from string resources and the
                                    // tapped row's value; the type line shows the numeric id, not
                                    // its description.
                                    txtimg12.setText(""+ MyArrList.get(position).get("id_leavetype"));
                                    txtimg2.setText(vLeaveRequestDate);
                                    txtimg22.setText( MyArrList.get(position).get("startDate")+" - "+ MyArrList.get(position).get("stopDate"));
                                    txtimg3.setText(vLeaveRequestTime);
                                    txtimg32.setText( MyArrList.get(position).get("time_start")+" - "+ MyArrList.get(position).get("time_finished"));
                                    txtimg4.setText(vLeaveRequestTotal);
                                    txtimg42.setText(MyArrList.get(position).get("TOTAL_DATE"));
                                    txtimg5.setText(vLeaveRequestReason);
                                    txtimg52.setText(" "+ MyArrList.get(position).get("REASON_LEAVE"));
                                    txtimg6.setText(vLeaveREquestStatus);
                                    txtimg62.setText( MyArrList.get(position).get("Status"));

                                                // The dialog title is the Thai leave description of
                                                // the tapped row.
                                                viewDetail.setIcon(android.R.drawable.btn_star_big_on);
                                                viewDetail.setTitle(""+MyArrList.get(position).get("DESC_THAI_LEAVE"));

                                                viewDetail.setView(layout);

                                                // OK only closes the dialog; nothing else reacts to
                                                // it.
                                                viewDetail.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        dialog.dismiss();
                                                    }
                                                });

                                                viewDetail.create();
                                                viewDetail.show();
                                }


                            }
                        });

                    }

                }
                catch(JSONException e)
                {
                    // Shows the parse error text, while MyArrList keeps whatever rows were added
                    // before the failing record.
                    final Toast toast = Toast.makeText(getActivity(), "! Error : " +e.getMessage() ,Toast.LENGTH_LONG);
                    toast.show();
                    e.printStackTrace();
                }
            }


            else if(intent.getAction().equals("GetEmpLeaveType"))
            {
                try
                {

                    Log.d("GetLeaveType",intent.getStringExtra("data"));
                    JSONArray contacts = new JSONArray (intent.getStringExtra("data"));

                    // menuList and values are filled in the same loop, so position i in the
                    // dialog's list matches menuList entry i; tempMenu is a final alias so the
                    // click listener can reach the list.
                    ArrayList<MenuListItem> menuList = new ArrayList<MenuListItem>();


                    final ArrayList<MenuListItem> tempMenu = menuList;
                    String leaveTypeTh ;
                    String leaveTypeEn ;
                    String leaveTypeImg ;
                    Integer leaveTypeID ;

                    String[] values = new String[contacts.length()];
                    for (int i = 0; i < contacts.length(); i++)
                    {

                        JSONObject c = contacts.getJSONObject(i);
                        // ID_LEAVETYPE is read as a string and parsed. A non-numeric value throws
                        // NumberFormatException, which the catch of Exception below handles, and
                        // then no dialog is shown.
                        leaveTypeID= Integer.parseInt(c.getString("ID_LEAVETYPE"));
                        leaveTypeTh=c.getString("LeaveTypeTH");
                        leaveTypeEn="";
                        leaveTypeImg="";
                        // The Thai name is passed twice, with empty strings for the last two
                        // arguments.
                        menuList.add(new MenuListItem(leaveTypeID,leaveTypeTh,leaveTypeTh,leaveTypeEn, leaveTypeImg));
                        values[i]=leaveTypeTh;
                    }

                    // A raw ArrayAdapter over the Thai names, one simple text row each.
                    ArrayAdapter adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1, values);
                    ImageButton ib;  ListView lv;
                    // A plain dialog with the dialog_1 layout: its ib button closes it and its lv
                    // list shows the names.
                    final Dialog dialog = new Dialog(getActivity());

                    dialog.setTitle("Please select item:");

                    dialog.setContentView(R.layout.dialog_1);

                    ib = (ImageButton) dialog.findViewById(R.id.ib);
                    lv = (ListView) dialog.findViewById(R.id.lv);

                    lv.setAdapter(adapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                  TextView et;

                                                  @Override
                                                  public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                                                      // Ignores clicks once the dialog has been dismissed.
                                                      if (dialog.isShowing()) {

                                                          String item = (String) l.getItemAtPosition(position);
                                                          MenuListItem moreText=tempMenu.get(position);
                                                          // The selection is kept in the fragment fields and
                                                          // shown in the filter label.
                                                          leaveID=moreText.getId();
                                                          leavetype_str = moreText.getName();

                                                          Log.d("leavetype_str",leavetype_str);
                                                          TextView txtLeaveType = ((TextView) getActivity().findViewById(R.id.txtLeaveType));
                                                          txtLeaveType.setText(leavetype_str);
                                                          // The first four characters of the name are sent as
                                                          // the leave type filter, so a name "ABCD xyz" sends
                                                          // leavetype=ABCD; a name shorter than four
                                                          // characters throws StringIndexOutOfBoundsException
                                                          // here.
                                                          session.Live_History_type=leavetype_str.substring(0, 4);
                                                          Log.d("leavetype_str2",session.Live_History_type);



                                                          String hostName = getResources().getString(R.string.hostWSName);
                                                          String agentid = getResources().getString(R.string.agentid);
                                                          String agentcode = getResources().getString(R.string.agentcode);
                                                          String vEmployeeID = session.EmpId;

                                                          Calendar calendar = Calendar.getInstance();
                                                          int vYear = calendar.get(Calendar.YEAR);

                                                          // Filtered history for the current year; unlike the
                                                          // full history request, it sends no service
                                                          // parameter.
                                                          String vurl =hostName + "/ws/api/HRMSdata/GetLeaveHistoryByLeaveType/";
                                                          vurl=vurl   + "?Empid="+ vEmployeeID
                                                                      + "&leavetype="+session.Live_History_type
                                                                      + "&year="+ vYear
                                                                      + "&agentid="+ agentid
                                                                      + "&agentcode="+ agentcode;

                                                          Intent mIntent = new Intent(getActivity(), AAWebService.class);
                                                          mIntent .putExtra("url", vurl);
                                                          mIntent .putExtra("code", "GetLeaveHistoryByLeaveType");
                                                          pd = ProgressDialog.show(  getActivity(), "HRMS",  "Connecting server....");
                                                          getActivity().startService(mIntent);

                                                          // This request's timer closes the dialog after 1
                                                          // second instead of 3.
                                                          mCount1 = new CountDownTimer(1000, 1000) {
                                                              @Override
                                                              public void onTick(long millisUntilFinished) {
                                                              }

                                                              @Override
                                                              public void onFinish() {
                                                                  if (MyRequestFragment.active)
                                                                  {
                                                                      if (pd != null && pd.isShowing()) {pd.dismiss();}
                                                                  }
                                                              }
                                                          }.start();

                                                          // Closes the picker once the request is sent; the
                                                          // reply arrives later as GetLeaveHistoryByLeaveType.
                                                          dialog.dismiss();
                                                      }
                                                  }

                                                  // Stores the passed TextView in et and returns the
                                                  // listener itself, so the listener can be created
                                                  // and set up in one expression.
                                                  private AdapterView.OnItemClickListener init(TextView et) {
                                                      this.et = et;
                                                      return this;
                                                  }
                                              }.init(txtLeaveType)
                    );

                    // The image button closes the picker without a selection, leaving the filter
                    // and the list unchanged.
                    ib.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Copies the window's current attributes and widens them to the full screen
                    // width.
                    WindowManager.LayoutParams param = new WindowManager.LayoutParams();
                    param.copyFrom(dialog.getWindow().getAttributes());
                    param.width=WindowManager.LayoutParams.MATCH_PARENT;

                    dialog.show();

                    // Applied after show(), so the full width is set on the window that is now
                    // visible.
                    dialog.getWindow().setAttributes(param);
                }
                catch (Exception e)
                {
                    // Any failure while parsing or building the dialog, not only a JSON error,
                    // ends here and is shown as a toast, and no dialog appears.
                    Log.d("ReadRdaJSONFeedTask", e.getLocalizedMessage() ==null?"":e.getLocalizedMessage());
                    Log.d("test_recieve3",e.getMessage().toString());

                    Toast.makeText(getActivity(), "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
    else if(intent.getAction().equals("GetLeaveHistoryByLeaveType"))
    {
        try
        {

            // Parses the filtered reply and starts a new, empty MyArrList before any rows are
            // added.
            JSONArray contacts = new JSONArray (intent.getStringExtra("data"));
             MyArrList = new ArrayList<HashMap<String, String>>();

            // With no rows, besides the toast, a new adapter over the empty list makes the list
            // view redraw with zero rows, so the previous results disappear.
            if (contacts.length() == 0 ){
                final Toast toast = Toast.makeText(getActivity(), "No Record ", Toast.LENGTH_LONG);
                toast.show();


                MyArrList.clear();

                ListView listView = (ListView) getActivity().findViewById(R.id.listView1);
                listView.setAdapter(new ImageAdapter(getActivity()));
                registerForContextMenu(listView);

            }
            // Unlike the full history reply, this branch neither resets the label nor checks
            // Status, so every row opens the detail dialog.
            for (int i = 0; i < contacts.length(); i++)
            {

                JSONObject c = contacts.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id_leavetype", String.valueOf(c.getInt("id_leavetype")));

                map.put("Time_year",String.valueOf(c.getInt("Time_year")));
                map.put("id_emp", String.valueOf(c.getInt("id_emp")));
                map.put("code_leave", String.valueOf(c.getInt("code_leave")));
                map.put("DESC_THAI_LEAVE", c.getString("DESC_THAI_LEAVE"));
                map.put("DESC_ENG_LEAVE",  c.getString("DESC_ENG_LEAVE"));
                map.put("Status", c.getString("Status"));
                map.put("startDate", c.getString("startDate"));
                map.put("stopDate", c.getString("stopDate"));
                map.put("Date_Start", c.getString("Date_Start"));
                map.put("DATE_FINISHED", c.getString("DATE_FINISHED"));
                map.put("REASON_LEAVE", c.getString("REASON_LEAVE"));
                // Same TOTAL_DATE conversion as above, so 1 becomes "1.0"; Time_year keeps the
                // getInt text in this branch.
                map.put("TOTAL_DATE", String.valueOf(c.getDouble("TOTAL_DATE")));
                map.put("Periodofday", c.getString("Periodofday"));
                map.put("time_start", c.getString("time_start"));
                map.put("time_finished", c.getString("time_finished"));

                MyArrList.add(map);

                // As in the full history branch, only the adapter and listener from the final
                // iteration remain, and each new adapter reads the whole MyArrList built so far.
                ListView listView = (ListView) getActivity().findViewById(R.id.listView1);
                listView.setAdapter(new ImageAdapter(getActivity()));
                registerForContextMenu(listView);


                final AlertDialog.Builder viewDetail = new AlertDialog.Builder(    getActivity());
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id)
                    {

                        View layout = inflater.inflate(R.layout.custom_fullimage_dialog_lh,
                                (ViewGroup) getActivity().findViewById(R.id.layout_root));
                        ImageView image = (ImageView) layout.findViewById(R.id.fullimage1);
                        // Looks up drawable "img" plus the leave type id, as the adapter does.
                        image.setImageResource(getResources().getIdentifier("img"+  MyArrList.get(position).get("id_leavetype"), "drawable",   getActivity().getPackageName()));
                        TextView txtimg1 = (TextView) layout.findViewById(R.id.txtimg1);
                        TextView txtimg12 = (TextView) layout.findViewById(R.id.txtimg12);
                        TextView txtimg2 = (TextView) layout.findViewById(R.id.txtimg2);
                        TextView txtimg22 = (TextView) layout.findViewById(R.id.txtimg22);
                        TextView txtimg3 = (TextView) layout.findViewById(R.id.txtimg3);
                        TextView txtimg32 = (TextView) layout.findViewById(R.id.txtimg32);
                        TextView txtimg4 = (TextView) layout.findViewById(R.id.txtimg4);
                        TextView txtimg42 = (TextView) layout.findViewById(R.id.txtimg42);
                        TextView txtimg5 = (TextView) layout.findViewById(R.id.txtimg5);
                        TextView txtimg52 = (TextView) layout.findViewById(R.id.txtimg52);
                        TextView txtimg6 = (TextView) layout.findViewById(R.id.txtimg6);
                        TextView txtimg62 = (TextView) layout.findViewById(R.id.txtimg62);

                        String vLeaveRequestType =getResources().getString(R.string.txtLeaveType);
                        String vLeaveRequestDate =getResources().getString(R.string.txtLeavedate);
                        String vLeaveRequestTime = getResources().getString(R.string.txtLeaveTime);
                        String vLeaveRequestTotal = getResources().getString(R.string.txtLeaveTotal);
                        String vLeaveRequestReason =getResources().getString(R.string.txtLeaveReason);
                        String vLeaveREquestStatus =getResources().getString(R.string.txtLeaveStatus);



                        //Padding
                        txtimg1.setPadding(0, 0, 0, 0);
                        txtimg12.setPadding(0, 0, 0, 0);
                        txtimg2.setPadding(0, 0, 0, 0);
                        txtimg22.setPadding(0, 0, 0, 0);
                        txtimg3.setPadding(0, 0, 0, 0);
                        txtimg32.setPadding(0, 0, 0, 0);
                        txtimg4.setPadding(0, 0, 0, 0);
                        txtimg42.setPadding(0, 0, 0, 0);
                        txtimg5.setPadding(0, 0, 0, 0);
                        txtimg52.setPadding(0, 0, 0, 0);
                        txtimg6.setPadding(0, 0, 0, 0);
                        txtimg62.setPadding(0, 0, 0, 0);

                        //Font TextView
                        txtimg1.setTypeface(null, Typeface.BOLD);
                        txtimg2.setTypeface(null, Typeface.BOLD);
                        txtimg3.setTypeface(null, Typeface.BOLD);
                        txtimg4.setTypeface(null, Typeface.BOLD);
                        txtimg5.setTypeface(null, Typeface.BOLD);
                        txtimg6.setTypeface(null, Typeface.BOLD);

                        //Text
                        txtimg1.setText(vLeaveRequestType);
                        txtimg12.setText(""+ MyArrList.get(position).get("id_leavetype"));
                        txtimg2.setText(vLeaveRequestDate);
                        txtimg22.setText( MyArrList.get(position).get("startDate")+" - "+ MyArrList.get(position).get("stopDate"));
                        txtimg3.setText(vLeaveRequestTime);
                        txtimg32.setText( MyArrList.get(position).get("time_start")+" - "+ MyArrList.get(position).get("time_finished"));
                        txtimg4.setText(vLeaveRequestTotal);
                        txtimg42.setText(MyArrList.get(position).get("TOTAL_DATE"));
                        txtimg5.setText(vLeaveRequestReason);
                        txtimg52.setText(" "+ MyArrList.get(position).get("REASON_LEAVE"));
                        txtimg6.setText(vLeaveREquestStatus);
                        txtimg62.setText( MyArrList.get(position).get("Status"));

                        viewDetail.setIcon(android.R.drawable.btn_star_big_on);
                        viewDetail.setTitle(""+MyArrList.get(position).get("DESC_THAI_LEAVE"));

                        viewDetail.setView(layout);

                        viewDetail.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                        viewDetail.create();
                        viewDetail.show();

                    }
                });



            }



        }
        catch(JSONException e)
        {
            final Toast toast = Toast.makeText(getActivity(), "! Error : " +e.getMessage() ,Toast.LENGTH_LONG);
            toast.show();
            e.printStackTrace();
        }
    }

        else
            {
                // Any action that passes the filter but matches none of the branches above shows
                // this toast.
                Toast.makeText(getActivity(), "Error : BroadcastReceiver unknown intent filter", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adapter over the fragment's MyArrList field rather than its own copy, so it shows whatever
     * list the field currently holds; a new instance is set whenever the list is replaced.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        public int getCount()
        {
            // The row count is read from MyArrList at each call.
            return MyArrList.size();
        }

        public Object getItem(int i)
        {
            // Returns the position itself, not the row map; the click listeners read rows from
            // MyArrList by position instead.
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Reuses a recycled row view when the list offers one and inflates activity_column_lh
            // only otherwise. Every field below is set again, so a reused row shows no stale data.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.activity_column_lh, null);
            }

            ImageView mImgView = (ImageView) convertView.findViewById(R.id.ColImgPath);
            // Both icons are forced to 100 by 100 pixels and center-cropped.
            mImgView.getLayoutParams().height = 100;
            mImgView.getLayoutParams().width = 100;
            mImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The leave type icon is drawable "img" plus the id, so id 2 gives "img2".
            int imageresid = context.getResources().getIdentifier("img"+ MyArrList.get(i).get("id_leavetype"), "drawable", context.getPackageName());
            mImgView.setImageResource(imageresid);


            ImageView mImgView2 = (ImageView) convertView.findViewById(R.id.ColImgPath2);
            mImgView2.getLayoutParams().height = 100;
            mImgView2.getLayoutParams().width = 100;
            mImgView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The status icon is the status text in lower case, so "PROCESS" looks for a drawable
            // named "process".
            int imageresid2 = context.getResources().getIdentifier(MyArrList.get(i).get("Status").toLowerCase(), "drawable", context.getPackageName());
            mImgView2.setImageResource(imageresid2);

            TextView desc21 = (TextView) convertView.findViewById(R.id.ColImgDesc21);
            desc21.setText("ID : " + MyArrList.get(i).get("id_leavetype"));
            desc21.setTypeface(null, Typeface.BOLD);

            TextView desc22 = (TextView) convertView.findViewById(R.id.ColImgDesc22);
            String txtLeaveRequestType = getResources().getString(R.string.txtLeaveType);
            String  Lang_Str=session.lang;
            Log.d("Lang_Str 123",Lang_Str);
            // The description language follows session.lang: "th" and any unknown value show the
            // Thai text, and "en" shows the English one.
            if (Lang_Str.equals("th") )
            {
                desc22.setText(txtLeaveRequestType+ MyArrList.get(i).get("DESC_THAI_LEAVE"));
            }
            else if (Lang_Str.equals("en"))
            {
                desc22.setText(txtLeaveRequestType+  MyArrList.get(i).get("DESC_ENG_LEAVE"));
            }
            else
            {
                desc22.setText(txtLeaveRequestType+  MyArrList.get(i).get("DESC_THAI_LEAVE"));
            }
            desc22.setTypeface(null, Typeface.BOLD);



            TextView desc23 = (TextView) convertView.findViewById(R.id.ColImgDesc23);

            desc23.setPadding(0, 0, 0, 0);
            // The date line is the date label followed by the start and stop dates joined by " -
            // ".
            desc23.setText(getResources().getString(R.string.txtLeavedate)+ MyArrList.get(i).get("startDate")+" - "+ MyArrList.get(i).get("stopDate"));
            desc23.setTypeface(null, Typeface.BOLD);

            return convertView;
        }

    }

}
