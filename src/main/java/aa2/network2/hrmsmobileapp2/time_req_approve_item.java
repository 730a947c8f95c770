/*
 * Loads one employee's leave requests for an approver from the GetLeaveEmpListForAppItem web call,
 * using the approver and employee IDs held in session, and lists them. onCreate starts the request
 * through AAWebService, shows a progress dialog and starts a 15-second timeout. The CallWebService
 * receiver, registered only between onResume and onPause, parses the JSON reply into MyArrList,
 * which ImageAdapter renders row by row. Tapping a row copies that request's fields into session
 * and opens time_req_approve. An empty reply sends the user to MainActivity at position "9".
 */
package aa2.network2.hrmsmobileapp2;

import activity.AAWebService;
import activity.MainActivity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class time_req_approve_item extends AppCompatActivity {
    /**
     * Built once in onCreate. It is registered in onResume and unregistered in onPause, and the
     * same instance must be passed to both calls for the unregister to match.
     */
    CallWebService CallWebServiceObj;
    /**
     * Shown before the service starts. It is closed either by the receiver, on any delivered
     * broadcast, or by the timeout timer.
     */
    ProgressDialog pd;
    CountDownTimer mCount1;
    /**
     * Holds one map per leave request, keyed by the JSON field names. It stays null until a reply
     * is parsed, and the adapter and the row click handler both index it by list position.
     */
    ArrayList<HashMap<String, String>> MyArrList ;
    /**
     * Static, so it is shared by all instances. The timeout shows its toast only while this is
     * true.
     */
    static boolean active = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_time_req_approve_item);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("App Leave:" + session.Emp_Name_Leave_Req);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setNavigationIcon(R.drawable.ic_action_back);

        // The request URL is the host string plus a query string. Parameter values are appended as
        // plain text, so the session IDs appear in the URL exactly as stored.
        Intent iWS = new Intent(this, AAWebService.class);
        String host = this.getResources().getString(R.string.hostWSName); // Server Path
        String agentid = this.getResources().getString(R.string.agentid);  	// Value Agentid from strings.xml
        String agentcode = this.getResources().getString(R.string.agentcode);  // Value Agentcode
        String AppID = session.Emp_Id_Leave_App;
        String EmpId = session.Emp_Id_Leave_Req;
        String Language = session.lang;
        Calendar cal = Calendar.getInstance();
        int Year = session.Year_Timeatt_Req;
        String suburl = "/ws/api/HRMSMobile/GetLeaveEmpListForAppItem/";
        suburl = suburl + "?AppId=" + AppID;
        suburl = suburl + "&EmpId=" + EmpId;
        suburl = suburl + "&agentid=" + agentid;
        suburl = suburl + "&agentcode=" + agentcode;
        iWS.putExtra("url", host + suburl);
        // This code matches the action of the IntentFilter set up in onResume, which is the only
        // action the receiver listens for.
        iWS.putExtra("code", "GetLeaveEmpListForAppItem");
        pd = ProgressDialog.show(this, "HRMS", "Connecting server....");
        startService(iWS);
        // Gives the server 15 s (15000 ms, ticking every 1000 ms with no per-tick work). If the
        // dialog is still showing when time runs out, it is dismissed and a network error toast
        // appears.
        mCount1 = new CountDownTimer(15000, 1000) {
            public void onFinish() {
                if (active && pd != null && pd.isShowing()) {
                    pd.dismiss();
                    Toast.makeText(time_req_approve_item.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
        // Created after startService. It can only receive once onResume registers it, and Android
        // always calls onResume after onCreate, so it is never null at registration.
        CallWebServiceObj = new CallWebService();
    }

    @Override
    protected void onResume() {
        String host = getResources().getString(R.string.hostWSName);
        String agentid = getResources().getString(R.string.agentid);
        String agentcode = getResources().getString(R.string.agentcode);
        // Sends a page-visit log on every resume, tagged "IpsLog", with the logged-in employee and
        // account.
        String suburl = "/ws/api/HRMSMobile/AppActivityLog/";
        suburl += "?PageName=time_req_approve_item";
        suburl += "&EmpId=" + session.EmpId;
        suburl += "&Account=" + session.UserAccount;
        suburl += "&agentid=" + agentid;
        suburl += "&agentcode=" + agentcode;
        MyUtilities.StartWebService(this, host+suburl, "IpsLog");

        IntentFilter intentFilterObj = new IntentFilter("GetLeaveEmpListForAppItem");
        // Registering here and unregistering in onPause means a reply broadcast sent while the
        // screen is paused does not reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(CallWebServiceObj, intentFilterObj);
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(CallWebServiceObj);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_time_atendance_approve_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar back arrow opens MainActivity at position "9" instead of finishing this
            // activity.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("position", "9");
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The hardware back key is swallowed, so the toolbar arrow is the only way out of this screen.
     */
    @Override
    public void onBackPressed() {
        // Do nothing !
    }

    private class CallWebService extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs before the action is checked, so any delivered broadcast closes the dialog. The
            // timer then finds it not showing and stays silent.
            pd.dismiss();
            JSONArray json;
            // An "IpsLog" broadcast is ignored here. With the filter registered in onResume, only
            // GetLeaveEmpListForAppItem actually arrives.
            if (intent.getAction().equals("IpsLog")){

            }else if (!intent.getAction().equals("GetLeaveEmpListForAppItem")){
                Toast.makeText(time_req_approve_item.this, "Error : BroadcastReceiver unknown intent filter", Toast.LENGTH_SHORT).show();
            }else {
                try {
                    // A missing or malformed "data" extra makes the JSONArray constructor throw,
                    // which the catch below reports.
                    json = new JSONArray(intent.getStringExtra("data"));
                    // With no pending requests, MainActivity is started. Parsing then continues
                    // over zero elements, so nothing is added to the list.
                    if (json.length() == 0){
                        Intent WSIntent = new Intent(time_req_approve_item.this,MainActivity.class);
                        WSIntent.putExtra("position", "9");
                        startActivity(WSIntent);
                    }

                    // Replaced on each reply, so rows from an earlier reply never mix with the new
                    // ones.
                    MyArrList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < json.length(); i++) {

                        JSONObject explrObject = json.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<String, String>();
                        // getInt and getString throw JSONException when a field is absent, which
                        // aborts the loop and shows the error toast. Rows already added remain in
                        // the list.
                        map.put("ID_LEAVETYPE", String.valueOf(explrObject.getInt("ID_LEAVETYPE")));
                        map.put("TIME_YEAR", String.valueOf(explrObject.getInt("TIME_YEAR")));
                        map.put("ID_EMP", String.valueOf(explrObject.getInt("ID_EMP")));
                        map.put("LEAVETYPE", explrObject.getString("LEAVETYPE")); // LEAVETYPE
                        map.put("SETIME", explrObject.getString("SETIME")); // SETIME (1 ข. , Morning)
                        map.put("STATUS", explrObject.getString("STATUS")); // STATUS
                        map.put("DATE_START", explrObject.getString("DATE_START")); // date
                        map.put("DATE_FINISHED", explrObject.getString("DATE_FINISHED")); // date
                        map.put("REASON_LEAVE", explrObject.getString("REASON_LEAVE"));
                        // TOTAL_DATE goes through Double, so 0.5 becomes "0.5" and 1 becomes
                        // "1.0". That string is later passed on as the leave amount.
                        map.put("TOTAL_DATE", String.valueOf(explrObject.getDouble("TOTAL_DATE"))); // TOTAL_DATE  (0.5 , 1)
                        MyArrList.add(map);
                        ListView lst = (ListView) findViewById(R.id.listView1);
                        lst.setAdapter(new ImageAdapter(time_req_approve_item.this));
                        registerForContextMenu(lst);
                        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> a, View view, int position, long id) {
                                // SETIME is normalised by removing " - " and then ":". For
                                // example, "08:10 - 17:00" becomes "08:1017:00" and then
                                // "08101700".
                                String ddtime = MyArrList.get(position).get("SETIME");
                                String ddTime = ddtime.replace(" - ", "");
                                String ddtime1 = ddTime.replace(":", "");
                                String vDdtime = ddtime1.toString();
                                String vDdtime_text ;
                                String PeriodOfDay = "";
                                // Map the time range to the leave amount and period code
                                if(vDdtime.equals("08101700")) {
                                    vDdtime = "1F";
                                    PeriodOfDay = "F";
                                    vDdtime_text ="08101700";
                                }else if(vDdtime.equals("08101200")) {
                                    vDdtime_text ="08101200";
                                    vDdtime = "0.5A";
                                    PeriodOfDay = "A";
                                } else if(vDdtime.equals("13001700")) {
                                    vDdtime_text ="13001700";
                                    vDdtime = "0.5B";
                                    PeriodOfDay = "B";
                                }else if(vDdtime.equals("08101800")) {
                                    vDdtime_text ="08101800";
                                    vDdtime = "1F";
                                    PeriodOfDay = "F";
                                }else if(vDdtime.equals("13001800")){
                                    vDdtime_text ="13001800";
                                    vDdtime = "0.5B";
                                    PeriodOfDay = "B";
                                }else {
                                    vDdtime = "";
                                    PeriodOfDay = "";
                                    vDdtime_text ="";
                                }

                                Log.d("ddtime", ddtime1);
                                Log.d("vDdtime", vDdtime);

                                // The dates are read by fixed position: characters 0-1 are the
                                // day, 3-4 the month and 6-9 the year, with dashes between. A
                                // string that is shorter or in another layout throws here.
                                String CalendarReqFrom = MyArrList.get(position).get("DATE_START");
                                String CalendarReqFrom1 = CalendarReqFrom.replace("-", "");
                                String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                                // The month digits pick a name from a zero-based array. For
                                // example, "03" gives index 2, "Mar". Removing the dashes yields
                                // the eight-digit form stored in session.
                                String monthString = months[Integer.parseInt(CalendarReqFrom.substring(3, 5)) - 1];

                                Log.d("monthString", monthString);

                                String CalendarReqTo = MyArrList.get(position).get("DATE_FINISHED");
                                String CalendarReqTo1 = CalendarReqTo.replace("-", "");
                                String[] months1 = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                                String monthString1 = months1[Integer.parseInt(CalendarReqTo.substring(3, 5)) - 1];

                                Log.d("CalendarReqFrom", CalendarReqFrom1);
                                Log.d("CalendarReqTo", CalendarReqTo1);

                                // Everything time_req_approve needs is passed through session
                                // fields, not intent extras, so all of these must be set before it
                                // starts.
                                session.CalendarReqFrom = CalendarReqFrom1;
                                session.CalendarReqTo = CalendarReqTo1;
                                session.DdTime = vDdtime;
                                session.DdTime_text = vDdtime_text;
                                session.PeriodOfDay = PeriodOfDay;
                                session.id_com = "1";
                                session.dd_TypeLeave = MyArrList.get(position).get("ID_LEAVETYPE");
                                session.txtLeaveReq = MyArrList.get(position).get("TOTAL_DATE");
                                // This overwrites the employee ID that onCreate used to build the
                                // request, with the ID of the tapped row.
                                session.Emp_Id_Leave_Req = MyArrList.get(position).get("ID_EMP");

                                // Builds display text as day-month name-year. For example, day
                                // "05", month "03" and year digits Y give "05-Mar-Y".
                                session.CalendarReqFrom_text = (CalendarReqFrom.substring(0, 2) )
                                        + "-" + monthString + "-"
                                        + (CalendarReqFrom.substring(6, 10));
                                session.CalendarReqTo_text = (CalendarReqTo.substring(0, 2) )
                                        + "-" + monthString1 + "-"
                                        + (CalendarReqTo.substring(6, 10));
                                session.Period_text = MyArrList.get(position).get("SETIME");
                                // The leave type label joins the numeric ID and name as "ID :
                                // name".
                                session.dd_TypeLeave_text = MyArrList.get(position).get("ID_LEAVETYPE").toString() + " : " + MyArrList.get(position).get("LEAVETYPE").toString();
                                session.Reason_text = MyArrList.get(position).get("REASON_LEAVE");

                                session.Time_Year = MyArrList.get(position).get("TIME_YEAR");

                                Intent intent = new Intent(time_req_approve_item.this,time_req_approve.class);
                                startActivity(intent);
                            }
                        });

                    } // END FOR
                } catch (JSONException e) {
                    // Parse failures are shown to the user with the exception message and also
                    // printed to the log.
                    Toast.makeText(time_req_approve_item.this, "! Error : "+ e.getMessage(), Toast.LENGTH_LONG ).show();
                    e.printStackTrace();
                }

            }
        }//END RECEIVE
    }//END BroadcastReceiver

    /**
     * Renders MyArrList rows. It reads the activity's list directly, so the list must be filled
     * before this adapter is set on the ListView.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context localContext) {
            context = localContext;
        }

        public int getCount() {
            return MyArrList.size();
        }

        /**
         * Returns the position itself, not the row map. Callers read row data from MyArrList
         * instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a row only when no recycled view is given. Every field is then set on each
            // call, so recycled rows never keep old values.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_column_timereq_item, null);
            }
            ImageView imgleave = (ImageView) convertView.findViewById(R.id.ColImgPath);
            imgleave.getLayoutParams().height = 90;
            imgleave.getLayoutParams().width = 90;
            imgleave.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The leave-type icon is found by drawable name, "img" plus the type ID, so ID 3 looks
            // up "img3".
            imgleave.setImageResource(context.getResources().getIdentifier("img" + MyArrList.get(position).get("ID_LEAVETYPE"), "drawable", context.getPackageName()));

            ImageView imgstatus = (ImageView) convertView.findViewById(R.id.ColImgPath2);
            imgstatus.getLayoutParams().height = 70;
            imgstatus.getLayoutParams().width = 70;
            imgstatus.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The status icon is the drawable named by the lowercased STATUS text.
            imgstatus.setImageResource(context.getResources().getIdentifier(MyArrList.get(position).get("STATUS").toLowerCase(), "drawable", context.getPackageName()));

            TextView iddesc = (TextView) convertView.findViewById(R.id.ColImgDesc21);
            iddesc.setText("ID : " + MyArrList.get(position).get("ID_LEAVETYPE"));
            iddesc.setTypeface(null, Typeface.BOLD);
            TextView namedesc = (TextView) convertView.findViewById(R.id.ColImgDesc22);
            namedesc.setText(getResources().getString(R.string.txtLeaveType) + MyArrList.get(position).get("LEAVETYPE"));
            namedesc.setTypeface(null, Typeface.BOLD);
            TextView normalleave = (TextView) convertView.findViewById(R.id.ColImgDesc23);
            normalleave.setPadding(0,0,0,0);
            // Shows the leave period as the raw start and finish strings joined by " - ", after
            // the localized label.
            normalleave.setText(getResources().getString(R.string.txtLeavedate)+ MyArrList.get(position).get("DATE_START")+ " - "+ MyArrList.get(position).get("DATE_FINISHED"));
            normalleave.setTypeface(null, Typeface.BOLD);



            return convertView;
        }
    }

}//END CLASS
