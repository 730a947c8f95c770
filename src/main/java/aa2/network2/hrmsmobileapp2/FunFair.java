/*
 * Shows the signed-in employee's details from the shared session object, asks a web service for
 * their fun fair status, and fills status labels and a game list from the reply. onCreate builds a
 * CheckPoint URL, registers a local broadcast receiver for the action "CheckPoint", and starts
 * AAWebService with the url and that code; the reply comes back as a JSON string extra named
 * "data". The receiver reads the first array element for check-in, gift and play counts, then
 * copies each element's GameName and TimePlay into MyArrList, which ImageAdapter turns into rows.
 * The check button repeats the request through the same receiver, onResume sends a page log
 * request, and onDestroy unregisters the receiver.
 */
package aa2.network2.hrmsmobileapp2;

import activity.AAWebService;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for one employee's fun fair status; all employee data comes from session fields, so they
 * must be filled before this activity starts.
 */
public class FunFair extends AppCompatActivity {

    /**
     * Progress dialog for the latest CheckPoint request; the click handler replaces it each time
     * it sends a request.
     */
    ProgressDialog pd;
    /**
     * One receiver instance for the activity's lifetime; the same object must be passed to
     * unregisterReceiver in onDestroy.
     */
    CallWebService callWebServiceObj;
    /**
     * Rows for the game list; stays null until the first CheckPoint reply is parsed, and is
     * rebuilt on every reply.
     */
    ArrayList<HashMap<String, String>> MyArrList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_fair);

        callWebServiceObj = new CallWebService();

        String hostNameWS;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("QR Code Check Status");

        setSupportActionBar(toolbar);
        // The Up arrow shown here is handled in onOptionsItemSelected, where it finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        TextView txtEmpID  = (TextView) findViewById(R.id.txtEmpID);
        txtEmpID.setText(session.EmpId);
        TextView txtEmpName  = (TextView) findViewById(R.id.txtEmpName);
        txtEmpName.setText(session.EmpName);
        TextView txtPosition  = (TextView) findViewById(R.id.txtPosition);
        txtPosition.setText(session.EmpPositon);
        TextView txtDepartment  = (TextView) findViewById(R.id.txtDepartment);
        txtDepartment.setText(session.EmpDepartment);
        TextView txtCompany  = (TextView) findViewById(R.id.txtCompany);
        txtCompany.setText(session.EmpCompany);

        ImageView imgc = (ImageView) findViewById(R.id.imgContact);
        // Without a session photo, a drawable is looked up by name as the placeholder.
        if (session.EmpPhoto==null){
            imgc.setImageResource(getResources().getIdentifier("imgpersonalgreen" , "drawable", getPackageName()));
        }else{
            imgc.setImageBitmap(session.EmpPhoto);
        }

        hostNameWS = getResources().getString(R.string.hostWSName);
        String myagent = getResources().getString(R.string.agentid);
        String myagentcode = getResources().getString(R.string.agentcode);

        // The query string is joined from the host resource, the employee id and the agent id and
        // code, e.g. host H and id E give
        // H/ws/api/FunFair/CheckPoint/?EmpId=E&agentid=...&agentcode=....
        String url = hostNameWS + "/ws/api/FunFair/CheckPoint/";
        url = url + "?EmpId=" + session.EmpId;
        url = url + "&agentid=" + myagent;
        url = url + "&agentcode=" + myagentcode;
        Intent ServIntent = new Intent(this, AAWebService.class);
        ServIntent.putExtra("url", url);
        ServIntent.putExtra("code", "CheckPoint");
        // Closed by the receiver when the CheckPoint reply arrives, also while the screen is paused.
        pd = ProgressDialog.show(FunFair.this, "FunFair 2016", "Connecting server....");
        // The receiver is registered before startService, so it is already listening when the
        // service broadcasts its reply.
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, new IntentFilter("CheckPoint"));
        startService(ServIntent);

        Button bt = (Button) findViewById(R.id.btCheckStatus);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilds the same CheckPoint URL as onCreate; the receiver from onCreate is
                // still registered, so it is not registered again.
                String hostNameWS = getResources().getString(R.string.hostWSName);
                String myagent = getResources().getString(R.string.agentid);
                String myagentcode = getResources().getString(R.string.agentcode);

                String url = hostNameWS + "/ws/api/FunFair/CheckPoint/";
                url = url + "?EmpId=" + session.EmpId;
                url = url + "&agentid=" + myagent;
                url = url + "&agentcode=" + myagentcode;
                Intent ServIntent = new Intent(FunFair.this, AAWebService.class);
                ServIntent.putExtra("url", url);
                ServIntent.putExtra("code", "CheckPoint");
                pd = ProgressDialog.show(FunFair.this, "FunFair 2016", "Connecting server....");
                startService(ServIntent);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fun_fair, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar back arrow closes this screen and returns to whatever started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles broadcasts from the web service; each action name is the code passed with the
     * request.
     */
    private class CallWebService extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Replies to the page log request are ignored.
            if (intent.getAction().equals("IpsLog")) {

            } else if (intent.getAction().equals("CheckPoint")) {
                try {

                    // Dismissed before parsing, so the dialog closes even when the reply cannot be
                    // parsed.
                    pd.dismiss();

                    Log.d("CheckPoint", intent.getStringExtra("data"));

                    // The reply must be a JSON array; an empty array makes getJSONObject(0) throw,
                    // which ends in the error toast below.
                    JSONArray jsonARGet = new JSONArray(intent.getStringExtra("data"));

                    JSONObject jsonObjec = jsonARGet.getJSONObject(0);
                    // getString throws when a key is missing, so all six fields must be present in
                    // the first element.
                    String CheckInFlag = jsonObjec.getString("CheckInFlag");
                    String CheckInTime = jsonObjec.getString("CheckInTime");
                    String GiftFlag = jsonObjec.getString("GiftFlag");
                    String TimePlay = jsonObjec.getString("TimePlay");
                    String GameName = jsonObjec.getString("GameName");
                    String GamePlay = jsonObjec.getString("GamePlay");

                    // Only the exact text "Yes" counts as checked in; the label then shows the OK
                    // string followed by the check-in time in parentheses.
                    if(CheckInFlag.equals("Yes")){
                        TextView txt = (TextView) findViewById(R.id.txtCheckIn);
                        txt.setText(getResources().getString(R.string.CheckinStatus_Ok) + "(" + CheckInTime + ")");
                        txt.setTextColor(getResources().getColor(R.color.ForestGreen));
                        txt.setTypeface(null, Typeface.BOLD);
                    }else{
                        TextView txt = (TextView) findViewById(R.id.txtCheckIn);
                        txt.setText( getResources().getString(R.string.CheckinStatus_No));
                        txt.setTextColor(getResources().getColor(R.color.Red));
                        txt.setTypeface(null, Typeface.BOLD);
                    }

                    // A flag of "No" shows the OK gift string in green; any other value shows the
                    // No string in red.
                    if(GiftFlag.equals("No")){
                        TextView txt = (TextView) findViewById(R.id.txtCheckGift);
                        txt.setText(getResources().getString(R.string.CheckGiftStatus_Ok) );
                        txt.setTextColor(getResources().getColor(R.color.ForestGreen));
                        txt.setTypeface(null, Typeface.BOLD);
                    }else{
                        TextView txt = (TextView) findViewById(R.id.txtCheckGift);
                        txt.setText( getResources().getString(R.string.CheckGiftStatus_No));
                        txt.setTextColor(getResources().getColor(R.color.Red));
                        txt.setTypeface(null, Typeface.BOLD);
                    }

                    // Four plays is the limit: GamePlay "1" gives remain 3 and the count message,
                    // while "4", or "5" giving remain -1, shows the over message. A non-numeric
                    // value makes parseInt throw into the catch.
                    if (GamePlay.equals("4")){
                        TextView txt = (TextView) findViewById(R.id.txtGame);
                        txt.setText(getResources().getString(R.string.GameCountOver_str));
                        txt.setTextColor(getResources().getColor(R.color.Red));
                        txt.setTypeface(null, Typeface.BOLD);
                    } else {
                        Integer remain = 4 - Integer.parseInt(GamePlay);
                        if (remain<1){
                            TextView txt = (TextView) findViewById(R.id.txtGame);
                            txt.setText(getResources().getString(R.string.GameCountOver_str));
                            txt.setTextColor(getResources().getColor(R.color.Red));
                            txt.setTypeface(null, Typeface.BOLD);
                        }else{
                            TextView txt = (TextView) findViewById(R.id.txtGame);
                            txt.setText(getResources().getString(R.string.GameCount1_str) + " " + remain.toString() + " " + getResources().getString(R.string.GameCount2_str));
                            txt.setTextColor(getResources().getColor(R.color.ForestGreen));
                            txt.setTypeface(null, Typeface.BOLD);
                        }
                    }

                    int iCount = jsonARGet.length();
                    // A new list replaces the old one, so a repeated check never duplicates rows.
                    MyArrList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < jsonARGet.length(); i++) {
                        JSONObject e = jsonARGet.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("GameName", e.getString("GameName"));
                        map.put("TimePlay", e.getString("TimePlay"));
                        MyArrList.add(map);
                        // The adapter is attached again on every pass; after the last pass it sees
                        // the full list, one row per array element.
                        ListView listView = (ListView) findViewById(R.id.listView1);
                        listView.setAdapter(new ImageAdapter(FunFair.this));
                        registerForContextMenu(listView);
                    }

                } catch (Exception e) {
                    // getLocalizedMessage can be null, and the log call needs a non-null message,
                    // so null becomes an empty string.
                    Log.d("ReadRdaJSONFeedTask", e.getLocalizedMessage() == null ? "" : e.getLocalizedMessage());
                    Toast.makeText(FunFair.this, "Error1 : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }

        }
    }

    /**
     * Reads the outer activity's MyArrList directly, so each getView sees the list as the receiver
     * last built it.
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
            // Returns the position itself rather than the row map; callers must index MyArrList
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Recycled row views are reused and only inflated when none is offered.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_column_game, null);
            }

            ImageView colImg = (ImageView) convertView.findViewById(R.id.ColImg);
            // Layout params take raw pixels, so the icon is 70 by 70 pixels whatever the screen
            // density.
            colImg.getLayoutParams().height = 70;
            colImg.getLayoutParams().width = 70;
            colImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Entries named "Gift" get the gift box icon; all others get the game icon.
            if (MyArrList.get(position).get("GameName").equals("Gift")){
                colImg.setImageResource(context.getResources().getIdentifier("gift_box_blue" , "drawable", context.getPackageName()));
            }else{
                colImg.setImageResource(context.getResources().getIdentifier("ic_game" , "drawable", context.getPackageName()));
            }

            TextView txtGameName = (TextView) convertView.findViewById(R.id.txtGameName);
            // A JSON null reaches the map as the text "null" through getString, which here means
            // the employee has no record and shows the no-record string.
            if (MyArrList.get(position).get("GameName").equals("null")) {
                txtGameName.setText(getResources().getString(R.string.FunFairNoRecord_str));
            } else {
                txtGameName.setText("" + MyArrList.get(position).get("GameName"));
            }
            txtGameName.setTypeface(null, Typeface.BOLD);

            TextView txtGameTime = (TextView) convertView.findViewById(R.id.txtGameTime);
            // A missing play time shows as an empty label rather than the text "null".
            if (MyArrList.get(position).get("TimePlay").equals("null")) {
                txtGameTime.setText("");
            } else {
                txtGameTime.setText( "" + MyArrList.get(position).get("TimePlay"));
            }
            txtGameTime.setTypeface(null, Typeface.BOLD);

            return convertView;
        }
    }

    /**
     * Runs on every return to the foreground, including right after onCreate, so each visit to
     * this page sends one log request.
     */
    protected void onResume() {

        String hostNameWS = getResources().getString(R.string.hostWSName);
        String myagent = getResources().getString(R.string.agentid);
        String myagentcode = getResources().getString(R.string.agentcode);

        // Same agent id and code as the CheckPoint call, plus the page name and the session
        // account.
        String url = hostNameWS + "/ws/api/HRMSMobile/AppActivityLog/";
        url = url + "?PageName=FunFair";
        url = url + "&EmpId=" + session.EmpId;
        url = url + "&Account=" + session.UserAccount;
        url = url + "&agentid=" + myagent;
        url = url + "&agentcode=" + myagentcode;
        // The code "IpsLog" matches the branch in CallWebService that ignores the reply.
        MyUtilities.StartWebService(this, url, "IpsLog");

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here, so replies that arrive after the activity is destroyed reach no
        // handler.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callWebServiceObj);
        super.onDestroy();
    }

}
