/*
 * Lists one employee's pending time-attendance clearing requests for an approver and hands the
 * chosen request to the approval screen. onCreate builds a request URL from string resources and
 * session fields, shows a progress dialog, starts AAWebService and arms a 15-second timeout.
 * onResume registers the CallWebService receiver for the list action, and onPause unregisters it.
 * The receiver parses the JSON reply into MyArrList, which ImageAdapter reads to draw rows.
 * Tapping a row copies that request into session fields before opening TimeAttendanceApprove,
 * while an empty reply or the Up button opens MainActivity with position "10".
 */
package aa2.network2.hrmsmobileapp2;

import activity.AAWebService;
import activity.MainActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeAtendanceApproveItem extends AppCompatActivity {
    /**
     * Read by the timeout callback, which reports a network error only while this is true.
     */
    static boolean active = true;
    /**
     * One map per request, keyed by the JSON field names. It is rebuilt on each list broadcast and
     * read by position in both the adapter and the click listener.
     */
    ArrayList<HashMap<String, String>> MyArrList;
    /**
     * Shown while the list request is pending. Either the receiver or the timeout dismisses it,
     * whichever comes first.
     */
    ProgressDialog pd;
    CountDownTimer mCount1;
    /**
     * A single instance is created in onCreate so that onResume registers and onPause unregisters
     * the same object. onCreate always runs before onResume, so it is set by then.
     */
    CallWebService callWebServiceObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_time_atendance_approve_item);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Puts the requester's name, taken from session, after the fixed prefix.
        toolbar.setTitle("Clear Time:" + session.Emp_Name_Timeatt_Req);
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        //start web service
        Intent intentService = new Intent(this, AAWebService.class);
        Resources r = getResources();
        String ipaddress = r.getString(R.string.hostWSName);
        String agentld = r.getString(R.string.agentid);
        String agentcode = r.getString(R.string.agentcode);
        String emp=session.Emp_Id_Timeatt_App;
        String empR=session.Emp_Id_Timeatt_Req;
        String lang=session.lang;
        int year = session.Year_Timeatt_Req;
        String AppPath = "/ws/api/HRMSMobile/GetListRequestNotTimeStampForApprove/";
        // empid is the requester and App_Empid is the approver. For example, requester "123" and
        // approver "456" give "?empid=123&App_Empid=456&year=..." followed by the agent
        // credentials.
        String urlparm = "?empid=" + empR + "&App_Empid=" + emp + "&year=" + year + "&agentid=" + agentld + "&agentcode=" + agentcode;
        intentService.putExtra("url", ipaddress + AppPath + urlparm);
        // This is the same name as the action filtered in onResume, so the two strings must stay
        // equal for the reply to reach the receiver.
        intentService.putExtra("code", "GetListRequestNotTimeStampForApprove");
        pd = ProgressDialog.show(this, "HRMS", "Connecting server....");
        startService(intentService);

        // Runs 15 000 ms with 1000 ms ticks. Ticks are ignored, and only onFinish acts.
        mCount1 = new CountDownTimer(1000 * 15, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // If the receiver already dismissed the dialog, isShowing() is false and no error
                // toast appears.
                if (active == true && pd != null && pd.isShowing()) {
                    pd.dismiss();
                    Toast.makeText(TimeAtendanceApproveItem.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                }
            }

        }.start();

        callWebServiceObj = new CallWebService();
    }

    @Override
    protected void onResume() {
        //log
        Resources r = getResources();
        String ipaddress = r.getString(R.string.hostWSName);
        String agentld = r.getString(R.string.agentid);
        String agentcode = r.getString(R.string.agentcode);
        String AppPath = "/ws/api/HRMSMobile/AppActivityLog/";
        String urlparm = "?PageName=TimeAtendanceApproveItem&EmpId=" + session.EmpId + "&Account=" + session.UserAccount +
                "&agentid=" + agentld + "&agentcode=" + agentcode;
        // Logs a visit to this page each time the screen resumes, not only on first creation.
        MyUtilities.StartWebService(this, ipaddress + AppPath + urlparm, "IpsLog");

        // listen for web service results
        IntentFilter i1 = new IntentFilter("GetListRequestNotTimeStampForApprove");
        // Registered only while resumed. A list result broadcast while the screen is paused
        // reaches no receiver here, so the dialog then stays until the timeout.
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, i1);

        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callWebServiceObj);
        super.onPause();
    }

    private class CallWebService extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed before the action is checked, so any broadcast, even an unknown one,
            // closes the dialog.
            pd.dismiss();

            String action = intent.getAction();
            // Log replies need no handling.
            if (action.equals("IpsLog")) {
            } else if (action.equals("GetListRequestNotTimeStampForApprove"))
            {
                try {
                    JSONArray jData = new JSONArray(intent.getStringExtra("data"));
                    final ListView listView = (ListView) findViewById(R.id.listView1);
                    MyArrList = new ArrayList<HashMap<String, String>>();

                    // An empty array opens MainActivity, but this method keeps running. The loop
                    // adds nothing, and the click listener is still attached to an empty list.
                    if (jData.length() == 0) {
                        Intent mainIntent = new Intent(TimeAtendanceApproveItem.this, MainActivity.class);
                        mainIntent.putExtra("position", "10");
                        startActivity(mainIntent);
                    }

                    for (int i = 0; i < jData.length(); i++) {
                        JSONObject jData_Obj = jData.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // ID_EMP is read as an int and stored as text. A missing or mistyped key
                        // throws JSONException, which ends parsing at that row, keeps the rows
                        // already added and shows the error toast.
                        String IDEMP = String.valueOf(jData_Obj.getInt("ID_EMP"));
                        String EMPNAME = jData_Obj.getString("EMPNAME");
                        String DDATE = jData_Obj.getString("DDATE");
                        String ATTTYPE = jData_Obj.getString("ATTTYPE");
                        String DATECLOCK = jData_Obj.getString("DATECLOCK");
                        String ATTREASON = jData_Obj.getString("ATTREASON");
                        String STATUS = jData_Obj.getString("STATUS");
                        String INFOTYPE = jData_Obj.getString("INFOTYPE");

                        map.put("ID_EMP", IDEMP);
                        map.put("EMPNAME", EMPNAME);
                        map.put("DDATE", DDATE);
                        map.put("ATTTYPE", ATTTYPE);
                        map.put("DATECLOCK", DATECLOCK);
                        map.put("ATTREASON", ATTREASON);
                        map.put("STATUS", STATUS);
                        map.put("INFOTYPE", INFOTYPE);
                        MyArrList.add(map);

                        // A new adapter is set for every row. Because the adapter reads MyArrList
                        // live, the last one set shows all parsed rows.
                        listView.setAdapter(new ImageAdapter(TimeAtendanceApproveItem.this));
                    }
                    registerForContextMenu(listView);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TimeAtendanceApproveItem.this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parentAdapter, View view,
                                                int position, long id) {

                            // The tapped position indexes MyArrList directly, since the adapter
                            // maps position to the same index. This overwrites Emp_Id_Timeatt_Req,
                            // which onCreate used as the requester id.
                            session.Emp_Id_Timeatt_Req = MyArrList.get(position).get("ID_EMP");
                            session.Emp_Timeatt_Date = MyArrList.get(position).get("DDATE");
                            session.Emp_Timeatt_InfoType = MyArrList.get(position).get("INFOTYPE");
                            session.Emp_Timeatt_Clock = MyArrList.get(position).get("DATECLOCK");
                            session.Emp_Timeatt_Type = MyArrList.get(position).get("ATTTYPE");
                            session.Emp_Timeatt_Reason = MyArrList.get(position).get("ATTREASON");

                            Intent intent = new Intent(TimeAtendanceApproveItem.this, TimeAttendanceApprove.class);
                            startActivity(intent);

                        }
                    });
                } catch (JSONException e) {
                    Toast.makeText(TimeAtendanceApproveItem.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(TimeAtendanceApproveItem.this, "Error : BroadcastReceiver unknown intent filter", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //-------------------------------------ImageAdapter------------------------------------------//
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the list size live, so it reflects whatever MyArrList holds at draw time.
            return MyArrList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself, not the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old content until every field below is overwritten for the
            // new position.
            View rowView = convertView;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // reuse views
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.activity_column_timeatt_item, null);
            }

            // calendar image for the day of the month
            ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.ColImg);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // These values are raw pixels set on the existing layout params, not
            // density-independent units.
            layoutParams.height = 100;
            layoutParams.width = 100;

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The first two characters of DDATE pick the calendar drawable. For example, "05/..."
            // gives "05", so the name becomes "calendar05". A DDATE shorter than two characters
            // throws here.
            String day = MyArrList.get(position).get("DDATE").substring(0, 2);
            // getIdentifier returns 0 when no drawable has that name.
            int imageResource = context.getResources().getIdentifier("calendar" + day, "drawable", context.getPackageName());
            imageView.setImageResource(imageResource);

            TextView textView1 = (TextView) rowView.findViewById(R.id.ColDate);
            textView1.setPadding(10, 0, 0, 0);
            // Each label joins a localized prefix string with the raw field value.
            textView1.setText(getResources().getString(R.string.EmpDate_str) + MyArrList.get(position).get("DDATE"));
            textView1.setTypeface(null, Typeface.BOLD);

            TextView textView2 = (TextView) rowView.findViewById(R.id.ColAttType);
            textView2.setPadding(10, 0, 0, 0);
            textView2.setText(getResources().getString(R.string.EmpDateType_str) + MyArrList.get(position).get("ATTTYPE"));
            textView2.setTypeface(null, Typeface.BOLD);

            TextView textView3 = (TextView) rowView.findViewById(R.id.ColDateClock);
            textView3.setPadding(10, 0, 0, 0);
            textView3.setText(getResources().getString(R.string.EmpTime_str) + MyArrList.get(position).get("DATECLOCK"));
            textView3.setTypeface(null, Typeface.BOLD);

            ImageView imageView2 = (ImageView) rowView
                    .findViewById(R.id.ColStatus);
            ViewGroup.LayoutParams layoutParams2 = imageView2.getLayoutParams();
            layoutParams2.height = 80;
            layoutParams2.width = 80;
            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every row shows the "process" icon, whatever its STATUS value.
            int imageResource2 = context.getResources().getIdentifier("process", "drawable", context.getPackageName());
            imageView2.setImageResource(imageResource2);

            return rowView;
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_time_atendance_approve_item, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up leads to MainActivity with position "10", the same target used when the list
                // comes back empty.
                Intent intent = new Intent(TimeAtendanceApproveItem.this, MainActivity.class);
                intent.putExtra("position", "10");
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
