/*
 * Lets a user browse an employee directory served by a web service and copy the listed people into
 * the device phone book. Buttons and list clicks start requests through
 * MyUtilities.StartWebService, each with a reply tag. MyReceiver gets each reply as a local
 * broadcast, rebuilds the matching item array and adapter, and changes which list is visible, so
 * the screen moves from the main menu to holding, company, department and person lists. Save All
 * walks personItems on a worker thread. For each person it writes a contact through a
 * ContentProviderOperation batch and records the written name per group in MySQLiteHelper, which
 * deleteContact later reads to remove those contacts. The shared session object carries the chosen
 * group word and the person picked for AaContactInfo.
 */
package aa2.network2.hrmsmobileapp2;

import activity.MainActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and item-click listener. onClick serves every button wired in
 * onCreate, and onItemClick serves the holding, company and department lists once MyReceiver
 * attaches it. The person list gets its own anonymous listener inside MyReceiver.
 */
public class ContactSelect extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Each adapter and item array pair is rebuilt from scratch by MyReceiver when its reply
     * arrives. The back button treats a non-null adapter as a sign that the level has been loaded
     * at least once.
     */
    CompanyCustomAdapter companyAdapter;
    CompanyItem[] companyItems;
    DepartmentCustomAdapter departmentAdapter;
    DepartmentItem[] departmentItems;
    PersonCustomAdapter personAdapter;
    /**
     * Rows of the person list on screen. Both ListOfPerson and SearchContact replies replace this
     * array. Save All reads it, and DownloadAsyncTask's constructor indexes it by row position.
     */
    PersonItem[] personItems;
    HoldingCustomAdapter holdingAdapter;
    HoldingItem[] holdingItems;

    ListView listviewPerson, listviewCompany, listviewDepartment, listviewHolding;
    /**
     * Kept from the company click because the department click sends both the company id and the
     * department id in its person query.
     */
    String selectedCompany;
    String selectedDepartment;
    String selectedHolding;

    Button saveAllContacts, buttonBack;

    /**
     * pd covers Save All, processDialog covers each web request until MyReceiver handles its
     * reply, progDialog belongs to onCreateDialog, and PD_DeleteContact covers deletions.
     */
    ProgressDialog pd, progDialog, processDialog, PD_DeleteContact;
    ProgressThread progThread;

    /**
     * ProgressThread sleeps this many milliseconds between ticks. With maxBarValue at 30 it sends
     * 30, 29 and so on down to 0, one per tick, so the count runs for about 31 seconds.
     */
    int delay = 1000; //milliseconds
    int maxBarValue = 30;
    /**
     * Dialog id passed to dismissDialog when the countdown reaches zero. No shown line assigns it,
     * so it keeps the int default of 0.
     */
    int typeBar;

    /**
     * Placeholder avatar, decoded once in onCreate. Every person row shows it until its own photo
     * is drawn, and rows without a photo keep it.
     */
    Bitmap nopic;

    LinearLayout mainMenu;
    /**
     * Created in onCreate and registered only between onResume and onPause, so a reply broadcast
     * while the activity is paused is not handled here.
     */
    MyReceiver myReceiverObj;

    /**
     * The Save All worker sets both fields before its loop and passes them to every createContact
     * call. GroupTitle is built from the group word, while GroupTitleMain is the same text for
     * every group.
     */
    private String GroupTitle;
    private String GroupTitleMain;
    /**
     * Scratch holder for the display name read during createContact's scan. It has meaning only
     * inside that loop.
     */
    String existName = "";
    /**
     * Set when the phone book refuses a contact during a Save All, whose closing alert then shows
     * the failure instead of "Saving Contact complete !".
     */
    boolean contactRefused;

    /**
     * Email for each row of a ListOfPerson reply, in list order, so the row click can look it up
     * by position.
     */
    ArrayList<HashMap<String, String>> MyArrList;
    /**
     * Detail fields for at most the first 100 rows of a SearchContact reply, read by that list's
     * click listener.
     */
    ArrayList<HashMap<String, String>> MyArrListSearchContact;
    Boolean flagSearchMode;

    long groupId = 0;


    /**
     * Each time the screen comes to the front, it logs a page view through the activity log
     * service and then starts listening for web service replies.
     */
    @Override
    protected void onResume() {
        //Log page activity
        String sHostWSName = getResources().getString(R.string.hostWSName);
        String sAgentId = getResources().getString(R.string.agentid);
        String sAgentCode = getResources().getString(R.string.agentcode);

        // The log request is built from the host name resource, the page name, the session's
        // employee id and account, and the agent id and code resources.
        String sUrl = sHostWSName + "/ws/api/HRMSMobile/AppActivityLog/";
        sUrl += "?PageName=ContactSelect";
        sUrl += "&EmpId=" + session.EmpId;
        sUrl += "&Account=" + session.UserAccount;
        sUrl += "&agentid=" + sAgentId;
        sUrl += "&agentcode=" + sAgentCode;

        // The reply comes back tagged IpsLog, which MyReceiver accepts and ignores.
        MyUtilities.StartWebService(this, sUrl, "IpsLog");
        // Replies arrive as local broadcasts with this action. The registration is undone in
        // onPause, so each resume adds exactly one registration.
        IntentFilter mIntentFilter = new IntentFilter("DoubleAContactWebService");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, mIntentFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Undoes the onResume registration, so the receiver is not left registered after the
        // activity pauses.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Crash reporting starts before the layout is built, so a failure while inflating or
        // wiring views is reported too.
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_contact_select);
        // Walks the whole view tree from the root layout, so a touch anywhere outside a text field
        // closes the soft keyboard.
        setupUI(findViewById(R.id.ContactSelectParentLayout));

        MyUtilities.hideSoftKeyboard(this);

        // Must exist before onResume registers it. onCreate always runs before onResume, so the
        // order holds.
        myReceiverObj = new MyReceiver();

        // The four list levels share one screen area. Each level change calls disableAllListView
        // and then makes one list visible.
        listviewHolding = (ListView) findViewById(R.id.listViewContactSelectHolding);
        listviewCompany = (ListView) findViewById(R.id.listViewContactSelectCompany);
        listviewDepartment = (ListView) findViewById(R.id.listViewContactSelectDepartment);
        listviewPerson = (ListView) findViewById(R.id.listViewContactSelectPerson);

        saveAllContacts = (Button) findViewById(R.id.buttonSaveAllContact);
        mainMenu = (LinearLayout) findViewById(R.id.layoutMenu);
        buttonBack = (Button) findViewById(R.id.buttonBack);

        // Every one of these buttons goes to onClick, which switches on the view id.
        findViewById(R.id.buttonSaveAllContact).setOnClickListener(this);
        findViewById(R.id.buttonBack).setOnClickListener(this);
        findViewById(R.id.buttonSearchContact).setOnClickListener(this);
        findViewById(R.id.buttonFindOrganization).setOnClickListener(this);
        findViewById(R.id.buttonGroupB1).setOnClickListener(this);
        findViewById(R.id.buttonGroupCEO).setOnClickListener(this);
        findViewById(R.id.buttonGroupGreen).setOnClickListener(this);
        findViewById(R.id.buttonGroupBlack).setOnClickListener(this);
        findViewById(R.id.buttonDeleteContact).setOnClickListener(this);

        // Asks only when at least one permission is missing. checkPermission returns true only if
        // both are granted.
        if (checkPermission()) {
        } else {
            requestPermission();
        }

        //Initialize NO Pic bitmap resource

        nopic = BitmapFactory.decodeResource(getResources(), R.drawable.person_no_image);

        ImageView navigateBackImageView = (ImageView) findViewById(R.id.imgBack);
        
        // The back image leaves for MainActivity, with "0" passed as a string extra named
        // position. buttonBack instead steps back one list level.
        navigateBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactSelect.this, MainActivity.class);
                intent.putExtra("position", "0");
                startActivity(intent);
            }
        });
    }

    /**
     * Recursive. Each call handles one view and then recurses into its children if it is a
     * ViewGroup, so every view in the tree is visited once.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            // Returning false leaves the touch unconsumed, so buttons and lists still get their
            // clicks after the keyboard is hidden.
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    MyUtilities.hideSoftKeyboard(ContactSelect.this);
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }


    /**
     * Request code 1 is the value onRequestPermissionsResult switches on, and the answers come
     * back in this array's order.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grant array means the request ended without an answer, so no index is
                // read.
                if (grantResults.length > 0) {
                    boolean contactsAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Indexes follow the order of the array in requestPermission: index 0 is
                    // READ_CONTACTS and index 1 is READ_PHONE_STATE.
                    boolean phoneStateAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (contactsAccepted) {
                    } else {
                    }
                }
                break;
        }
    }

    /**
     * True only when both permissions are granted. If either is missing, onCreate asks for both
     * again.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_CONTACTS);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onClick(View v) {
        // Group buttons, search and organization all start a web request and record in session
        // which group Save All should use. Delete and Save All write to the phone book, and back
        // changes the visible level.
        switch (v.getId()) {
            // The four group buttons differ only in the level endpoint and the word stored in
            // session.Contact_GroupTitle. Their reply is tagged ListOfPerson, so the person list
            // opens straight from the main menu.
            case R.id.buttonGroupB1:

                MyUtilities.StartWebService(
                        this, getResources().getString(R.string.hostWSName) + "/ws/api/AcmeContact/GetEmployeeDataLevelBlue",
                        "ListOfPerson");

                processDialog = ProgressDialog.show(
                        this, "Please wait ...", "Searching Contact");

                // Save All reads this word to choose its branch, to suffix each contact name and
                // to pick which recorded group it clears first.
                session.Contact_GroupTitle = "BLUE";
                break;

            case R.id.buttonGroupCEO:

                MyUtilities.StartWebService(
                        this, getResources().getString(R.string.hostWSName) + "/ws/api/AcmeContact/GetEmployeeDataLevelYellow",
                        "ListOfPerson");

                processDialog = ProgressDialog.show(
                        this, "Please wait ...", "Searching Contact");

                session.Contact_GroupTitle = "YELLOW";
                break;

            case R.id.buttonGroupGreen:

                MyUtilities.StartWebService(
                        this, getResources().getString(R.string.hostWSName) + "/ws/api/AcmeContact/GetEmployeeDataLevelGreen",
                        "ListOfPerson");

                processDialog = ProgressDialog.show(
                        this, "Please wait ...", "Searching Contact");

                session.Contact_GroupTitle = "GREEN";
                break;

            case R.id.buttonGroupBlack:

                MyUtilities.StartWebService(
                        this, getResources().getString(R.string.hostWSName) + "/ws/api/AcmeContact/GetEmployeeDataLevelBlack",
                        "ListOfPerson");

                processDialog = ProgressDialog.show(
                        this, "Please wait ...", "Searching Contact");

                session.Contact_GroupTitle = "BLACK";
                break;

            // YES removes every group's recorded contacts in turn. The work runs in the dialog
            // listener on the UI thread, between showing and dismissing PD_DeleteContact.
            case R.id.buttonDeleteContact:

                try {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("HRMS");

                    alertDialogBuilder.setIcon(android.R.drawable.btn_star_big_on);

                    alertDialogBuilder.setMessage(getResources().getString(R.string.alertDeletetGroupContact));
                    alertDialogBuilder.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    dialog.dismiss();

                                    PD_DeleteContact = ProgressDialog.show(ContactSelect.this, "HRMS", "Deleting Please wait....");
                                    // Covers all five group words Save All can record, so every
                                    // contact it wrote and logged in SQLite is targeted.
                                    deleteContact("BLUE");
                                    deleteContact("YELLOW");
                                    deleteContact("GREEN");
                                    deleteContact("BLACK");
                                    deleteContact("Employee");
                                    PD_DeleteContact.dismiss();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                                    builder.setMessage("Delete Group Contact complete !")
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });

                                    builder.show();

                                }
                            });

                    alertDialogBuilder.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    dialog.dismiss();

                                }
                            });

                    AlertDialog alertD = alertDialogBuilder.create();

                    alertD.show();

                } catch (Exception e) {
                    Log.d("Error ", "Exception " + e.getMessage());
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                    builder.setMessage("Error: " + e.getMessage())
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;

            case R.id.buttonSaveAllContact:

                //Save Contact Code
                pd = ProgressDialog.show(ContactSelect.this, "HRMS", "Saving Contact Please wait....");

                // Read once to choose one of six branches. Any value other than the four colours
                // and Employee falls through to the final branch, which saves as Employee.
                final String contactGroupTitle = session.Contact_GroupTitle;
                // Reset before every save, so a refusal from an earlier run does not change this
                // run's closing message.
                contactRefused = false;

                if (contactGroupTitle.equals("BLUE")) {

                    (new Thread() {
                        public void run() {
                            try {
                                sleep(1500);
                                try {
                                    GroupTitle = "Acme Contact BLUE";
                                    GroupTitleMain = "Acme Contact";

                                    // Removes the contacts that this group wrote on an earlier
                                    // save, using the names recorded in SQLite, before writing the
                                    // current list.
                                    deleteContact("BLUE");

                                    for (int i = 0; i < personItems.length; i++) {

                                        PersonItem personItem = personItems[i];
                                        // All seven fields start empty. groupName is assigned last
                                        // inside the try, so a read that throws leaves it empty as
                                        // well, and the contact is then named "__".
                                        String idemp = "", name = "", posi = "", compcode = "", email = "", tel = "", groupName = "";

                                        try {
                                            idemp = personItem.idemp;
                                            name = personItem.textName;
                                            posi = personItem.textPosition;
                                            compcode = personItem.textCompany;
                                            email = personItem.textEmail;
                                            tel = personItem.textPhone;
                                            // A phone number that the service sends as the text
                                            // null is stored as an empty number.
                                            if (personItem.textPhone.equals("null")) {
                                                tel = "";
                                            }
                                            groupName = "BLUE";

                                        } catch (Exception e) {
                                            // only the e-mail survives a failed read
                                            idemp = "";
                                            name = "";
                                            posi = "";
                                            compcode = "";
                                            tel = "";
                                        }

                                        Log.d("Recieve Data ", "Name: " + name + ":" + tel + ":" + groupName);
                                        // The display name joins name, id and group with
                                        // underscores. For example, "A B", "1001" and "BLUE" give
                                        // "A B_1001_BLUE", and deleteContact later matches this
                                        // exact text.
                                        createContact(idemp, name + "_" + idemp + "_" + groupName, posi, compcode, email, tel, GroupTitle, GroupTitleMain);

                                        // Each person gets a fresh helper. The SQLite row is added
                                        // whether or not createContact skipped the person as
                                        // already present.
                                        MySQLiteHelper db = new MySQLiteHelper(ContactSelect.this);

                                        // Records the same display name under the group word, so
                                        // deleteContact can find it again. A positive result
                                        // counts as a stored row.
                                        long rsInsert = db.InsertData(idemp, name + "_" + idemp + "_" + groupName, groupName);

                                        if (rsInsert > 0) {
                                            Log.d("Insert to Sqlite:", idemp + "," + name + "_" + idemp + "," + groupName);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Log.e("tag", e.getMessage());
                            }
                            // dismiss the progressdialog
                            pd.dismiss();
                            // The alert must be built on the UI thread. contactRefused, set by
                            // contactProvider on this worker, decides which message it shows.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                                    builder.setMessage(contactRefused ? "Unable to Create Contact " : "Saving Contact complete !")
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    builder.show();
                                }
                            });
                        }
                    }).start();
                } else if (contactGroupTitle.equals("YELLOW")) {

                    (new Thread() {
                        public void run() {
                            try {
                                sleep(1500);
                                try {
                                    // Same flow as the BLUE branch, with YELLOW as the group word
                                    // for the title, the name suffix and the recorded group.
                                    GroupTitle = "Acme Contact YELLOW";
                                    GroupTitleMain = "Acme Contact";

                                    deleteContact("YELLOW");

                                    for (int i = 0; i < personItems.length; i++) {

                                        PersonItem personItem = personItems[i];
                                        String idemp = "", name = "", posi = "", compcode = "", email = "", tel = "", groupName = "";

                                        try {
                                            idemp = personItem.idemp;
                                            name = personItem.textName;
                                            posi = personItem.textPosition;
                                            compcode = personItem.textCompany;
                                            email = personItem.textEmail;
                                            tel = personItem.textPhone;
                                            if (personItem.textPhone.equals("null")) {
                                                tel = "";
                                            }
                                            groupName = "YELLOW";

                                        } catch (Exception e) {
                                            // only the e-mail survives a failed read
                                            idemp = "";
                                            name = "";
                                            posi = "";
                                            compcode = "";
                                            tel = "";
                                        }

                                        Log.d("Recieve Data ", "Name: " + name + ":" + tel + ":" + groupName);
                                        createContact(idemp, name + "_" + idemp + "_" + groupName, posi, compcode, email, tel, GroupTitle, GroupTitleMain);

                                        MySQLiteHelper db = new MySQLiteHelper(ContactSelect.this);

                                        long rsInsert = db.InsertData(idemp, name + "_" + idemp + "_" + groupName, groupName);

                                        if (rsInsert > 0) {
                                            Log.d("Insert to Sqlite:", idemp + "," + name + "_" + idemp + "," + groupName);
                                        } else {
                                            Log.d("ContactSeclect", "Insert YELLOW data failed");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Log.e("tag", e.getMessage());
                            }
                            // dismiss the progressdialog
                            pd.dismiss();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                                    builder.setMessage(contactRefused ? "Unable to Create Contact " : "Saving Contact complete !")
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    builder.show();
                                }
                            });
                        }
                    }).start();
                } else if (contactGroupTitle.equals("GREEN")) {

                    (new Thread() {
                        public void run() {
                            try {
                                sleep(1500);
                                try {
                                    // Same flow as the BLUE branch, with GREEN as the group word.
                                    GroupTitle = "Acme Contact GREEN";
                                    GroupTitleMain = "Acme Contact";

                                    deleteContact("GREEN");

                                    for (int i = 0; i < personItems.length; i++) {

                                        PersonItem personItem = personItems[i];
                                        String idemp = "", name = "", posi = "", compcode = "", email = "", tel = "", groupName = "";

                                        try {
                                            idemp = personItem.idemp;
                                            name = personItem.textName;
                                            posi = personItem.textPosition;
                                            compcode = personItem.textCompany;
                                            email = personItem.textEmail;
                                            tel = personItem.textPhone;
                                            if (personItem.textPhone.equals("null")) {
                                                tel = "";
                                            }
                                            groupName = "GREEN";

                                        } catch (Exception e) {
                                            // only the e-mail survives a failed read
                                            idemp = "";
                                            name = "";
                                            posi = "";
                                            compcode = "";
                                            tel = "";
                                        }

                                        Log.d("Recieve Data ", "Name: " + name + ":" + tel + ":" + groupName);
                                        createContact(idemp, name + "_" + idemp + "_" + groupName, posi, compcode, email, tel, GroupTitle, GroupTitleMain);

                                        MySQLiteHelper db = new MySQLiteHelper(ContactSelect.this);

                                        long rsInsert = db.InsertData(idemp, name + "_" + idemp + "_" + groupName, groupName);

                                        if (rsInsert > 0) {
                                            Log.d("Insert to Sqlite:", idemp + "," + name + "_" + idemp + "," + groupName);
                                        } else {
                                            Log.d("ContactSeclect", "Insert YELLOW data failed");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Log.e("tag", e.getMessage());
                            }
                            // dismiss the progressdialog
                            pd.dismiss();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                                    builder.setMessage(contactRefused ? "Unable to Create Contact " : "Saving Contact complete !")
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    builder.show();
                                }
                            });
                        }
                    }).start();
                } else if (contactGroupTitle.equals("BLACK")) {

                    (new Thread() {
                        public void run() {
                            try {
                                sleep(1500);
                                try {
                                    // Same flow as the BLUE branch, with BLACK as the group word.
                                    GroupTitle = "Acme Contact BLACK";
                                    GroupTitleMain = "Acme Contact";

                                    deleteContact("BLACK");

                                    for (int i = 0; i < personItems.length; i++) {

                                        PersonItem personItem = personItems[i];
                                        String idemp = "", name = "", posi = "", compcode = "", email = "", tel = "", groupName = "";

                                        try {
                                            idemp = personItem.idemp;
                                            name = personItem.textName;
                                            posi = personItem.textPosition;
                                            compcode = personItem.textCompany;
                                            email = personItem.textEmail;
                                            tel = personItem.textPhone;
                                            if (personItem.textPhone.equals("null")) {
                                                tel = "";
                                            }
                                            groupName = "BLACK";

                                        } catch (Exception e) {
                                            // only the e-mail survives a failed read
                                            idemp = "";
                                            name = "";
                                            posi = "";
                                            compcode = "";
                                            tel = "";
                                        }

                                        Log.d("Recieve Data ", "Name: " + name + ":" + tel + ":" + groupName);
                                        createContact(idemp, name + "_" + idemp + "_" + groupName, posi, compcode, email, tel, GroupTitle, GroupTitleMain);

                                        MySQLiteHelper db = new MySQLiteHelper(ContactSelect.this);

                                        long rsInsert = db.InsertData(idemp, name + "_" + idemp + "_" + groupName, groupName);

                                        if (rsInsert > 0) {
                                            Log.d("Insert to Sqlite:", idemp + "," + name + "_" + idemp + "," + groupName);
                                        } else {
                                            Log.d("ContactSeclect", "Insert YELLOW data failed");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Log.e("tag", e.getMessage());
                            }
                            // dismiss the progressdialog
                            pd.dismiss();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                                    builder.setMessage(contactRefused ? "Unable to Create Contact " : "Saving Contact complete !")
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    builder.show();
                                }
                            });
                        }
                    }).start();
                } else if (contactGroupTitle.equals("Employee")) {

                    (new Thread() {
                        public void run() {
                            try {
                                sleep(1500);
                                try {
                                    // Unlike the colour branches, nothing is deleted first. Only
                                    // createContact's name scan keeps a repeat save from adding
                                    // the same contacts to the phone book again.
                                    GroupTitle = "Acme Contact Employee";
                                    GroupTitleMain = "Acme Contact";

                                    for (int i = 0; i < personItems.length; i++) {

                                        PersonItem personItem = personItems[i];
                                        String idemp = "", name = "", posi = "", compcode = "", email = "", tel = "", groupName = "";

                                        try {
                                            idemp = personItem.idemp;
                                            name = personItem.textName;
                                            posi = personItem.textPosition;
                                            compcode = personItem.textCompany;
                                            email = personItem.textEmail;
                                            tel = personItem.textPhone;
                                            if (personItem.textPhone.equals("null")) {
                                                tel = "";
                                            }
                                            groupName = "Employee";

                                        } catch (Exception e) {
                                            // only the e-mail survives a failed read
                                            idemp = "";
                                            name = "";
                                            posi = "";
                                            compcode = "";
                                            tel = "";
                                        }

                                        Log.d("Recieve Data ", "Name: " + name + ":" + tel + ":" + groupName);
                                        createContact(idemp, name + "_" + idemp + "_" + groupName, posi, compcode, email, tel, GroupTitle, GroupTitleMain);

                                        MySQLiteHelper db = new MySQLiteHelper(ContactSelect.this);

                                        long rsInsert = db.InsertData(idemp, name + "_" + idemp + "_" + groupName, groupName);

                                        if (rsInsert > 0) {
                                            Log.d("Insert to Sqlite:", idemp + "," + name + "_" + idemp + "," + groupName);
                                        } else {
                                            // This runs on the worker thread, so the toast has to
                                            // go through toastOnUiThread.
                                            toastOnUiThread("Insert Employee Data Failed.");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Log.e("tag", e.getMessage());
                            }
                            // dismiss the progressdialog
                            pd.dismiss();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                                    builder.setMessage(contactRefused ? "Unable to Create Contact " : "Saving Contact complete !")
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    builder.show();
                                }
                            });
                        }
                    }).start();
                } else {

                    (new Thread() {
                        public void run() {
                            try {
                                sleep(1500);
                                try {
                                    // Same work as the Employee branch, reached for any group word
                                    // not matched above.
                                    GroupTitle = "Acme Contact Employee";
                                    GroupTitleMain = "Acme Contact";

                                    for (int i = 0; i < personItems.length; i++) {

                                        PersonItem personItem = personItems[i];
                                        String idemp = "", name = "", posi = "", compcode = "", email = "", tel = "", groupName = "";

                                        try {
                                            idemp = personItem.idemp;
                                            name = personItem.textName;
                                            posi = personItem.textPosition;
                                            compcode = personItem.textCompany;
                                            email = personItem.textEmail;
                                            tel = personItem.textPhone;
                                            if (personItem.textPhone.equals("null")) {
                                                tel = "";
                                            }
                                            groupName = "Employee";

                                        } catch (Exception e) {
                                            // only the e-mail survives a failed read
                                            idemp = "";
                                            name = "";
                                            posi = "";
                                            compcode = "";
                                            tel = "";
                                        }

                                        Log.d("Recieve Data ", "Name: " + name + ":" + tel + ":" + groupName);
                                        createContact(idemp, name + "_" + idemp + "_" + groupName, posi, compcode, email, tel, GroupTitle, GroupTitleMain);

                                        MySQLiteHelper db = new MySQLiteHelper(ContactSelect.this);
                                        long rsInsert = db.InsertData(idemp, name + "_" + idemp + "_" + groupName, groupName);

                                        if (rsInsert > 0) {
                                            Log.d("Insert to Sqlite:", idemp + "," + name + "_" + idemp + "," + groupName);
                                        } else {
                                            // Same worker-thread rule as the Employee branch: the
                                            // toast is posted to the UI thread.
                                            toastOnUiThread("Insert Employee Data Failed.");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Log.e("tag", e.getMessage());
                            }

                            // dismiss the progressdialog
                            pd.dismiss();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                                    builder.setMessage(contactRefused ? "Unable to Create Contact " : "Saving Contact complete !")
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    builder.show();
                                }
                            });
                        }
                    }).start();
                }

                break;

            // Steps back one level by checking which list is visible, deepest first. Person goes
            // to department, department to company, company to holding, and anything else to the
            // main menu.
            case R.id.buttonBack:
                // A group or search list reached from the main menu has no departmentAdapter
                // unless the organization path was used earlier. In that case every test fails and
                // back shows the main menu. Otherwise it reopens the department list loaded
                // earlier.
                if (personAdapter != null && listviewPerson.getVisibility() == View.VISIBLE && departmentAdapter != null) {
                    disableAllListView();
                    listviewDepartment.setVisibility(View.VISIBLE);
                    buttonBack.setVisibility(View.VISIBLE);
                } else {
                    if (departmentAdapter != null && listviewDepartment.getVisibility() == View.VISIBLE && companyAdapter != null) {
                        disableAllListView();
                        listviewCompany.setVisibility(View.VISIBLE);
                        buttonBack.setVisibility(View.VISIBLE);
                    } else {
                        if (companyAdapter != null && listviewCompany.getVisibility() == View.VISIBLE) {
                            disableAllListView();
                            listviewHolding.setVisibility(View.VISIBLE);
                            buttonBack.setVisibility(View.VISIBLE);
                        } else {
                            disableAllListView();
                            mainMenu.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            // Starts the organization path at its top level. Persons reached this way are saved
            // under the Employee group.
            case R.id.buttonFindOrganization:

                MyUtilities.StartWebService(
                        this, getResources().getString(R.string.hostWSName) + "/ws/api/AcmeContact/ListOfHolding",
                        "ListOfHolding");
                processDialog = ProgressDialog.show(
                        this, "Please wait ...", "Loading Holding");

                session.Contact_GroupTitle = "Employee";
                break;

            case R.id.buttonSearchContact:

                // Search results are also saved under the Employee group.
                session.Contact_GroupTitle = "Employee";

                EditText et = (EditText) findViewById(R.id.editTextSearchContact);

                String sSearchFilter = et.getText().toString();

                // Drops the quote, semicolon, hyphen, slash and asterisk characters; for example,
                // "O'Neil-Ray" becomes "ONeilRay". The cleaned text is written back into the box
                // so the user sees what was sent.
                sSearchFilter = sSearchFilter.replace("'", "");
                sSearchFilter = sSearchFilter.replace(";", "");
                sSearchFilter = sSearchFilter.replace("-", "");
                sSearchFilter = sSearchFilter.replace("/", "");
                sSearchFilter = sSearchFilter.replace("*", "");
                et.setText(sSearchFilter);

                // Nothing is sent and no dialog is shown when the cleaned text is empty.
                if (sSearchFilter.equals("")) {
                    return;
                }

                String sEncoded = "";
                try {
                    // UTF-8 form encoding keeps spaces and non-ASCII names intact in the query;
                    // for example, a space is sent as +.
                    sEncoded = URLEncoder.encode(sSearchFilter, "UTF-8");
                } catch (Exception e) {

                }

                //Start search contact

                MyUtilities.StartWebService(this,
                        getResources().getString(R.string.hostWSName) + "/ws/api/AcmeContact/FullSearchContactExport/?CompanyId=na&DepartmentId=na&SearchFilter="
                                + sEncoded,
                        "SearchContact");
                // MyReceiver dismisses this dialog when the SearchContact reply arrives.
                processDialog = ProgressDialog.show(this, "Please wait ...", "Searching Contact");

                break;
        }
    }

    /**
     * Skips a person already in the phone book. It scans every contact's display name and returns
     * on the first one that contains the built name; otherwise it writes the person through
     * createContact2.
     */
    private void createContact(String idemp, String name, String posi, String compcode, String email, String tel, String GroupTitle, String GroupTitleMain) {

        ContentResolver resolver = getContentResolver();
        Cursor dbCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // With an empty phone book the scan is skipped and the contact is always written.
        if (dbCursor.getCount() > 0) {
            while (dbCursor.moveToNext()) {
                existName = "";
                existName = dbCursor.getString(dbCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // The test is containment, not equality, so "A B_1001_BLUE" also matches any
                // longer display name that includes it.
                if (existName.contains(name)) {
                    // The cursor is closed here too, because this path returns before the close at
                    // the end of the method.
                    dbCursor.close();
                    return;
                }
            }
        }

        createContact2(idemp, name, posi, compcode, email, tel, GroupTitle, GroupTitleMain);
        Log.d("Create phonebook:", name + " and Phone No: " + tel);
        dbCursor.close();
    }

    /**
     * Builds and applies one batch for one person. Order matters, because every data row refers
     * back to the raw contact inserted first.
     */
    String createContact2(String idemp, String name, String posi, String compcode, String email, String tel, String GroupTitle, String GroupTitleMain) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContactOperation contactOperation = new ContactOperation(ContactSelect.this);
        // Operation 0 inserts the raw contact with no account type or name. Every later
        // withValueBackReference(..., 0) takes its new id from this operation's result.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // ContactOperation is handed the same list, so whatever it adds runs in this batch after
        // operation 0.
        contactOperation.addPhoto(ops);
        contactOperation.addContactToGroup(GroupTitle, GroupTitleMain, ops);
        contactName(name, ops);
        contactNumber(tel, ops);
        contactEmail(email, ops);
        contactCompcodePosition(compcode, posi, ops);

        // createContact ignores this text; contactProvider marks a failed batch in contactRefused.
        return contactProvider(ops);
    }

    /**
     * applyBatch runs every operation of the person together. On any exception, the result text
     * becomes the failure message and contactRefused flags the whole Save All until the next Save
     * All resets it.
     */
    String contactProvider(ArrayList<ContentProviderOperation> ops) {

        String result = "";

        try {

            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

            result = "Contact Created ";

        } catch (Exception e) {

            e.printStackTrace();

            result = "Unable to Create Contact ";
            contactRefused = true;

        }
        return result;
    }


    /**
     * The name set here is the display name that createContact scans for and that deleteContact
     * selects on.
     */
    void contactName(String name, ArrayList<ContentProviderOperation> ops) {

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build());
    }

    /**
     * Stored as a mobile number. An empty tel still adds a phone row, holding an empty number.
     */
    void contactNumber(String tel, ArrayList<ContentProviderOperation> ops) {

        ops.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, tel)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
    }

    /**
     * Adds an email row linked to operation 0. An empty email still adds a row.
     */
    void contactEmail(String email, ArrayList<ContentProviderOperation> ops) {

        ops.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.DATA, email)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
    }

    /**
     * An organization row is added only when both company and position are non-empty. After a
     * failed read in Save All both are empty, so none is written.
     */
    void contactCompcodePosition(String compcode, String posi, ArrayList<ContentProviderOperation> ops) {
        //Organization Name and Position Title

        if (compcode.equals("") || posi.equals(""))
            return;

        ops.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, compcode)
                .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, posi)
                .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                .build());
    }

    /**
     * Shows a long toast from any thread. Save All runs on a worker thread, which has no looper to
     * show a toast on.
     */
    private void toastOnUiThread(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ContactSelect.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Removes one group's recorded contacts. It reads the names stored for the group in SQLite,
     * deletes each raw contact whose display name equals that name, and then clears the group's
     * rows.
     */
    private void deleteContact(String sNameGroup) {

        MySQLiteHelper db = new MySQLiteHelper(ContactSelect.this);

        List<MySQLiteHelper.sMembers> members = db.SelectAllDataFromGroup(sNameGroup);

        // A null list means the helper had nothing for this group. The toast goes through
        // toastOnUiThread because Save All calls this method from its worker thread.
        if (members == null) {
            toastOnUiThread("Not found Data!");
        } else {

            for (MySQLiteHelper.sMembers cn : members) {

                ContentResolver cr = getContentResolver();

                // Exact match with a bound parameter, so a name containing quotes needs no
                // escaping.
                String where = ContactsContract.Contacts.DISPLAY_NAME + " = ? ";
                String[] params = new String[]{cn.gName()};

                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection(where, params)
                        .build());
                // Each name is its own batch. A failure is logged and the loop goes on to the next
                // name.
                try {
                    cr.applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }

                Log.d("Deleted PhoneBook:", cn.gName() + "," + cn.gGroupName());
            }

            // The group's SQLite rows are cleared after the loop, whether or not each phone book
            // delete succeeded.
            long rsDel = db.DeleteData(sNameGroup);

            if (rsDel > 0) {
                Log.i("Deleted SQLite:", "Delete Data In Sqlite Successfully");
            } else {
                Log.i("msg:", "Delete Data In Sqlite Failed");
            }
        }
    }

    /**
     * Same deletion as deleteContact, but it shows and dismisses its own PD_DeleteContact and
     * shows the toast directly, so it must be called on the UI thread.
     */
    private void deleteContact2(String sNameGroup) {

        PD_DeleteContact = ProgressDialog.show(ContactSelect.this, "HRMS", "Deleting Please wait....");

        MySQLiteHelper db = new MySQLiteHelper(ContactSelect.this);

        List<MySQLiteHelper.sMembers> members = db.SelectAllDataFromGroup(sNameGroup);

        if (members == null) {
            Toast.makeText(ContactSelect.this, "Not found Data!", Toast.LENGTH_LONG).show();
        } else {

            for (MySQLiteHelper.sMembers cn : members) {

                ContentResolver cr = getContentResolver();

                String where = ContactsContract.Contacts.DISPLAY_NAME + " = ? ";
                String[] params = new String[]{cn.gName()};

                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection(where, params)
                        .build());
                try {
                    cr.applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }

                Log.d("Deleted PhoneBook:", cn.gName() + "," + cn.gGroupName());
            }

            long rsDel = db.DeleteData(sNameGroup);

            if (rsDel > 0) {
                Log.i("Deleted SQLite:", "Delete Data In Sqlite Successfully");
            } else {
                Log.i("msg:", "Delete Data In Sqlite Failed");
            }
        }

        PD_DeleteContact.dismiss();
    }

    /**
     * Hides every list, Save All, the main menu and the back button. Callers then make visible
     * only the level they want.
     */
    private void disableAllListView() {
        listviewHolding.setVisibility(View.GONE);
        listviewCompany.setVisibility(View.GONE);
        listviewDepartment.setVisibility(View.GONE);
        listviewPerson.setVisibility(View.GONE);
        saveAllContacts.setVisibility(View.GONE);
        mainMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.GONE);
    }

    /**
     * Each click fetches the next level for the clicked id, with processDialog up until MyReceiver
     * handles the reply and swaps the visible list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.listViewContactSelectHolding:
                HoldingItem selectedHoldingItem = (HoldingItem) parent.getItemAtPosition(position);
                // The holding id is also sent directly in the company request.
                selectedHolding = selectedHoldingItem.holdingId;

                MyUtilities.StartWebService(
                        this, getResources().getString(R.string.hostWSName) + "/ws/api/AcmeContact/ListOfCompanyByHolding/?HoldingId="
                                + selectedHoldingItem.holdingId,
                        "ListOfCompany");
                processDialog = ProgressDialog.show(
                        this, "Please wait ...", "Loading Company");
                break;

            case R.id.listViewContactSelectCompany:
                CompanyItem selectedCompanyItem = (CompanyItem) parent.getItemAtPosition(position);
                // Stored because the later department click needs this id as well.
                selectedCompany = selectedCompanyItem.companyId;

                MyUtilities.StartWebService(
                        this, getResources().getString(R.string.hostWSName) + "/ws/api/AcmeContact/ListOfDepartmentByCompany/?CompanyId="
                                + selectedCompanyItem.companyId,
                        "ListOfDepartment");
                processDialog = ProgressDialog.show(
                        this, "Please wait ...", "Loading Department");
                break;

            case R.id.listViewContactSelectDepartment:
                DepartmentItem selectedDepartmentItem = (DepartmentItem) parent.getItemAtPosition(position);
                selectedDepartment = selectedDepartmentItem.departmentId;

                // Sends the literal na as the free-text filter, just as the search button sends na
                // for company and department.
                MyUtilities.StartWebService(
                        this, getResources().getString(R.string.hostWSName) + "/ws/api/AcmeContact/FullSearchContactExport/?CompanyId="
                                + selectedCompany
                                + "&DepartmentId="
                                + selectedDepartment
                                + "&SearchFilter=na",
                        "ListOfPerson");
                processDialog = ProgressDialog.show(
                        this, "Please wait ...", "Loading Person");
                break;
        }
    }

    /**
     * Managed dialog callback: id 1 is a horizontal bar scaled to maxBarValue, and id 0 is a
     * spinner. Both start a ProgressThread that feeds handler until the count reaches zero.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                progDialog = new ProgressDialog(ContactSelect.this);
                progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progDialog.setMax(maxBarValue);
                progDialog.setMessage("Saving Contact Please wait....");
                progThread = new ProgressThread(handler);
                progThread.start();
                // The thread starts when the dialog is created, not when it is first shown.
                return progDialog;
            case 0: // spin
                progDialog = new ProgressDialog(ContactSelect.this);
                progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progDialog.setMessage("Loading...");
                progThread = new ProgressThread(handler);
                progThread.start();
                return progDialog;

            default:
                return null;
        }
    }

    /**
     * Ticks once per delay and sends the remaining count as "total" in a Bundle to handler. It
     * keeps looping until handler calls setState with DONE.
     */
    private class ProgressThread extends Thread {

        Handler mHandler;
        final static int RUNNING = 1;
        final static int DONE = 0;

        int mState;
        int total;

        ProgressThread(Handler h) {
            mHandler = h;
        }

        public void run() {
            mState = RUNNING;
            total = maxBarValue;
            // mState is changed from the UI thread through setState, and the loop checks it once
            // per tick.
            while (mState == RUNNING) {

                try {
                    // An interrupt only cuts this sleep short; the tick is still sent.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    Log.e("ERROR", "Thread was Interrupted");
                }

                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("total", total);
                msg.setData(b);
                mHandler.sendMessage(msg);

                // The sent values run 30, 29 … 0, and the message carrying 0 is the one that ends
                // the dialog.
                total--;
            }
        }

        public void setState(int state) {
            mState = state;
        }
    }

    /**
     * Created with the activity on the UI thread, so handleMessage runs there and may update
     * progDialog. At zero it dismisses the dialog and tells the thread to stop.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int total = msg.getData().getInt("total");

            progDialog.setProgress(total);

            if (total <= 0) {
                dismissDialog(typeBar);
                progThread.setState(ProgressThread.DONE);
            }
        }
    };

    /**
     * One person row. imageTag "1" marks that a photo exists. imageString stays empty until the
     * photo is downloaded, and imageToDraw then holds the cached drawable.
     */
    public class PersonItem {

        public String textName;
        public String textPosition;
        public String textCompany;
        public String idemp;
        public String textEmail;
        public String textPhone;
        /**
         * Compared with "1" in getView. Any other value shows the placeholder without starting a
         * download.
         */
        public String imageTag;
        public String imageString;
        public RoundImage imageToDraw;

        /**
         * textPhone is filled from the reply's truemove field. The image cache starts empty:
         * imageString is "" and imageToDraw is null.
         */
        public PersonItem(String textName, String textPosition, String textCompany, String idemp, String textEmail, String textPhone, String imageTag, String imageString) {
            this.textName = textName;
            this.textPosition = textPosition;
            this.textCompany = textCompany;
            this.idemp = idemp;
            this.textEmail = textEmail;
            this.textPhone = textPhone;
            this.imageTag = imageTag;
            this.imageString = imageString;
            this.imageToDraw = null;
        }
    }

    public class DepartmentItem {

        public String departmentId;
        public String departmentName;


        public DepartmentItem(String departmentId, String departmentName) {
            this.departmentId = departmentId;
            this.departmentName = departmentName;
        }
    }

    /**
     * companyAbbr is filled from the reply's CompanyCode and shown before the Thai name.
     */
    public class CompanyItem {

        public String companyId;
        public String companyNameThai;
        public String companyNameEnglish;
        public String companyAbbr;


        public CompanyItem(String companyId, String companyNameThai, String companyNameEnglish, String companyAbbr) {
            this.companyId = companyId;
            this.companyNameThai = companyNameThai;
            this.companyNameEnglish = companyNameEnglish;
            this.companyAbbr = companyAbbr;
        }
    }

    private class HoldingItem {

        public String holdingId;
        public String holdingName;
        public String holdingAbbr;

        public HoldingItem(String holdingId, String holdingName, String holdingAbbr){
            this.holdingId = holdingId;
            this.holdingName = holdingName;
            this.holdingAbbr = holdingAbbr;
        }
    }

    /**
     * Stored in each row view's tag. position is rewritten on every bind, so a finishing download
     * can tell whether the row now shows someone else.
     */
    static class ViewHolderPerson {

        TextView textName;
        TextView textPosition;
        TextView textCompany;
        String idemp;
        ImageView imagePerson;
        ProgressBar progressBarLoadImage;
        int position;
    }

    static class ViewHolderDepartment {

        TextView textViewDepartmentName;
        String departmentId;
    }

    static class ViewHolderCompany {

        TextView textViewCompanyName;
        String companyAbbr;
        String companyId;
    }

    static class ViewHolderHolding {

        TextView textViewHoldingName;
        String holdingAbbr;
        String holdingId;
    }

    /**
     * getView reads the array passed in, and each image task writes its cache into the item of the
     * row it was started for.
     */
    private class PersonCustomAdapter extends ArrayAdapter<PersonItem> {

        PersonItem[] data = null;
        Context mContext;
        int layoutResourceId;

        public PersonCustomAdapter(Context context, int layoutResourceId,
                                   PersonItem[] array) {
            super(context, layoutResourceId, array);
            this.layoutResourceId = layoutResourceId;
            this.mContext = context;
            this.data = array;
        }

        /**
         * Reuses a recycled row and its holder when given one, and otherwise inflates a new row.
         * It then fills the texts and chooses the placeholder, a download or the cached photo.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View result_view = convertView;

            ViewHolderPerson holder;
            if (result_view == null) {

                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                result_view = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolderPerson();
                holder.textName = (TextView) result_view.findViewById(R.id.textViewSearchItemHeader);
                holder.textPosition = (TextView) result_view.findViewById(R.id.textViewSearchItemBodyPosition);
                holder.textCompany = (TextView) result_view.findViewById(R.id.textViewSearchItemBodyCompany);
                holder.imagePerson = (ImageView) result_view.findViewById(R.id.imageViewSearchItem);
                holder.progressBarLoadImage = (ProgressBar) result_view.findViewById(R.id.progressBarLoadingImage);
                holder.position = position;
                result_view.setTag(holder);

            } else {

                holder = (ViewHolderPerson) result_view.getTag();

            }

            // Updated on every bind, not only on inflate, because recycled rows move to new
            // positions.
            holder.position = position;

            PersonItem searchListItem = data[position];

            if (null != searchListItem) {

                holder.textName.setText(searchListItem.textName);
                // Each text view is tagged with the employee id of the person it shows.
                holder.textName.setTag(searchListItem.idemp);
                holder.textPosition.setText(searchListItem.textPosition);
                holder.textPosition.setTag(searchListItem.idemp);
                holder.textCompany.setText(searchListItem.textCompany);
                holder.textCompany.setTag(searchListItem.idemp);

                // The placeholder is set first, so a recycled row never keeps the previous
                // person's photo while this one loads.
                if (searchListItem.imageTag.equals("1")) {

                    holder.imagePerson.setImageBitmap(nopic);

                    // An empty imageString means no photo has been cached for this person yet.
                    if (searchListItem.imageString.equals("")) {

                        Log.d("Cuscom Adapter", "Start Load Image with AsyncTask");

                        DownloadAsyncTask myDownloadAsyncTask = new DownloadAsyncTask(
                                position,
                                holder,
                                searchListItem.idemp);

                        // The shared thread pool lets downloads for several rows run in parallel
                        // rather than one after another.
                        final Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;

                        myDownloadAsyncTask.executeOnExecutor(exec, (Void[]) null);

                        holder.progressBarLoadImage.setVisibility(View.VISIBLE);

                    } else {
                        holder.imagePerson.setImageDrawable(searchListItem.imageToDraw);
                        Log.d("Cuscom Adapter", "Use cached image!!!");
                    }
                } else {

                    Log.d("Cuscom Adapter", "No image for this person");

                    holder.imagePerson.setImageBitmap(nopic);

                }
            } else {

                Log.d("Cuscom Adapter", "Search List Item is null");
            }

            return result_view;
        }
    }

    /**
     * Same holder reuse as the person adapter, with one text view and no images.
     */
    private class CompanyCustomAdapter extends ArrayAdapter<CompanyItem> {

        CompanyItem[] data = null;
        Context mContext;
        int layoutResourceId;

        public CompanyCustomAdapter(Context context, int layoutResourceId, CompanyItem[] array) {
            super(context, layoutResourceId, array);
            this.layoutResourceId = layoutResourceId;
            this.mContext = context;
            this.data = array;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View result_view = convertView;

            ViewHolderCompany holder;

            if (result_view == null) {

                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                result_view = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolderCompany();
                holder.textViewCompanyName = (TextView) result_view.findViewById(R.id.textViewCompanyName);
                result_view.setTag(holder);

            } else {

                holder = (ViewHolderCompany) result_view.getTag();

            }

            CompanyItem companyListItem = data[position];

            if (null != companyListItem) {
                // For example, abbreviation "ABC" and Thai name "X" show as "ABC : X".
                holder.textViewCompanyName.setText(companyListItem.companyAbbr+" : "+companyListItem.companyNameThai);
            } else {

                Log.d("Cuscom Adapter", "Object Item is null");
            }

            return result_view;
        }
    }

    private class DepartmentCustomAdapter extends ArrayAdapter<DepartmentItem> {

        DepartmentItem[] data = null;
        Context mContext;
        int layoutResourceId;

        public DepartmentCustomAdapter(Context context, int layoutResourceId, DepartmentItem[] array) {
            super(context, layoutResourceId, array);
            this.layoutResourceId = layoutResourceId;
            this.mContext = context;
            this.data = array;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View result_view = convertView;

            ViewHolderDepartment holder;

            if (result_view == null) {

                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                result_view = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolderDepartment();
                holder.textViewDepartmentName = (TextView) result_view.findViewById(R.id.textViewDepartmentName);
                result_view.setTag(holder);

            } else {

                holder = (ViewHolderDepartment) result_view.getTag();

            }

            DepartmentItem departmentListItem = data[position];

            if (null != departmentListItem) {
                holder.textViewDepartmentName.setText(departmentListItem.departmentName);
                // The holder keeps the department id of the row it currently shows.
                holder.departmentId = departmentListItem.departmentId;
            } else {

                Log.d("Cuscom Adapter", "Object Item is null");
            }

            return result_view;
        }
    }

    /**
     * Same holder reuse, showing only the holding name.
     */
    private class HoldingCustomAdapter extends ArrayAdapter<HoldingItem> {

        HoldingItem[] data = null;
        Context mContext;
        int layoutResourceId;

        public HoldingCustomAdapter(Context context, int layoutResourceId, HoldingItem[] array) {
            super(context, layoutResourceId, array);
            this.layoutResourceId = layoutResourceId;
            this.mContext = context;
            this.data = array;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View result_view = convertView;

            ViewHolderHolding holder;

            if (result_view == null) {

                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                result_view = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolderHolding();
                holder.textViewHoldingName = (TextView) result_view.findViewById(R.id.textViewHoldingName);
                result_view.setTag(holder);

            } else {

                holder = (ViewHolderHolding) result_view.getTag();

            }

            HoldingItem holdingListItem = data[position];

            if (null != holdingListItem) {
                holder.textViewHoldingName.setText(holdingListItem.holdingName);
            } else {

                Log.d("Cuscom Adapter", "Object Item is null");
            }

            return result_view;
        }
    }

    /**
     * Fetches one person's small photo on a pool thread. Back on the UI thread it draws the photo
     * and caches it on the person, unless the row has been rebound in the meantime.
     */
    private class DownloadAsyncTask extends AsyncTask<Void, Void, String> {

        private ViewHolderPerson mHolder;
        private String mIdemp;
        private int mPosition;
        // The row's person, whose photo is cached even if another list replaces personItems
        // before the download ends.
        private PersonItem mItem;

        public DownloadAsyncTask(int position, ViewHolderPerson holder, String idemp) {

            mPosition = position;
            mHolder = holder;
            mIdemp = idemp;
            // Taken from personItems when the task is built, which is the array getView is bound
            // to at that moment.
            mItem = personItems[position];

        }

        @Override
        protected String doInBackground(Void... paramas) {

            // Stays "Error" when the request throws, and onPostExecute treats that value as no
            // data.
            String result = "Error";

            HttpClient httpclient = new DefaultHttpClient();

            String sUrl = getResources().getString(R.string.hostWSName) + "/ws/api/HRMSData/GetEmployeeImage/?EmpId="
                    + mIdemp
                    + "&ImageSize=SS&Agentid=" + getResources().getString(R.string.agentid)
                    + "&Agentcode=" + getResources().getString(R.string.agentcode);

            HttpGet httpget_1 = new HttpGet(sUrl);

            Log.d("AsyncTask>doBackground ", "Call WS URL=" + sUrl);

            try {

                HttpResponse res = httpclient.execute(httpget_1);

                BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent(), "UTF-8"));
                // Only the first line is read, so the whole JSON reply has to arrive on one line.
                result = reader.readLine();

                Log.d("AsyncTask>doBackground ", "WS Return=" + result);

            } catch (IOException e) {

                Log.d("AsyncTask>doBackground ", "WS Error=" + e.getMessage());

                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // The spinner is hidden first, even when the row has moved on to another person.
            mHolder.progressBarLoadImage.setVisibility(View.GONE);

            // The holder now shows another position, so drawing this photo would put it on the
            // wrong person.
            if (mHolder.position != mPosition) {

                Log.d("AsyncTask >PostExecute ", "ViewHolder position error : mHolderPos=" + mHolder.position + ",Posion=" + mPosition);

                return;
            }

            if (!result.equals("Error")) {

                try {

                    JSONArray temp_jsarray = new JSONArray(result);

                    // Only the first object is used, and its Result must be OK before PersonImage
                    // is read.
                    JSONObject Obj = temp_jsarray.getJSONObject(0);

                    String rs = Obj.getString("Result");

                    if (rs.equals("OK")) {

                        String imgData;

                        try {

                            imgData = Obj.getString("PersonImage");

                            // Base64 text is decoded to bytes, the bytes to a bitmap, and the
                            // bitmap is then squared and rounded for the avatar.
                            byte[] decodedString = Base64.decode(imgData, Base64.DEFAULT);

                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                            Bitmap sImageBitmap = MyUtilities.squareImage(decodedByte);

                            RoundImage roundedImage = new RoundImage(sImageBitmap);

                            mHolder.imagePerson.setImageDrawable(roundedImage);

                            // Caching on the item lets getView reuse the drawable later without
                            // another download. A non-empty imageString acts as the cache flag.
                            mItem.imageToDraw = roundedImage;

                            mItem.imageString = imgData;

                            Log.d("AsyncTask >PostExecute ", "Map image and set cache");

                        } catch (Exception e) {

                            Log.d("AsyncTask >PostExecute ", (e.getMessage() == null ? "Error : e is null" : "Error " + e.getMessage()));

                        }

                    } else {

                        Log.d("AsyncTask >PostExecute ", "WS Return not OK : " + rs);
                    }

                } catch (JSONException e) {

                    Log.d("AsyncTask >PostExecute ", "JSON Error : " + e.getMessage());

                }

            } else {

                Log.d("AsyncTask >PostExecute ", "Input Error");

            }
        }
    }

    /**
     * Dispatches web service replies by their return tag. The data extra holds the reply body,
     * which every handled tag parses as a JSON array of records.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            JSONArray temp_jsarray;
            JSONObject json_obj;
            String sReturn = "";
            String sRetData = "";

            sReturn = intent.getStringExtra("return");
            sRetData = intent.getStringExtra("data");

            // IpsLog replies belong to the activity log in onResume and need no handling.
            if (sReturn.equals("IpsLog")) {
            } else if (sReturn.equals("ListOfHolding")) {

                // Dismissed before parsing, so a bad reply still clears the dialog.
                processDialog.dismiss();

                try {

                    try {

                        temp_jsarray = new JSONArray(sRetData);

                        // An empty array shows Search not found and leaves the current list on
                        // screen unchanged.
                        if (temp_jsarray.length() > 0) {

                            holdingItems = new HoldingItem[temp_jsarray.length()];

                            for (int i = 0; i < temp_jsarray.length(); i++) {

                                json_obj = temp_jsarray.getJSONObject(i);

                                holdingItems[i] = new HoldingItem(
                                        json_obj.getString("HoldingId"),
                                        json_obj.getString("HoldingName"),
                                        json_obj.getString("HoldingAbbr"));
                            }

                            holdingAdapter = new HoldingCustomAdapter(
                                    ContactSelect.this, R.layout.listview_holding, holdingItems);

                            // Attaching the activity here routes holding clicks to onItemClick.
                            listviewHolding.setOnItemClickListener(ContactSelect.this);

                            listviewHolding.setAdapter(holdingAdapter);


                            // Hide everything, then show one level: every branch of this receiver
                            // uses this visibility pattern.
                            disableAllListView();

                            listviewHolding.setVisibility(View.VISIBLE);

                            buttonBack.setVisibility(View.VISIBLE);

                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                            builder.setMessage("Search not found")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    } catch (JSONException ex) {

                        Log.d("Broadcase Receiver ", "JSON Error " + ex.getMessage());

                    }
                } catch (Exception ex) {

                    Log.d("Broadcase Receiver ", "Exception " + ex.getMessage() + sRetData);

                }

            } else if (sReturn.equals("ListOfCompany")) {

                processDialog.dismiss();

                try {

                    try {

                        temp_jsarray = new JSONArray(sRetData);

                        if (temp_jsarray.length() > 0) {

                            companyItems = new CompanyItem[temp_jsarray.length()];

                            for (int i = 0; i < temp_jsarray.length(); i++) {

                                json_obj = temp_jsarray.getJSONObject(i);

                                // The reply's CompanyCode becomes companyAbbr, which the company
                                // row shows first.
                                companyItems[i] = new CompanyItem(
                                        json_obj.getString("CompanyId"),
                                        json_obj.getString("CompanyNameThai"),
                                        json_obj.getString("CompanyNameEnglish"),
                                        json_obj.getString("CompanyCode"));
                            }

                            companyAdapter = new CompanyCustomAdapter(
                                    ContactSelect.this, R.layout.listview_company, companyItems);

                            listviewCompany.setOnItemClickListener(ContactSelect.this);

                            listviewCompany.setAdapter(companyAdapter);


                            disableAllListView();

                            listviewCompany.setVisibility(View.VISIBLE);

                            buttonBack.setVisibility(View.VISIBLE);

                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                            builder.setMessage("Search not found")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    } catch (JSONException ex) {

                        Log.d("Broadcase Receiver ", "JSON Error " + ex.getMessage());

                    }
                } catch (Exception ex) {

                    Log.d("Broadcase Receiver ", "Exception " + ex.getMessage() + sRetData);

                }
            } else if (sReturn.equals("ListOfDepartment")) {

                processDialog.dismiss();

                try {

                    try {

                        temp_jsarray = new JSONArray(sRetData);

                        // Same pattern for departments: build the array, attach the adapter and
                        // listener, then show only the department list.
                        if (temp_jsarray.length() > 0) {

                            departmentItems = new DepartmentItem[temp_jsarray.length()];

                            for (int i = 0; i < temp_jsarray.length(); i++) {

                                json_obj = temp_jsarray.getJSONObject(i);

                                departmentItems[i] = new DepartmentItem(
                                        json_obj.getString("DepartmentId"),
                                        json_obj.getString("DepartmentName"));
                            }

                            departmentAdapter = new DepartmentCustomAdapter(
                                    ContactSelect.this, R.layout.listview_department, departmentItems);

                            listviewDepartment.setOnItemClickListener(ContactSelect.this);

                            listviewDepartment.setAdapter(departmentAdapter);

                            buttonBack.setVisibility(View.VISIBLE);
                            disableAllListView();

                            listviewDepartment.setVisibility(View.VISIBLE);

                            buttonBack.setVisibility(View.VISIBLE);

                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                            builder.setMessage("Search not found")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    } catch (JSONException ex) {

                        Log.d("Broadcase Receiver ", "JSON Error " + ex.getMessage());

                    }
                } catch (Exception ex) {

                    Log.d("Broadcase Receiver ", "Exception " + ex.getMessage() + sRetData);

                }
            } else if (sReturn.equals("ListOfPerson")) {

                processDialog.dismiss();

                try {

                    try {

                        temp_jsarray = new JSONArray(sRetData);

                        if (temp_jsarray.length() > 0) {

                            // personItems is replaced here. Save All reads this field, so from now on
                            // it sees the new list; an image download still running keeps its own item.
                            personItems = new PersonItem[temp_jsarray.length()];

                            MyArrList = new ArrayList<HashMap<String, String>>();

                            String name, posi, compcode, idEmp, imgData, email, truemove;

                            for (int i = 0; i < temp_jsarray.length(); i++) {

                                json_obj = temp_jsarray.getJSONObject(i);

                                name = json_obj.getString("EmpName");
                                // Dots become spaces, so "A.B" shows and saves as "A B".
                                // SearchContact keeps names exactly as sent.
                                name = name.replace(".", " ");
                                posi = json_obj.getString("Position");
                                compcode = json_obj.getString("CompCode");
                                idEmp = json_obj.getString("Id_Emp");
                                imgData = json_obj.getString("PersonImage");
                                email = json_obj.getString("email");
                                truemove = json_obj.getString("truemove");

                                personItems[i] = new PersonItem(
                                        name,
                                        posi,
                                        compcode,
                                        idEmp,
                                        email,
                                        truemove,
                                        imgData,
                                        ""
                                );

                                HashMap<String, String> map = new HashMap<String, String>();

                                // Only the email is kept for a row click, and it reaches
                                // AaContactInfo through session.
                                map.put("email", json_obj.getString("email"));

                                MyArrList.add(map);

                                // Set once per record, each call replacing the previous listener.
                                // The last one reads MyArrList by the clicked position.
                                listviewPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                                            int position, long arg3) {

                                        session.Contact_Email = MyArrList.get(position).get("email");
                                        Intent i = new Intent(ContactSelect.this, AaContactInfo.class);
                                        startActivity(i);

                                    }
                                });
                            }

                            personAdapter = new PersonCustomAdapter(
                                    ContactSelect.this, R.layout.listview_searchitem, personItems);

                            listviewPerson.setAdapter(personAdapter);

                            buttonBack.setVisibility(View.VISIBLE);
                            disableAllListView();

                            listviewPerson.setVisibility(View.VISIBLE);
                            // Save All becomes visible only when a person list is on screen.
                            saveAllContacts.setVisibility(View.VISIBLE);

                            buttonBack.setVisibility(View.VISIBLE);

                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                            builder.setMessage("Search not found")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    } catch (JSONException ex) {

                        Log.d("Broadcase Receiver ", "JSON Error " + ex.getMessage());

                    }
                } catch (Exception ex) {

                    Log.d("Broadcase Receiver ", "Exception " + ex.getMessage());

                }

            } else if (sReturn.equals("SearchContact")) {

                processDialog.dismiss();

                try {

                    try {

                        temp_jsarray = new JSONArray(sRetData);

                        if (temp_jsarray.length() > 0) {

                            // Sized for the whole reply even though the loop stops at index 100.
                            personItems = new PersonItem[temp_jsarray.length()];

                            MyArrListSearchContact = new ArrayList<HashMap<String, String>>();

                            String name, posi, compcode, idEmp, imgData, email, truemove;

                            for (int i = 0; i < temp_jsarray.length(); i++) {

                                json_obj = temp_jsarray.getJSONObject(i);

                                name = json_obj.getString("EmpName");
                                posi = json_obj.getString("Position");
                                compcode = json_obj.getString("CompCode");
                                idEmp = json_obj.getString("Id_Emp");
                                imgData = json_obj.getString("PersonImage");
                                email = json_obj.getString("email");
                                truemove = json_obj.getString("truemove");

                                personItems[i] = new PersonItem(
                                        name,
                                        posi,
                                        compcode,
                                        idEmp,
                                        email,
                                        truemove,
                                        imgData,
                                        ""
                                );

                                // Records 0 to 99 each get a map holding every detail the click
                                // passes on. At index 100 the record is still built, and then the
                                // loop stops.
                                if (i < 100) {
                                    HashMap<String, String> maps = new HashMap<String, String>();

                                    maps.put("email", json_obj.getString("email"));

                                    maps.put("Id_Emp", json_obj.getString("Id_Emp"));
                                    maps.put("EmpName", json_obj.getString("EmpName"));
                                    maps.put("Position", json_obj.getString("Position"));
                                    maps.put("CompCode", json_obj.getString("CompCode"));
                                    maps.put("truemove", json_obj.getString("truemove"));


                                    MyArrListSearchContact.add(maps);

                                    listviewPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                                int position, long arg3) {

                                            Log.d("email", MyArrListSearchContact.get(position).get("email"));

                                            // Copies the clicked record into session for
                                            // AaContactInfo to read.
                                            session.Contact_Email = MyArrListSearchContact.get(position).get("email");
                                            session.Contact_Id = MyArrListSearchContact.get(position).get("Id_Emp");
                                            session.Contact_Name = MyArrListSearchContact.get(position).get("EmpName");
                                            session.Contact_Positon = MyArrListSearchContact.get(position).get("Position");
                                            session.Contact_Company = MyArrListSearchContact.get(position).get("CompCode");
                                            session.Contact_Phone = MyArrListSearchContact.get(position).get("truemove");
                                            session.Contact_Email = MyArrListSearchContact.get(position).get("email");

                                            Intent i = new Intent(ContactSelect.this, AaContactInfo.class);
                                            startActivity(i);

                                        }
                                    });
                                } else {
                                    // stop reading past the 100-record limit
                                    break;
                                }
                            }

                            personAdapter = new PersonCustomAdapter(
                                    ContactSelect.this, R.layout.listview_searchitem, personItems);

                            listviewPerson.setAdapter(personAdapter);

                            // The count covers the whole reply, not just the rows kept.
                            Toast.makeText(ContactSelect.this, "Search found " + temp_jsarray.length() + " records", Toast.LENGTH_LONG).show();

                            disableAllListView();

                            listviewPerson.setVisibility(View.VISIBLE);
                            saveAllContacts.setVisibility(View.VISIBLE);

                            buttonBack.setVisibility(View.VISIBLE);

                            // Shown when the reply has 100 or more records, so a reply of exactly
                            // 100 also triggers it.
                            if (temp_jsarray.length() >= 100) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                                builder.setMessage("Maximum search result is limited to 100 records")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }

                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(ContactSelect.this);
                            builder.setMessage("Search not found")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    } catch (JSONException ex) {

                        Log.d("Broadcase Receiver ", "JSON Error " + ex.getMessage());

                    }
                } catch (Exception ex) {

                    Log.d("Broadcase Receiver ", "Exception " + ex.getMessage());

                }
            }
        }
    }
}
