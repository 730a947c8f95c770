/*
 * Shows the employees whose leave requests the signed-in employee can act on, and opens the
 * approval screen for the one tapped. Requests go to the AAWebService service as intents with a
 * "url" and a "code" extra. Replies come back as local broadcasts whose action equals that code,
 * and the CallWebService receiver handles them. The receiver is registered in onResume and
 * unregistered in onPause. Parsed rows are kept in MyArrList, which ImageAdapter reads by
 * position. The progress dialog pd is shared by every request: it is closed either by the reply or
 * by a three-second timer, whichever comes first.
 */
package activity;

import aa2.network2.hrmsmobileapp2.R;
import aa2.network2.hrmsmobileapp2.session;
import aa2.network2.hrmsmobileapp2.time_req_approve_item;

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
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state that the lifecycle methods, the refresh button, the receiver and the adapter
 * share: the row list, the progress dialog, its timer and the receiver instance.
 */
public class EmployeeRequestFragment extends Fragment {
    String[] Cmd = {"View Full", "Shared", "Send MMS"};

    /**
     * Each map has the string keys ID_EMP, EMPNAME and TOTALRECORDS. The list stays null until the
     * first list reply arrives, and each later reply replaces it with a new list rather than
     * adding to it.
     */
    ArrayList<HashMap<String, String>> MyArrList; // List All Time Request
    /**
     * Each request shows a new dialog and overwrites this reference, so any later dismiss acts
     * only on the most recent dialog.
     */
    ProgressDialog pd;
    CountDownTimer mCount1;
    /**
     * Static, so every instance of the fragment shares it. Within this class it is only read, by
     * the timers' onFinish.
     */
    static boolean active = true;
    /**
     * Recreated in onResume, so the object that onPause unregisters is the same one that was
     * registered.
     */
    CallWebService callWebServiceObj;


    /**
     * The broadcast actions the receiver accepts. Each entry must equal a "code" extra sent to
     * AAWebService, and onReceive needs a matching branch. A new request type needs both, or its
     * reply is never delivered here.
     */
    public static final String[] ALLOWED_ACTIONS = {
            "GetLeaveEmpListForApp",
            "IpsLog",
    };


    /**
     * Sends the first employee-list request and shows the progress dialog while it runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is told which URL to call and which code to reply under. The same code
        // string appears in ALLOWED_ACTIONS and in onReceive, which is how the reply is paired
        // with this request.
        Intent iServices = new Intent(getActivity(), AAWebService.class);
        /**
         * get Web Service information
         */
        String HostWS = getResources().getString(R.string.hostWSName);
        String agentID = getResources().getString(R.string.agentid);
        String agentCode = getResources().getString(R.string.agentcode);

        String U = session.EmpId;

        String Lang = getResources().getString(R.string.lang);

         String URLWebService = HostWS + "/ws/api/HRMSMobile/GetLeaveEmpListForApp/";

        // With EmpId "E01", agentid "A" and agentcode "B", the URL becomes HostWS +
        // "/ws/api/HRMSMobile/GetLeaveEmpListForApp/?Appid=E01&agentid=A&agentcode=B". The values
        // are concatenated as they stand.
        String URL = URLWebService + "?Appid=" + U;
        URL += "&agentid=" + agentID;
        URL += "&agentcode=" + agentCode;

        iServices.putExtra("url", URL);
        iServices.putExtra("code", "GetLeaveEmpListForApp");

     // ------------------------------- Start Progress Bar -----------------------------------------------
        pd = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
        // pd is assigned before the service starts, because the reply handler calls dismiss on it.
        getActivity().startService(iServices);

