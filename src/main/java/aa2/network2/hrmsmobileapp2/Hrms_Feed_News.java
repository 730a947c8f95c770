/*
 * Shows a list of HRMS feed news posts fetched from a web service. onCreate builds a request URL
 * from the employee id and the agent values in string resources, shows a progress dialog and
 * starts AAWebService with the code GetFeedNews. A five-second timer closes the dialog if it is
 * still showing. The reply arrives as a local broadcast with the GetFeedNews action, which
 * CallWebService receives only between onResume and onPause. It parses the Table0 array into
 * MyArrList, one string map per post, and binds the ListView to ImageAdapter, which reads
 * MyArrList directly, so the list must be filled before an adapter is attached.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hrms_Feed_News extends AppCompatActivity {
    private TextView txtDateLeave,txtReason,txtTimeLeave,txtTotalDay,txtLeaveType,txtApprover;
    /**
     * pd is shown while the request is out, and both the receiver and the five-second timer
     * dismiss it, whichever runs first.
     */
    ProgressDialog pd,pd2;
    CountDownTimer mCount1;
    /**
     * Starts true, and the timer dismisses the dialog only while it is true.
     */
    static boolean active= true;
    /**
     * One map per feed post keyed by ID, name, image, status, profilePic, timeStamp and url;
     * replaced on each reply and read by ImageAdapter for both the row count and the row contents.
     */
    ArrayList<HashMap<String,String>> MyArrList;

    /**
     * Created once so that onResume and onPause register and unregister the same receiver
     * instance.
     */
    CallWebService callWebServiceObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrms__feed__news);

        callWebServiceObj = new CallWebService();
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("HRMS Feed News");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        String hostwebserivice, agentid, agentcode, hostwebserivice2,empid;

        hostwebserivice = getResources().getString(R.string.hostWSName);
        agentid = getResources().getString(R.string.agentid);
        agentcode = getResources().getString(R.string.agentcode);
        empid = session.EmpId;
        // Values are concatenated as given, so empid E01 yields a URL ending in
        // GetViewFeedNewsData/?empid=E01&agentid= followed by the agentid resource and &agentcode=
        // followed by the agentcode resource.
        hostwebserivice2 = hostwebserivice + "/ws/api/HRMSMobile/GetViewFeedNewsData/";
        hostwebserivice2 += "?empid="+empid;
        hostwebserivice2 += "&agentid="+agentid;
        hostwebserivice2 += "&agentcode="+agentcode;
