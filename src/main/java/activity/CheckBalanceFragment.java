/*
 * Loads the signed-in employee's leave quota for the current year and shows it as a list of leave
 * types with remaining days. Requests go to AAWebService as intents carrying a "url" and a "code";
 * the service sends the reply back as a local broadcast whose action is that code, which
 * CallWebService receives. CallWebService parses the JSON array into MyArrList, which
 * ImageAdapter, the context menu and the row-click dialog all read by position. The order of calls
 * matters: onCreate sends the first GetCheckBalance request, onResume logs the visit and registers
 * the receiver, and onPause unregisters it, so replies only arrive while the fragment is resumed.
 */
package activity;

import aa2.network2.hrmsmobileapp2.R;
import aa2.network2.hrmsmobileapp2.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckBalanceFragment extends Fragment {
    /**
     * Static, so it is shared by every instance; the timer in onCreate checks it before dismissing
     * the progress dialog.
     */
    static boolean active = true;
    /**
     * Actions the receiver's filter admits in onResume. Each must equal a "code" extra sent to
     * AAWebService, because that service uses the code as the reply's action.
     */
    public static final String[] ALLOWED_ACTIONS = new String[] {
            "GetCheckBalance",
            "IpsLog"
    };
    /**
     * Each entry maps id_leaveType, LeaveType, MaxPerYear, UseDate, RemainDate and ImagePath to
     * strings. ImagePath holds the id again and is used to build a drawable name, e.g. id 1091
     * gives "img1091". It stays null until the first GetCheckBalance reply.
     */
    ArrayList<HashMap<String,String>> MyArrList;
    CallWebService callWebServiceObj;
    CountDownTimer mCount1;
    ProgressDialog pd;
    /**
     * Titles for the context menu; each item's id and order are its index here, 0 to 2.
     */
    String[] Cmd = new String[]{"View Full", "Shared", "Send MMS"};

    public CheckBalanceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent retIntent = new Intent(getActivity(), AAWebService.class);

        String hostName = getResources().getString(R.string.hostWSName);
        String service = getResources().getString(R.string.service);
        String agentid = getResources().getString(R.string.agentid);
        String agentcode = getResources().getString(R.string.agentcode);

        // Employee id and language are read from the shared session, so it must be filled before
        // this fragment is created.
        String vempid = session.EmpId;
        String vlang = session.lang;
        int vyear= Calendar.getInstance().get(Calendar.YEAR);
        // The query string is built by plain concatenation, e.g. "?empid=<id>&year=<current
        // year>&lang=<lang>&service=...&agentid=...&agentcode=...".
        String callurl = hostName + "/ws/api/HRMSData/GetLeaveqaota/";
        callurl += "?empid=" +vempid;
        callurl += "&year=" +vyear;
        callurl += "&lang=" + vlang;
        callurl += "&service=" + service;
        callurl += "&agentid=" + agentid;
        callurl += "&agentcode=" + agentcode;

        retIntent.putExtra("url", callurl);
        // The code becomes the broadcast action of the reply, which is how CallWebService
        // recognises it.
        retIntent.putExtra("code", "GetCheckBalance");

        // Shown before the service starts so that onReceive always has a dialog to dismiss.
        pd = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
        getActivity().startService(retIntent);


        // A one-shot timer: total and interval are both 1000 ms, so onTick does nothing and
        // onFinish runs once after one second, dismissing the dialog whether or not a reply has
        // arrived.
        mCount1 = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (active) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }

        };
        mCount1.start();
        // onResume replaces this instance before registering, so the instance onPause unregisters
        // is always the one that was registered.
        callWebServiceObj = new CallWebService();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        menu.setHeaderIcon(android.R.drawable.btn_star_big_on);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The header names the leave type of the long-pressed row, found through the adapter
        // position; the list is registered for context menus in onReceive.
        menu.setHeaderTitle("Do : [" +  MyArrList.get(info.position).get("LeaveType")+"]" + " ?");

        for (int i = 0; i<Cmd.length; i++) {
            menu.add(Menu.NONE, i, i, Cmd[i]);
        }
    }

    //*receiver registered in onResume() and unregistered in onPause()
    private class CallWebService extends BroadcastReceiver {
        /**
         * Runs on the main thread for each local broadcast matching the filter. The progress
         * dialog is dismissed first for both actions; an IpsLog reply does nothing more.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //* Handling the event here

            pd.dismiss();

            //*Dynamic code : Checking the value to handle
            if (intent.getAction().equals("IpsLog")) {

            } else if (intent.getAction().equals("GetCheckBalance")) {
                try {
                    // The data is the first line of the response body only, since AAWebService
                    // reads a single line. On a network failure it is "Network Connection Error :
                    // ...", which is not JSON, so parsing throws and the catch shows a toast.
                    JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
                    // The list is rebuilt from scratch on every reply, and the list view's rows
                    // with it (none for an empty array).
                    MyArrList = new ArrayList<HashMap<String,String>>();
                    ((ListView) getActivity().findViewById(R.id.listView1)).setAdapter(new ImageAdapter(getActivity()));
                    // Each pass adds one entry and then resets the adapter, the context-menu
                    // registration and the click listener on the list, so the state from the last
                    // pass is what stays in effect.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);
                        HashMap<String,String> map = new HashMap<String, String>();
                        // getInt and getString throw JSONException if a key is missing; entries
                        // added before the failing element remain in MyArrList.
                        map.put("id_leaveType", String.valueOf(oj.getInt("id_leaveType")));
                        map.put("LeaveType", oj.getString("LeaveType"));
                        map.put("MaxPerYear", String.valueOf(oj.getInt("MaxPerYear")));
                        // RemainDate keeps the server's textual form, which getView later compares
                        // with "0.0" as a string.
                        map.put("UseDate", String.valueOf(oj.getString("UseDate")));
                        map.put("RemainDate", String.valueOf(oj.getString("RemainDate")));
                        map.put("ImagePath", String.valueOf(oj.getInt("id_leaveType")));
                        MyArrList.add(map);

                        ListView list = (ListView) getActivity().findViewById(R.id.listView1);
                        list.setAdapter(new ImageAdapter(getActivity()));
                        registerForContextMenu(list);

                        //*click to view full image and details
                        final AlertDialog.Builder imageDialog = new AlertDialog.Builder(getActivity());
                        // Captured by the click listener, which may run long after this reply has
                        // been handled.
                        final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // A fresh detail layout is inflated on every click, so the shared
                                // builder never reuses a view that already has a parent.
                                View layout = inflater.inflate(R.layout.custom_fullimage_dialog_ckl,(ViewGroup) getActivity().findViewById(R.id.layout_root));
                                //assign detail view
                                ImageView image = (ImageView) layout.findViewById(R.id.fullimage1);

                                TextView txtTag1 = (TextView) layout.findViewById(R.id.txtimg1);
                                TextView txtDesc1 = (TextView) layout.findViewById(R.id.txtimg12);
                                TextView txtTag2 = (TextView) layout.findViewById(R.id.txtimg2);
                                TextView txtDesc2 = (TextView) layout.findViewById(R.id.txtimg22);
                                TextView txtTag3 = (TextView) layout.findViewById(R.id.txtimg3);
                                TextView txtDesc3 = (TextView) layout.findViewById(R.id.txtimg32);
                                txtTag1.setTypeface(null, Typeface.BOLD);
                                txtTag2.setTypeface(null, Typeface.BOLD);
                                txtTag3.setTypeface(null, Typeface.BOLD);
                                String tag1 = getResources().getString(R.string.txtQaota);
                                String tag2 = getResources().getString(R.string.txtUseDate);
                                String tag3 = getResources().getString(R.string.txtRemainDate);

                                txtDesc1.setPadding(30, 0, 0, 0);
                                txtDesc2.setPadding(30, 0, 0, 0);
                                txtDesc3.setPadding(30, 0, 0, 0);
                                txtTag1.setText(tag1);
                                // The clicked position indexes MyArrList directly, which works
                                // because the adapter's rows are in the same order as the list.
                                txtDesc1.setText(MyArrList.get(position).get("MaxPerYear"));
                                txtTag2.setText(tag2);
                                txtDesc2.setText(MyArrList.get(position).get("UseDate"));
                                txtTag3.setText(tag3);
                                txtDesc3.setText(MyArrList.get(position).get("RemainDate"));

                                // getIdentifier returns 0 when no drawable named "img"+id exists.
                                int resID = getResources().getIdentifier("img" + (MyArrList.get(position).get("ImagePath")), "drawable", getActivity().getPackageName());
                                image.setImageResource(resID);

                                imageDialog.setIcon(android.R.drawable.btn_star_big_on);
                                imageDialog.setTitle("" + MyArrList.get(position).get("LeaveType"));
                                imageDialog.setView(layout);
                                imageDialog.setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                // The dialog built here is discarded; show() on the builder
                                // creates and shows its own.
                                imageDialog.create();
                                imageDialog.show();
                            }
                        });


                    }
                } catch (JSONException e) {
                    // Also reached when the service reported a network error, since that text is
                    // not a JSON array.
                    Toast.makeText(getActivity(), "! Error : " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else {
                // Only reached for an action other than the two checked above, which the filter
                // built from ALLOWED_ACTIONS does not admit.
                Toast.makeText(getActivity(), "Error : BroadcastReceiver unknown intent filter", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads MyArrList from the enclosing fragment on each call, so it reflects the latest reply
     * without being rebuilt.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context con) {
            context = con;
        }

        @Override
        public int getCount() {
            return MyArrList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row's map; callers index MyArrList
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /** A leave type's name cut to at most 31 characters; a shorter name is left whole. */
        private String cutToFit(String leaveType) {
            // Math.min keeps the end index within the string, so a short name does not throw:
            // "Sick" stays "Sick", a 40-character name keeps its first 31 characters.
            return leaveType.substring(0, Math.min(31, leaveType.length()));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View grid;

            // Reuses a recycled row when the list offers one; every field below is set on each
            // call so nothing from the row's previous position remains.
            if (convertView == null) {
                grid = inflater.inflate(R.layout.activity_column_ckl, null);
            } else {
                grid = convertView;
            }
            //*Image file
            ImageView imageView = (ImageView) grid.findViewById(R.id.ColImgPath);
            // LayoutParams sizes are in pixels, so the image is 90 by 90 pixels whatever the
            // screen density.
            imageView.getLayoutParams().height = 90;
            imageView.getLayoutParams().width = 90;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            int resID = context.getResources().getIdentifier("img"+(MyArrList.get(position).get("ImagePath")), "drawable", context.getPackageName());
            imageView.setImageResource(resID);

            //*Image ID
            TextView textView = (TextView) grid.findViewById(R.id.ColImgID);
            textView.setPadding(0,0,0,0);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setText("ID : " + MyArrList.get(position).get("id_leaveType"));

            //*Desc
            TextView textViewDesc = (TextView) grid.findViewById(R.id.ColImgDesc21);
            textViewDesc.setPadding(0,0,0,0);
            textViewDesc.setTypeface(null, Typeface.BOLD);

            // For id 1091 outside "en", the text is cut to at most 31 characters; a shorter
            // LeaveType is shown whole.
            if (MyArrList.get(position).get("id_leaveType").toString().equals("1091")) {
                // The "th" branch and the final fallback do the same thing; only "en" shows the
                // full name.
                if(session.lang.equals("th")) {
                    textViewDesc.setText(cutToFit(MyArrList.get(position).get("LeaveType")));
                } else if (session.lang.equals("en")) {
                    textViewDesc.setText(MyArrList.get(position).get("LeaveType"));
                } else {
                    textViewDesc.setText(cutToFit(MyArrList.get(position).get("LeaveType")));
                }

            } else {
                textViewDesc.setText(MyArrList.get(position).get("LeaveType"));
            }

            // This block sets the text again for every id but 1091, whose text the block above
            // decides. For id 1097 with "en", the text is cut to at most 31 characters.
            if (MyArrList.get(position).get("id_leaveType").toString().equals("1097")) {

                // For id 1097 in "th" or any language other than "en", the full name is shown.
                if(session.lang.equals("th")) {
                    textViewDesc.setText(MyArrList.get(position).get("LeaveType"));
                } else if (session.lang.equals("en")) {
                    textViewDesc.setText(cutToFit(MyArrList.get(position).get("LeaveType")));
                } else {
                    textViewDesc.setText(MyArrList.get(position).get("LeaveType"));
                }

            } else if (!MyArrList.get(position).get("id_leaveType").toString().equals("1091")) {
                textViewDesc.setText(MyArrList.get(position).get("LeaveType"));
            }


            //*Count
            TextView textViewCount = (TextView) grid.findViewById(R.id.ColLevaeCount);
            // The badge shows the remaining days as received, e.g. "2.5".
            textViewCount.setText(MyArrList.get(position).get("RemainDate"));


            LinearLayout layoutCount = (LinearLayout) grid.findViewById(R.id.layoutCount);
            // The test is textual: "0.0" turns the badge red with white text, but "0" or "0.00"
            // would go green. Both branches set background and colour because rows are recycled.
            if (MyArrList.get(position).get("RemainDate").toString().equals("0.0")) {
                layoutCount.setBackground(getResources().getDrawable(R.drawable.round_button_red));
                textViewCount.setTextColor(getResources().getColor(R.color.WHITE));

            } else {
                layoutCount.setBackground(getResources().getDrawable(R.drawable.round_button_green));
                textViewCount.setTextColor(getResources().getColor(R.color.Black));
            }


            return grid;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_check_balance, container, false);

        // The refresh button repeats the GetCheckBalance request; the reply goes to the receiver
        // registered in onResume.
        Button button = (Button) rootView.findViewById(R.id.btRefresh);
        button.setOnClickListener(new View.OnClickListener() {

            String hostName =  getResources().getString(R.string.hostWSName);
            String agentid = getResources().getString(R.string.agentid);
            String agentcode = getResources().getString(R.string.agentcode);

            String vempid = session.EmpId;
            @Override
            public void onClick(View view) {
                Intent retIntent = new Intent(getActivity(), AAWebService.class);

                String hostName = getResources().getString(R.string.hostWSName);
                String service = getResources().getString(R.string.service);
                String agentid = getResources().getString(R.string.agentid);
                String agentcode = getResources().getString(R.string.agentcode);

                String vempid = session.EmpId;
                // Unlike onCreate, the language comes from the app's string resource, not from the
                // session.
                String vlang = getResources().getString(R.string.lang);

                int vyear = Calendar.getInstance().get(Calendar.YEAR);
                String callurl = hostName + "/ws/api/HRMSData/GetLeaveqaota/";
                callurl += "?empid=" + vempid;
                callurl += "&year=" + vyear;
                callurl += "&lang=" + vlang;
                callurl += "&service=" + service;
                callurl += "&agentid=" + agentid;
                callurl += "&agentcode=" + agentcode;

                retIntent.putExtra("url", callurl);
                retIntent.putExtra("code", "GetCheckBalance");

                // Each press shows a new dialog and stores it in pd, so the next reply dismisses
                // the most recent one.
                pd = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
                getActivity().startService(retIntent);
                //*the receiver registered in onResume() stays in use so onPause() can unregister it

            }
        });

        // The root view must hold focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // The back key, on its release, opens MainActivity. Both its events are consumed;
                // other keys are left to the system.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }

                // Returning true for both the press and the release of the back key keeps the
                // system from handling it as well.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();

        // After this, replies broadcast while the fragment is paused are not delivered to it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callWebServiceObj);

    }

    @Override
    public void onResume() {
        super.onResume();

        String hostName = getResources().getString(R.string.hostWSName);
        String agentid = getResources().getString(R.string.agentid);
        String agentcode = getResources().getString(R.string.agentcode);

        // Every resume records a visit to this page with the employee id and account from the
        // session.
        String callurl = hostName + "/ws/api/HRMSMobile/AppActivityLog/";
        callurl += "?PageName=CheckBalanceFragment";
        callurl += "&EmpId=" +session.EmpId;
        callurl += "&Account=" + session.UserAccount;
        callurl += "&agentid=" + agentid;
        callurl += "&agentcode=" + agentcode;

        Intent retIntent = new Intent(getActivity(), AAWebService.class);
        retIntent.putExtra("url", callurl);
        // Its reply only makes onReceive dismiss the progress dialog.
        retIntent.putExtra("code", "IpsLog");
        getActivity().startService(retIntent);

        IntentFilter myIntentFilter = new IntentFilter();
        // The filter admits exactly the actions in ALLOWED_ACTIONS, here GetCheckBalance and
        // IpsLog.
        for( String action: ALLOWED_ACTIONS) {
            myIntentFilter.addAction(action);
        }

        // A new receiver on each resume, paired with the unregister in onPause, so one receiver is
        // registered at a time.
        callWebServiceObj = new CallWebService();
        //*registered here, unregistered in onPause()
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callWebServiceObj, myIntentFilter);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