        // The total time and the tick interval are both 3000 ms, so onTick does no work and
        // onFinish runs once after three seconds. It closes the dialog even if no reply has come.
        // The isShowing check covers the case where the reply already closed it.
        mCount1 = new CountDownTimer(3000, 3000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (active) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                }
            }
        }.start();

        // Only created here; registration happens in onResume, which replaces this object with a
        // fresh one.
        callWebServiceObj = new CallWebService();
    }//onCreate


    /**
     * After this call, replies from AAWebService are no longer delivered to this fragment until
     * onResume registers a receiver again.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callWebServiceObj);
    }





    /**
     * Reports the page visit to the activity-log endpoint, then registers the receiver for both
     * reply actions.
     */
    @Override
    public void onResume() {
        super.onResume();
         IntentFilter intentFilter;
         /**
        * get Web Service information
        */
        String HostWS = getResources().getString(R.string.hostWSName);
        String agentID = getResources().getString(R.string.agentid);
        String agentCode = getResources().getString(R.string.agentcode);

        String URLWebService = HostWS + "/ws/api/HRMSMobile/AppActivityLog/";
        String PageName = "EmployeeRequestFragment";
        String U = session.EmpId;
        String UseAccount = session.UserAccount;
        // For example, with EmpId "E01" and UserAccount "u1" this gives
        // ...AppActivityLog/?PageName=EmployeeRequestFragment&EmpId=E01&Account=u1, followed by
        // the agent parameters.
        String URL = URLWebService + "?PageName=" + PageName + "&EmpId=" + U + "&Account=" + UseAccount;

        URL += "&agentid=" + agentID;
        URL += "&agentcode=" + agentCode;



        // Activity Log
        Intent logs = new Intent(getActivity(), AAWebService.class);
        logs.putExtra("url", URL);
        // The IpsLog reply carries nothing this screen uses. Its only visible effect is the
        // pd.dismiss at the top of onReceive.
        logs.putExtra("code", "IpsLog");
        getActivity().startService(logs);

        // One filter holds every allowed action, so a single receiver handles both the log reply
        // and the list reply.
        intentFilter = new IntentFilter();
        for (String s : ALLOWED_ACTIONS) {
            intentFilter.addAction(s);
        }

        // A new receiver on each resume. The previous one was unregistered in onPause, so only one
        // is registered at any time.
        callWebServiceObj = new CallWebService();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver( callWebServiceObj, intentFilter);
        // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    }//onResume


    /**
     * Inflates the list layout, then wires the refresh button and the Back-key handling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_employee_request, container, false);

        // //#######################################################################
        // //## Button Refresh
        // ////#######################################################################
        Button btn_Refresh = (Button) rootView.findViewById(R.id.btRefresh);
        // The click repeats the request from onCreate, with the same URL, code, dialog and timer.
        // Its reply rebuilds the whole list.
        btn_Refresh.setOnClickListener(new View.OnClickListener() {
            String hostName = getResources().getString(R.string.hostWSName);
            String agentid = getResources().getString(R.string.agentid);
            String agentcode = getResources().getString(R.string.agentcode);
            String vEmployeeID = session.EmpId;
            @Override
            public void onClick(View v) {
                ////------------------------------------------------
                //// Create WebService obj
                ////------------------------------------------------
                Intent iServices = new Intent(getActivity(), AAWebService.class);
                /**
                 * get Web Service information
                 */
                String H = getResources().getString(R.string.hostWSName);
                String agentID = getResources().getString(R.string.agentid);
                String agentCode = getResources().getString(R.string.agentcode);

                String U = session.EmpId;

                String Lang = getResources().getString(R.string.lang);

                // The same endpoint and query parameters as onCreate, read again on each click, so
                // a changed session.EmpId is picked up.
                String URLWebService = H + "/ws/api/HRMSMobile/GetLeaveEmpListForApp/";

                String URL = URLWebService + "?Appid=" + U;
                URL += "&agentid=" + agentID;
                URL += "&agentcode=" + agentCode;



                iServices.putExtra("url", URL);
                iServices.putExtra("code", "GetLeaveEmpListForApp");


                // --------------------- Start Progress Bar -----------------------
                pd = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
                // Started after pd is reassigned, so the reply closes this click's dialog.
                getActivity().startService(iServices);


                // Replaces the mCount1 reference. A timer started earlier still runs and fires its
                // own onFinish.
                mCount1 = new CountDownTimer(3000, 3000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (active) {
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                        }
                    }
                }.start();

            }
        });

        // //#######################################################################
        // //## key listener
        // ////#######################################################################
        rootView.setFocusableInTouchMode(true);
        // The root view must hold focus, or its key listener never receives the Back key.
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP means one press of Back starts MainActivity once, not
                // twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // //------------Do not Refresh time_req_approve_item form------------------------------
                    session.IsDataUpdate = false;

                    // ////#######################################################################
                    // ////## call main Page
                    // ////#######################################################################
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                // Both Back events are consumed and other keys left to the system. Back, on its
                // release, opens MainActivity instead of popping the fragment.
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

    // ########################################################################
    // ## Inner class
    // ########################################################################
    public class ImageAdapter extends BaseAdapter {
        /**
         * Used for the inflater service, the resources and the package name when resolving
         * drawables by name.
         */
        private Context context;

        public ImageAdapter(Context c) {
            context = c;
        }

        /**
         * Reads the shared MyArrList each time it is called. The receiver sets the adapter only
         * after assigning that list, so it is not null here.
         */
        public int getCount() {
            return MyArrList.size();
        }

        /**
         * Returns the position itself rather than the row map. Code that needs row data, such as
         * onItemClick, indexes MyArrList directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is passed and otherwise inflates a row. It then fills the
         * row from MyArrList at this position. The two images are the same for every row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView vColImage;
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = convertView;
            if (convertView == null) {
                v = li.inflate(R.layout.activity_column_timereq, null);
            }// if
            // ////////////////
            // ///////////////////////// Set Image DateTime
            // /////////////////////////
            vColImage = (ImageView) v.findViewById(R.id.ColImg);
            // LayoutParams sizes are raw pixels, so this is 100 px square regardless of screen
            // density.
            vColImage.getLayoutParams().height = 100;
            vColImage.getLayoutParams().width = 100;
            vColImage.setScaleType(ScaleType.CENTER_CROP);
            DecimalFormat vDecimal = new DecimalFormat("##");
            String vDate = "";

            // The string concatenation yields "date1", and getIdentifier looks that name up among
            // this package's drawables. getIdentifier returns 0 when no such drawable exists.
            vDate = "date" + 1;

            vColImage.setImageResource(
                    context.getResources().getIdentifier(
                            vDate, "drawable", context.getPackageName()));
            // ////////////////////////////////////////////////////////////////////////////
            // //////////////////////////// Set Columns ID
            // ////////////////////////////////////////////////////////////
            TextView vColID = (TextView) v.findViewById(R.id.ColIdEmp);
            vColID.setPadding(10, 0, 0, 0);
            // The shown text is the label string followed by the value, for example the EmpId_str
            // label plus "E01". If the key is missing from the map, the literal text "null" is
            // appended.
            vColID.setText(getResources().getString(R.string.EmpId_str) + MyArrList.get(position).get("ID_EMP"));
            vColID.setTypeface(null, Typeface.BOLD);
            // ///////////////// Set Columns Employee Name ///////////////////////
            TextView vColText = (TextView) v.findViewById(R.id.ColEmpName);
            vColText.setPadding(10, 0, 0, 0);
            //--------------------------------
            String vStory = getResources().getString(R.string.EmpName_str);
            vColText.setTypeface(null, Typeface.BOLD);
            vColText.setText(vStory + MyArrList.get(position).get("EMPNAME"));
            // ////////////////////////////////////////////////////////////////////////////
            // //////////////////////////// Set TotalRecord
            // ////////////////////////////////////////////////////////////
            TextView vColCount = (TextView) v.findViewById(R.id.ColCount);
            vColCount.setPadding(10, 0, 0, 0);
            // TOTALRECORDS holds the TOTALITEM count that the receiver stored as a string.
            vColCount.setText(getResources().getString(R.string.EmpCount_str) + MyArrList
                    .get(position)
                    .get("TOTALRECORDS"));
            vColCount.setTypeface(null, Typeface.BOLD);

            // ////////////////
            // ///////////////////////// Set Col Status
            // /////////////////////////
            ImageView vColStatus = (ImageView) v.findViewById(R.id.ColStatus);
            vColStatus.getLayoutParams().height = 60;
            vColStatus.getLayoutParams().width = 60;
            vColStatus.setScaleType(ScaleType.CENTER_CROP);

            // vDate is reused as a drawable name, here "process", for the status icon.
            vDate = "process";
            vColStatus.setImageResource(context.getResources().getIdentifier(vDate, "drawable", context.getPackageName()));
            return v;
        }
    }

    /**
     * Runs on the main thread for each allowed action. It first closes the dialog, then branches
     * on the action name.
     */
    private class CallWebService extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // -----------------------Close ProgressBar -----------------------
            pd.dismiss();

            // //////////////
            //// Activity Log
            // //////////////
            if (intent.getAction().equals("IpsLog")) {

            }

            // /////////////////////////////
            // //// Employee list for approval
            // /////////////////////////////
            else if (intent.getAction().equals("GetLeaveEmpListForApp")) {
                // Any missing key, or a TOTALITEM that is not numeric, throws a JSONException,
                // which the catch below reports. Rows parsed before the failure stay in MyArrList
                // and are already shown, because the adapter is set inside the loop.
                try {
                    // The "data" extra is expected to be a JSON array string. For example,
                    // [{"ID_EMP":"E01","LNAME":"Name","TOTALITEM":3}] becomes one row with ID_EMP
                    // "E01", EMPNAME "Name" and TOTALRECORDS "3".
                    JSONArray j = new JSONArray(intent.getStringExtra("data"));
                    JSONObject c;

                    // The list is replaced on every reply. For an empty array it stays empty, the
                    // list view is emptied with it and the toast below tells why.
                    MyArrList = new ArrayList<HashMap<String, String>>();
                    // ############################################################
                    // //# Check if Result/Item = 0
                    //############################################################
                    if (j.length() == 0 ){
                        ((ListView) getActivity().findViewById(R.id.listView1)).setAdapter(new ImageAdapter(getActivity()));

                        //------------Do not Refresh time_req_approve_item form------------------------------
                        session.IsDataUpdate = false;
                        // An empty reply clears session.IsDataUpdate and shows this toast. The
                        // loop below then runs zero times.
                        Toast.makeText(getActivity(), "No Record For Approve !", Toast.LENGTH_LONG).show();
                    }

                    // //////////////////////////
                    for (int i = 0; i < j.length(); i++) {
                        // One object per employee. Its LNAME field supplies the displayed name.
                        c = j.getJSONObject(i);
                        HashMap<String, String> vItem = new HashMap<String, String>();

                        // ////////Record ID_EMP/////
                        String ID_EMP = c.getString("ID_EMP");
                        vItem.put("ID_EMP",ID_EMP);
                        //################################################################
                        //// Record Employee Name
                        //################################################################
                        vItem.put("EMPNAME", c.getString("LNAME"));
                        //################################################################
                        //// getNumber Item
                        //################################################################
                        int numLeaveReqItem = c.getInt("TOTALITEM");
                         vItem.put("TOTALRECORDS", String.valueOf(numLeaveReqItem));
                        // ##############Add Data to Array List ####################
                        MyArrList.add(vItem);
                        // #######################################################
                        ListView vListView = (ListView) getActivity().findViewById(R.id.listView1);

                        // Add data to Adapter
                        vListView.setAdapter(new ImageAdapter(getActivity()));
                        // ////////////////////////////////////////////////
                        registerForContextMenu(vListView);
                        // The builder and inflater are created on each iteration.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // Get the layout inflater
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // Add data to ListView
                        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes MyArrList as it stands at click time, which is
                                // the latest list reply. The selected employee's name and id are
                                // passed to the approval screen through session fields.
                                session.Emp_Name_Leave_Req = MyArrList.get(position).get("EMPNAME");
                                session.Emp_Id_Leave_Req = MyArrList.get(position).get("ID_EMP");
                                // The current signed-in employee is recorded as the approver
                                // before the approval screen opens.
                                session.Emp_Id_Leave_App = session.EmpId;
                                //-----------------------------------------
                                Intent intent = new Intent(getActivity(), time_req_approve_item.class);
                                startActivity(intent);
                            }
                        });

                    }// for

                    // ////////////////////////////////////////////////////////////////

                } catch (JSONException e1) {
                    // Reports the parse error message. The list keeps whatever rows were added
                    // before the exception.
                    Toast.makeText(getActivity(), "! Error : " + e1.getMessage(), Toast.LENGTH_LONG).show();
                    e1.printStackTrace();
                }
                // ////////////////////////// End Try Catch
            } else {
                // Reached only for an action that passed the filter but has no branch above, that
                // is, an ALLOWED_ACTIONS entry not handled here.
                Toast.makeText(getActivity(), "Error : BroadcastReceiver unknown intent filter", Toast.LENGTH_SHORT).show();
            }
        }
        // #################################################################
        // ######################## End onReceive #########################
        // #################################################################
    }

}/// end class