//region "Header"
        Intent mHttpServiceIntent = new Intent(this, AAWebService.class);
        // code carries the same string, GetFeedNews, that onResume registers as the broadcast
        // action, so the two must stay equal for the reply to reach this screen.
        mHttpServiceIntent.putExtra("url", hostwebserivice2);
        mHttpServiceIntent.putExtra("code", "GetFeedNews");

        // Shown before the service starts, so pd is already set when the receiver or the timer
        // dismisses it.
        pd = ProgressDialog.show(this, "HRMS", "Connecting server....");
        startService(mHttpServiceIntent);
        //endregion
        mCount1 = new CountDownTimer(5000, 5000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (active) {
                    if(pd!=null) {
                        if (pd.isShowing())
                            pd.dismiss();
                    }
                }
            }
        }.start();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_emp_leave_request_cancle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        switch (item.getItemId()){
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onResume() {
        // Filter to receive broadcast message from AAWebService
        IntentFilter intentFilterObj = new IntentFilter("GetFeedNews");
        // Registered in onResume and removed in onPause, so a reply that arrives while the screen
        // is paused is not delivered to this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, intentFilterObj);
        super.onResume();
    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callWebServiceObj);
        super.onPause();
    }

    //region "Broadcast Receiver"
    private class CallWebService extends BroadcastReceiver {

        /**
         * data is the raw JSON body, expected to be an object whose Table0 array holds one object
         * per post; anything else raises JSONException, which is caught below and its message
         * toasted.
         */
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            // The dialog is closed for any received action, before the action is checked.
            pd.dismiss();

            if (intent.getAction().equals("IpsLog")) {
            }
            else if(intent.getAction().equals("GetFeedNews")) {
                try {
                    pd.dismiss();
                    Log.d("returnData:",data);
                    JSONObject json = new JSONObject(data);
                    // getJSONArray throws if Table0 is missing or is not an array, which skips the
                    // list update.
                    JSONArray jsonArrayResponse = json.getJSONArray("Table0");
                    // A fresh list per reply, so a repeated broadcast replaces the rows instead of
                    // appending to them.
                    MyArrList = new ArrayList<>();

                    //region "Check Data Array"
                    if (jsonArrayResponse.length() == 0) {
                        // An empty Table0 only shows a toast and sets no adapter.
                        Toast.makeText(Hrms_Feed_News.this, "No Data", Toast.LENGTH_LONG).show();
                    }
                    else if (jsonArrayResponse.length() > 0) {
                        Log.d("ValueGraphTag", "DataArray=" + jsonArrayResponse.length());

                        for (int i = 0; i < jsonArrayResponse.length(); i++) {
                            JSONObject c = jsonArrayResponse.getJSONObject(i);

                            // Storing each json item in values
                            HashMap<String, String> map = new HashMap<String, String>();
                            // getString throws when a key is missing, so one incomplete post
                            // aborts the whole parse; a JSON null comes out as the text "null",
                            // which getView tests for.
                            map.put("ID", c.getString("ID"));
                            map.put("name", c.getString("name"));
                            map.put("image", c.getString("image"));
                            map.put("status", c.getString("status"));
                            map.put("profilePic", c.getString("profilePic"));
                            // timeStamp must be epoch milliseconds written as digits, since
                            // getView passes it to Long.parseLong and compares it with the current
                            // time.
                            map.put("timeStamp", c.getString("timeStamp"));
                            map.put("url", c.getString("url"));
                            MyArrList.add(map);

                            //region "Update Data on MainPage"
                            final ListView listview = (ListView) findViewById(R.id.list);
                            // Each pass attaches a new adapter over the list built so far; the one
                            // set on the last pass shows all posts.
                            listview.setAdapter(new ImageAdapter(Hrms_Feed_News.this));
                            registerForContextMenu(listview);
                            //endregion
                        }

                    }

                    //region "Empty Data"
                    else {
                        MyArrList = new ArrayList<>();

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("ID", "");
                        map.put("name", "");
                        map.put("image", "");
                        map.put("status", "");
                        map.put("profilePic", "");
                        map.put("timeStamp", "");
                        map.put("url", "");
                        MyArrList.add(map);

                        //region "Update Data on MainPage"
                        final ListView listview = (ListView) findViewById(R.id.list);
                        listview.setAdapter(new ImageAdapter(Hrms_Feed_News.this));
                        listview.setEnabled(false);
                        registerForContextMenu(listview);
                        //endregion
                    }

                    //endregion

                } catch (JSONException e1) {
                    // Parse errors are logged and toasted, and the list keeps whatever adapter it
                    // had before.
                    Log.d("err",e1.getMessage());
                    Toast.makeText(Hrms_Feed_News.this, e1.getMessage(), Toast.LENGTH_SHORT).show();
                    e1.printStackTrace();
                }
            }
        }
    }
    //endregion

    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        /**
         * Reads the activity's MyArrList on each call instead of keeping a copy, so the count
         * follows whatever list was last assigned.
         */
        public int getCount() {
            return MyArrList.size();
        }

        /**
         * Returns the position, not the map; callers that need a post's data index MyArrList with
         * it.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        // Builds the feed row for the item at the given position
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows are recycled: a reused convertView still shows the previous item, so every
            // branch below resets what it sets.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.feed_item, null);
            }

            final String profilePic = MyArrList.get(position).get("profilePic");
            final ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.profilePic);
            // The text "null" marks a JSON null from the server; any other value is handed to
            // Glide as the image source, with the placeholder shown while loading.
            if(!profilePic.equals("null")) {
                Log.d("imageUri", profilePic);
                Glide.with(context).load(profilePic).centerCrop().placeholder(R.drawable.person_no_image).crossFade().fitCenter().into(imageView);

            } else {
                // a recycled row drops the picture of the item it showed before
                Glide.clear(imageView);
                imageView.setImageResource(R.drawable.person_no_image);
            }
            final TextView name = (TextView) convertView
                    .findViewById(R.id.name);

            final TextView timestamp = (TextView) convertView
                    .findViewById(R.id.timestamp);

            final TextView statusMsg = (TextView) convertView
                    .findViewById(R.id.txtStatusMsg);

            final TextView url = (TextView) convertView
                    .findViewById(R.id.txtUrl);

            name.setText(MyArrList.get(position).get("name"));

            // Converting timestamp into x ago format
            CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(
                    Long.parseLong(MyArrList.get(position).get("timeStamp")),
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            // For example, a timeStamp 90 seconds before now renders as 1 minute ago;
            // Long.parseLong throws NumberFormatException on text that is not a number, and
            // nothing here catches it.
            timestamp.setText(timeAgo);

            // Check for empty status message
            if (!TextUtils.isEmpty(MyArrList.get(position).get("status"))) {
                statusMsg.setText(MyArrList.get(position).get("status"));
                // VISIBLE is set again because a recycled row may have been hidden for an earlier
                // item.
                statusMsg.setVisibility(View.VISIBLE);
            } else {
                // status is empty, remove from view
                statusMsg.setVisibility(View.GONE);
            }

            // Feed image
            final ImageView feedImageView = (ImageView) convertView
                    .findViewById(R.id.feedImage1);
            final String imageFeed = MyArrList.get(position).get("image");
            // Hidden for "null" and made visible otherwise, for the same recycling reason as the
            // status text.
            if (imageFeed.equals("null")) {
                feedImageView.setVisibility(View.GONE);
            }
            else{
                Log.d("imageUri", imageFeed);
                feedImageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(imageFeed).centerCrop().placeholder(R.drawable.person_no_image).crossFade().fitCenter().into(feedImageView);
            }
            return convertView;
        }
    }
}
