/*
 * Lists the employees whose time-attendance requests are waiting for approval by the signed-in
 * employee, and opens the approval screen for a tapped row. onCreate and the refresh button each
 * start AAWebService with a summary URL and a "code" extra. Each also shows a progress dialog and
 * arms a CountDownTimer that hides it. onResume logs the page visit and registers CallWebService
 * for the actions in ALLOWED_ACTIONS, and onPause unregisters it. On a summary broadcast, the
 * receiver parses the JSON into MyArrList and binds ImageAdapter to listView1. pd, mCount1 and
 * MyArrList are shared between the request code, the receiver and the adapter.
 */
package activity;

import aa2.network2.hrmsmobileapp2.R;
import aa2.network2.hrmsmobileapp2.TimeAtendanceApproveItem;
import aa2.network2.hrmsmobileapp2.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeRequestTimeAttFragment extends Fragment {
    /**
     * The intent filter built in onResume takes its actions from this array. Each entry equals a
     * "code" extra sent to AAWebService and a branch in CallWebService.onReceive, so adding a
     * request type means keeping all three in step.
     */
    public static final String[] ALLOWED_ACTIONS = {
            "GetSummaryRequestNotTimeStampForApprove",
            "IpsLog"
    };
    /**
     * Rebuilt from scratch on each summary broadcast. Every map holds the string keys NO, ID_EMP,
     * EMPNAME and TOTALRECORDS. It stays null until the first summary arrives, so ImageAdapter is
     * bound only after it is filled.
     */
    ArrayList<HashMap<String, String>> MyArrList;
    /**
     * Each request assigns a new dialog here; the receiver and the timers dismiss whichever one is
     * current.
     */
    ProgressDialog pd;
    /**
     * The instance made in onCreate is replaced in onResume before registration, and onPause
     * unregisters the one registered last.
     */
    CallWebService callWebServiceObj;
    CountDownTimer mCount1;
    /**
     * Static, so shared by every instance of this fragment; the timers dismiss pd only while it is
     * true.
     */
    static boolean active = true;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Intent i1 = new Intent(getActivity(), AAWebService.class);

            final String vHostName = getResources().getString(R.string.hostWSName);
            final String vAgentID = getResources().getString(R.string.agentid);
            final String vAgentCode = getResources().getString(R.string.agentcode);
            final String vEmployeeID = session.EmpId ;
            String vLang = getResources().getString(R.string.lang);
            // The requested year is also saved in session.Year_Timeatt_Req, alongside the request.
            int Ye = Calendar.getInstance().get(Calendar.YEAR);
            session.Year_Timeatt_Req = Ye ;

            // Values are appended unencoded. For example, host "H", empid "7", agentid "A" and
            // agentcode "C" give
            // "H/ws/api/HRMSMobile/GetSummaryRequestNotTimeStampForApprove/?empid=7&year=<current
            // year>&agentid=A&agentcode=C".
            String url_str = vHostName + "/ws/api/HRMSMobile/GetSummaryRequestNotTimeStampForApprove/" ;
            url_str += "?empid="+vEmployeeID ;
            url_str += "&year="+Ye ;
            url_str += "&agentid="+vAgentID ;
            url_str += "&agentcode="+vAgentCode ;

            i1.putExtra("url", url_str);
            // This code equals ALLOWED_ACTIONS[0], the action the receiver answers with the
            // list-building branch.
            i1.putExtra("code","GetSummaryRequestNotTimeStampForApprove");
            // The dialog is shown before the service starts; the receiver or the timer below
            // dismisses it, whichever runs first.
            pd = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
            getActivity().startService(i1);

            // **** CountDownTimer ****
            mCount1 = new CountDownTimer(3000, 3000){
                @Override
                public void onTick(long millisUntilFinished) {
                }

                // The total equals the tick interval, so the timer does its work only here, once,
                // 3000 ms after start. It hides a dialog that no response has closed yet.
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
            // **** CountDownTimer ****

            callWebServiceObj = new CallWebService() ;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Pairs with the registration in onResume, so broadcasts sent while the fragment is
            // paused do not reach this receiver.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callWebServiceObj);
        }

        @Override
        public void onResume() {
            super.onResume();
            String URL ;
            final String vHostName = getResources().getString(R.string.hostWSName);
            final String vAgentID = getResources().getString(R.string.agentid);
            final String vAgentCode = getResources().getString(R.string.agentcode);
            // Runs on every resume, so each return to this screen sends one more visit log. Its
            // response arrives with the IpsLog action.
            URL = vHostName + "/ws/api/HRMSMobile/AppActivityLog/" ;
            URL += "?PageName=EmployeeRequestTimeAttFragment" ;
            URL += "&EmpId="+session.EmpId;
            URL += "&Account="+session.UserAccount;
            URL += "&agentid="+vAgentID ;
            URL += "&agentcode="+vAgentCode ;
            Intent i1 = new Intent(getActivity(), AAWebService.class);
            i1.putExtra("url", URL);
            i1.putExtra("code","IpsLog");
            getActivity().startService(i1);

            // Registration happens here rather than in onCreate, so the receiver is live only
            // between onResume and onPause.
            IntentFilter intentFilter = new IntentFilter();
            for (String action : ALLOWED_ACTIONS) {
                intentFilter.addAction(action);
            }
            // A fresh receiver each resume keeps the object unregistered in onPause the same one
            // that was registered here.
            callWebServiceObj = new CallWebService() ;
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callWebServiceObj, intentFilter );
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Passing container with attachToRoot false leaves attaching the returned view to the
            // fragment manager.
            View rootView = inflater.inflate(R.layout.fragment_employee_request_time_att, container, false);

            Button mybtn1 = (Button)rootView.findViewById(R.id.btRefresh);
            mybtn1.setOnClickListener(new View.OnClickListener() {
                String hostName = getResources().getString(R.string.hostWSName);
                String agentid = getResources().getString(R.string.agentid);
                String agentcode = getResources().getString(R.string.agentcode);
                String vEmployeeID = session.EmpId;
                @Override
                public void onClick(View v) {
                    // Repeats the onCreate summary request with the values read again at click
                    // time. The only difference is a 1000 ms dismissal timer in place of 3000 ms.
                    final Intent i1 = new Intent(getActivity(), AAWebService.class);
                    final String vHostName = getResources().getString(R.string.hostWSName);
                    final String vAgentID = getResources().getString(R.string.agentid);
                    final String vAgentCode = getResources().getString(R.string.agentcode);
                    final String vEmployeeID = session.EmpId ;
                    String vLang = getResources().getString(R.string.lang);
                    int Ye = Calendar.getInstance().get(Calendar.YEAR);
                    session.Year_Timeatt_Req = Ye ;

                    String url_str = vHostName + "/ws/api/HRMSMobile/GetSummaryRequestNotTimeStampForApprove/" ;
                    url_str += "?empid="+vEmployeeID ;
                    url_str += "&year="+Ye ;
                    url_str += "&agentid="+vAgentID ;
                    url_str += "&agentcode="+vAgentCode ;

                    i1.putExtra("url", url_str);
                    i1.putExtra("code","GetSummaryRequestNotTimeStampForApprove");
                    // A new dialog replaces the reference in pd each time the button is pressed.
                    pd = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
                    getActivity().startService(i1);
                    mCount1 = new CountDownTimer(1000, 1000){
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
                }
            });
            // The root view must be focusable in touch mode and hold focus for the key listener
            // below to receive the back key.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Both back events are consumed, and back opens MainActivity on its release.
                    // Other keys are left to the system.
                    if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        Intent mainActivity = new Intent(getActivity(), MainActivity.class);
                        startActivity(mainActivity);
                    }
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
        public void onDetach() {
            super.onDetach();
        }

        String[] Cmd = {"View Full","Shared","Send MMS"};

        /**
         * Adapter over MyArrList. Each row shows one employee's picture, id, name, pending count
         * and a fixed status icon.
         */
        public class ImageAdapter extends BaseAdapter {
            private Context context;

            public ImageAdapter(Context c) {
                context = c;
            }

            public int getCount() {
                // Reads MyArrList directly, so the list must be non-null whenever this adapter is
                // set on a ListView.
                return MyArrList.size();
            }

            public Object getItem(int position) {
                // Returns the position itself, not the row map, so callers index MyArrList
                // themselves, as the row click listener does.
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            // build the row view for each employee referenced by the Adapter
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView ColEmpName,ColIdEmp ,ColCount;
                ImageView ColImg,ColStatus;
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A recycled convertView keeps the previous row's contents, which is why every
                // field below is set again on each call.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.activity_column_timeatt, null);
                }
                ColImg = (ImageView) convertView.findViewById(R.id.ColImg);
                ColImg.getLayoutParams().height = 100;
                ColImg.getLayoutParams().width = 100;
                ColImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                DecimalFormat formatter = new DecimalFormat("##");
                String pkgName = context.getPackageName();
                // The drawable name is "no" followed by the row's NO value; for example, NO 3
                // looks up "no3". getIdentifier returns 0 when no such drawable exists.
                String my_image_uri = "no" + MyArrList.get(position).get("NO");
                int imgResource = context.getResources().getIdentifier(my_image_uri, "drawable", pkgName);
                ColImg.setImageResource(imgResource);

                // Empid
                ColIdEmp = (TextView) convertView.findViewById(R.id.ColIdEmp);
                ColIdEmp.setPadding(10, 0, 0, 0);
                String EmpIdText = getResources().getString(R.string.EmpId_str) ;
                // The text is the EmpId_str label directly followed by the ID_EMP value, with no
                // separator added.
                ColIdEmp.setText(EmpIdText+MyArrList.get(position).get("ID_EMP"));
                ColIdEmp.setTypeface(null, Typeface.BOLD);

                //EmpName
                ColEmpName = (TextView) convertView.findViewById(R.id.ColEmpName);
                ColEmpName.setPadding(10, 0, 0, 0);
                String Ename = getResources().getString(R.string.EmpName_str) ;
                ColEmpName.setTypeface(null, Typeface.BOLD);
                ColEmpName.setText(Ename+MyArrList.get(position).get("EMPNAME"));

                //ColCount
                ColCount = (TextView) convertView.findViewById(R.id.ColCount);
                ColCount.setPadding(10, 0, 0, 0);
                String MCount = getResources().getString(R.string.EmpCount_str) ;
                // TOTALRECORDS was stored as a string from the JSON int, and is shown after the
                // EmpCount_str label.
                ColCount.setText(MCount+MyArrList.get(position).get("TOTALRECORDS"));
                ColCount.setTypeface(null, Typeface.BOLD);

                ColStatus = (ImageView) convertView.findViewById(R.id.ColStatus);
                ColStatus.getLayoutParams().height = 60;
                ColStatus.getLayoutParams().width = 60;
                ColStatus.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String my_Co_uri = "process";
                // Every row gets the same "process" drawable, whatever its data.
                int imgCo = context.getResources().getIdentifier(my_Co_uri, "drawable", pkgName);
                ColStatus.setImageResource(imgCo);

                return convertView;
            }
        }

        /**
         * Receives the local broadcasts matched by the filter built in onResume, and dispatches on
         * the action string.
         */
        private class CallWebService extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs for every action received, including the IpsLog one.
                pd.dismiss();

                if (intent.getAction().equals("IpsLog")) {
                    // the activity log response needs no handling
                }
                else if (intent.getAction().equals("GetSummaryRequestNotTimeStampForApprove")) {
                    try {
                        // Expects the "data" extra to be a JSON array string. Each element needs
                        // NO and TOTALRECORDS as ints and ID_EMP and EMPNAME as strings. A missing
                        // or mistyped key throws JSONException, handled below.
                        JSONArray ja = new JSONArray(intent.getStringExtra("data"));
                        // A new list per response, so rows from an earlier refresh are dropped.
                        MyArrList = new ArrayList<HashMap<String, String>>();
                        HashMap<String, String> map;
                        // On an empty array the ListView gets an adapter over the empty list, so
                        // earlier rows go.
                        if (ja.length() == 0) {
                            ((ListView) getActivity().findViewById(R.id.listView1)).setAdapter(new ImageAdapter(getActivity()));
                            // Set to false only on an empty result; a non-empty result leaves the
                            // flag as it was.
                            session.IsDataUpdate = false;
                            Toast.makeText(getActivity(), "No Record For Approve !", Toast.LENGTH_LONG).show();
                        }
                        // A new adapter and click listener are bound after every row, so the last
                        // binding shows all rows. With 3 rows, 3 adapters are set and the third
                        // covers all 3. If row 2 of 3 fails to parse, rows 0 and 1 are already on
                        // screen when the error toast appears.
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            map = new HashMap<String, String>();
                            map.put("NO", String.valueOf(jo.getInt("NO")));
                            map.put("ID_EMP", jo.getString("ID_EMP"));
                            map.put("EMPNAME", jo.getString("EMPNAME"));
                            map.put("TOTALRECORDS", String.valueOf(jo.getInt("TOTALRECORDS")));

                            MyArrList.add(map);

                            // listView1 is looked up in the hosting activity's view tree, not in
                            // rootView.
                            final ListView lvw = (ListView) getActivity().findViewById(R.id.listView1);
                            lvw.setAdapter(new ImageAdapter(getActivity()));

                            registerForContextMenu(lvw);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            lvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The tapped row's name and id are saved as the requester, and
                                    // the signed-in EmpId as the approver, before
                                    // TimeAtendanceApproveItem starts.
                                    session.Emp_Name_Timeatt_Req = MyArrList.get(position).get("EMPNAME");
                                    session.Emp_Id_Timeatt_Req = MyArrList.get(position).get("ID_EMP");
                                    session.Emp_Id_Timeatt_App = session.EmpId;
                                                Intent mainActivity = new Intent(getActivity(), TimeAtendanceApproveItem.class);
                                                startActivity(mainActivity);
                                            }
                            });
                        }
                    } catch (JSONException e) {
                        // The JSON error message is shown to the user and the stack trace printed.
                        Toast.makeText(getActivity(), "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                else {
                    // The filter admits only ALLOWED_ACTIONS, and both are handled above, so this
                    // branch is reached only if the two lists fall out of step.
                    Toast.makeText(getActivity(), "Error : BroadcastReceiver unknown intent filter", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }
