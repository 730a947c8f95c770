/*
 * Lists the current employee's time-attendance requests that can be cancelled and opens the detail
 * screen for the one tapped. onCreate starts AAWebService for the list behind a progress dialog
 * with a 15-second fallback timer. CallWebService, registered only between onResume and onPause,
 * parses the reply into MyArrList and attaches ImageAdapter to the ListView. A tap copies that
 * row's employee id, date, cause, clock time, type and reason into static session fields, which
 * TimeAttendanceCancleItem reads in its own onCreate, so they are set before that activity starts.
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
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

public class TimeAttendance_Cancle extends AppCompatActivity {

    /**
     * Static, so every instance shares it; the timer acts only while it is true.
     */
    static boolean active = true;
    /**
     * One map per row with string values under ID_EMP, EMPNAME, DDATE, ATTTYPE, DATECLOCK,
     * ATTREASON, STATUS and INFOTYPE; each reply replaces the list, and the adapter and click
     * handler index it by list position.
     */
    ArrayList<HashMap<String, String>> MyArrList;
    ProgressDialog pd;
    CallWebService callWebServiceObj;
    CountDownTimer mCount1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_time_attendance__cancle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nav_item_CalendarCancel));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        //---------------------------------------------set Web Service get request list for cancel
        Intent intent = new Intent(this, AAWebService.class);
        String hostWSName = getResources().getString(R.string.hostWSName);
        String agentId = getResources().getString(R.string.agentid);
        String agentcode = getResources().getString(R.string.agentcode);
        String empid = session.EmpId;
        String url = hostWSName + "/ws/api/HRMSMobile/GetListRequestNotTimeStampAllForCancel/";
        url += "?empid=" + empid;
        url += "&agentid=" + agentId;
        url += "&agentcode=" + agentcode;
        intent.putExtra("url", url);
        // The code is the same string that onResume registers as a broadcast action, so the reply
        // reaches CallWebService under that action.
        intent.putExtra("code", "GetListRequestNotTimeStampAllForCancel");
        pd = ProgressDialog.show(TimeAttendance_Cancle.this, "HRMS", "Connecting server....");

        startService(intent);
        /////////
        mCount1 = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
                // not use
            }
            public void onFinish() {
                if (active ) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                        Toast.makeText(TimeAttendance_Cancle.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.start();

        // Created at the end of onCreate, which still runs before onResume registers it.
        callWebServiceObj = new CallWebService();

    }
    @Override
    protected void onResume() {
        String hostWSName = getResources().getString(R.string.hostWSName);
        String agentId = getResources().getString(R.string.agentid);
        String agentcode = getResources().getString(R.string.agentcode);
        String url = hostWSName + "/ws/api/HRMSMobile/AppActivityLog/";
        url += "?PageName=TimeAttendance_Cancle";
        url += "&EmpId=" + session.EmpId;
        url += "&Account=" + session.UserAccount;
        url += "&agentid=" + agentId;
        url += "&agentcode=" + agentcode;
        // Logs each visit with code "IpsLog", an action this screen's receiver is not registered
        // for.
        MyUtilities.StartWebService(this, url, "IpsLog");


        IntentFilter filterHotNews = new IntentFilter("GetListRequestNotTimeStampAllForCancel");
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, filterHotNews);

        super.onResume();
    }

    @Override
    protected void onPause() {
        // A reply broadcast while paused is missed, and then only the timer closes the dialog.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callWebServiceObj);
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
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto main screen.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("position", "0");
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The empty body swallows the back key, so the screen is left through Up.
     */
    @Override
    public void onBackPressed() {

    }
    private class CallWebService extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismisses pd for every broadcast before checking the action.
            pd.dismiss();
            if (intent.getAction().equals("GetListRequestNotTimeStampAllForCancel")) {

                try {
                    JSONArray mJsonArray = new JSONArray(intent.getStringExtra("data"));
                    MyArrList = new ArrayList<HashMap<String, String>>();

                    // With an empty array only "No Record" shows; since the adapter is attached
                    // inside the loop, none is attached in that case.
                    if (mJsonArray.length() == 0) {
                        Toast.makeText(TimeAttendance_Cancle.this, "No Record", Toast.LENGTH_LONG).show();
                    }
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        JSONObject jsonobject = mJsonArray.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<String, String>();
                        //Add each element into the HashMap
                        map.put("ID_EMP", String.valueOf(jsonobject.getInt("ID_EMP")));
                        map.put("EMPNAME", jsonobject.getString("EMPNAME"));

                        map.put("DDATE", jsonobject.getString("DDATE"));
                        map.put("ATTTYPE", jsonobject.getString("ATTTYPE"));
                        map.put("DATECLOCK", jsonobject.getString("DATECLOCK"));
                        map.put("ATTREASON", jsonobject.getString("ATTREASON"));
                        map.put("STATUS", jsonobject.getString("STATUS"));
                        map.put("INFOTYPE", jsonobject.getString("INFOTYPE"));

                        //Add HashMap to ArrayList
                        MyArrList.add(map);

                        // The adapter and click listener are set again on every pass; the adapter
                        // reads MyArrList when it draws, so after the last pass it shows all rows.
                        ListView lstPage = (ListView) findViewById(R.id.listView1);

                        ImageAdapter imageAdapter = new ImageAdapter(TimeAttendance_Cancle.this);

                        lstPage.setAdapter(imageAdapter);
                        registerForContextMenu(lstPage);

                        final AlertDialog.Builder adb = new AlertDialog.Builder(TimeAttendance_Cancle.this);
                        LayoutInflater inflater_rating = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                        //////////////////////////  ListView Click
                        lstPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Position indexes MyArrList directly, because the adapter draws
                                // rows in list order.
                                session.Emp_Id_Timeatt_Req = MyArrList.get(position).get("ID_EMP");
                                session.Emp_Timeatt_Date  = MyArrList.get(position).get("DDATE");
                                session.Emp_Timeatt_InfoType  = MyArrList.get(position).get("INFOTYPE");
                                session.Emp_Timeatt_Clock = MyArrList.get(position).get("DATECLOCK");
                                session.Emp_Timeatt_Type  = MyArrList.get(position).get("ATTTYPE");
                                session.Emp_Timeatt_Reason  = MyArrList.get(position).get("ATTREASON");




                                Intent intent = new Intent(TimeAttendance_Cancle.this, TimeAttendanceCancleItem.class);
                                startActivity(intent);
                            }
                        });

                    }

                } catch (JSONException e1) {
                    Toast.makeText(TimeAttendance_Cancle.this, "! Error : " + e1.getMessage(), Toast.LENGTH_LONG).show();
                    e1.printStackTrace();
                }
            }
            else if (!intent.getAction().equals("IpsLog")) {
                Toast.makeText(TimeAttendance_Cancle.this, "Error : BroadcastReceiver unknown intent filter",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Draws each row from MyArrList; getItem and getItemId both return the position itself.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return MyArrList.size();
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater =
                    (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View wrappedView;
            // Reuses a recycled row view when the list supplies one and inflates a new one only
            // otherwise; every field is set again below, so no old values remain.
            if (convertView == null) {
                wrappedView = layoutInflater.inflate(R.layout.activity_column_cal_cancle, null);
            } else
                wrappedView = convertView;

            ImageView imageView = (ImageView) wrappedView.findViewById(R.id.ColImg);
            // Width and height are set to 100 directly on the layout params.
            imageView.getLayoutParams().height = 100;
            imageView.getLayoutParams().width = 100;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picks the drawable named "calendar" plus the first two characters of DDATE, so a day
            // part "07" gives calendar07; getIdentifier returns 0 when no such drawable exists.
            imageView.setImageResource(context.getResources().getIdentifier("calendar" + MyArrList.get(position).get("DDATE").substring(0,2), "drawable", context.getPackageName()));


            TextView pName = (TextView)wrappedView.findViewById(R.id.ColDate);
            pName.setPadding(10, 0, 0, 0);
            pName.setText(getResources().getString(R.string.EmpDate_str) + MyArrList.get(position).get("DDATE"));
            pName.setTypeface(null, Typeface.BOLD);

            TextView pPoption = (TextView)wrappedView.findViewById(R.id.ColAttType);
            pPoption.setPadding(10, 0, 0, 0);
            pPoption.setText(getResources().getString(R.string.EmpDateType_str) + MyArrList.get(position).get("ATTTYPE"));
            pPoption.setTypeface(null, Typeface.BOLD);

            TextView pDepart = (TextView)wrappedView.findViewById(R.id.ColDateClock);
            pDepart.setPadding(10, 0, 0, 0);
            pDepart.setText(getResources().getString(R.string.EmpTime_str) + MyArrList.get(position).get("DATECLOCK"));
            pDepart.setTypeface(null, Typeface.BOLD);


            // status icon
            ImageView imageStatus = (ImageView) wrappedView.findViewById(R.id.ColStatus);
            imageStatus.getLayoutParams().height = 100;
            imageStatus.getLayoutParams().width = 100;
            imageStatus.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The status icon is always the "process" drawable, whatever STATUS holds.
            imageStatus.setImageResource(context.getResources().getIdentifier("process", "drawable", context.getPackageName()));

            return wrappedView;
        }
    }

}
