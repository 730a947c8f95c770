/*
 * Shows a menu whose entries open other screens or sync one of two contact groups, B1 or CEO, from
 * a web service into the phone book. A sync click starts a web request with a tag and shows pd.
 * MyReceiver is registered for the "DoubleAContactWebService" action and acts only while pd is
 * showing; it picks the group by the "return" extra and parses the "data" extra as a JSON array.
 * It then removes the group's previous contacts through deleteContact, using names kept in SQLite
 * by MySQLiteHelper, and for each row builds one batch of ContentProviderOperations through
 * createContact and records the name in SQLite. contactRefused carries any batch failure from
 * contactProvider to the final toast.
 */
package aa2.network2.hrmsmobileapp2;

import activity.MainActivity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoubleAContactMenu extends AppCompatActivity {
    /**
     * Set by each sync click and read by MyReceiver: a showing dialog is what lets a broadcast be
     * handled, and the receiver dismisses it when the sync ends.
     */
    ProgressDialog pd;
    /**
     * Set by the receiver before each sync and passed through createContact to
     * ContactOperation.addContactToGroup as the group and parent group titles.
     */
    private String GroupTitle,GroupTitleMain;
    Handler mHandler = new Handler();
    Context con;
    /**
     * Scratch value for the scan in createContact; holds the display name of the contact being
     * compared.
     */
    String existName="";
    // Set when the phone book refuses a contact during a sync, which then ends with the failure.
    boolean contactRefused;
    long groupId = 0;
    MyReceiver myReceiverObj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_acontact_menu);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Double A Contact");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

         // Created once per activity, so onResume and onDestroy register and unregister this same
         // instance by reference.
         myReceiverObj = new MyReceiver();

        TextView txtMenu1 = (TextView) findViewById(R.id.txtMenu1);
        txtMenu1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent=new Intent(DoubleAContactMenu.this,AaContact.class);
                startActivity(intent);

            }
        });

        TextView txtMenu2 = (TextView) findViewById(R.id.txtMenu2);
        txtMenu2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag passed with the request is the value MyReceiver compares with the
                // "return" extra to choose the B1 branch.
                String URLPATH = getResources().getString(R.string.hostWSName)+"/ws/api/DoubleAContact/ContactExportB1";

                MyUtilities.StartWebService(DoubleAContactMenu.this, URLPATH, "DoubleAContactB1");

                // MyReceiver drops any broadcast that arrives while this dialog is not showing.
                pd = ProgressDialog.show(DoubleAContactMenu.this, "HRMS", "Connecting server....");


            }
        });

        TextView txtMenu3 = (TextView) findViewById(R.id.txtMenu3);
        txtMenu3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String URLPATH = getResources().getString(R.string.hostWSName)+"/ws/api/DoubleAContact/ContactExportCEO";

                // The tag "DoubleAContactCEO" selects the CEO branch in MyReceiver.
                MyUtilities.StartWebService(DoubleAContactMenu.this, URLPATH, "DoubleAContactCEO");

                pd = ProgressDialog.show(DoubleAContactMenu.this, "HRMS",  "Connecting server....");


            }
        });

        TextView txtMenu5 = (TextView) findViewById(R.id.txtMenu5);
        txtMenu5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent=new Intent(DoubleAContactMenu.this,ContactSelect.class);
                startActivity(intent);

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // Up navigation starts MainActivity instead of finishing this screen, passing
                // position as the string "0".
                Intent intent = new Intent(this,MainActivity.class);
                intent.putExtra("position", "0");
                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void createContact(String idEmp,String empName, String position,String compCode,String Email,String tmove,String GroupTitle,String maingGroupTitle){

        // Scans every contact in the phone book and returns without inserting when any display
        // name contains empName as a substring; e.g. empName "Ann_1001_B1" matches an existing
        // "Ann_1001_B1" and also "Ann_1001_B10", so that row gets no new contact. The cursor is
        // closed on both paths.
        Cursor cursorNames = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                null,
                null,
                null,
                null);
        if(cursorNames.getCount()>0) {
            while (cursorNames.moveToNext()) {
            existName="";
            existName=cursorNames.getString(cursorNames.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            if(existName.contains(empName)){
                cursorNames.close();
                return;
            }

            }
        }
        // Reached only when no name matched; the status text from createContact2 is not kept here,
        // so a failed insert shows up only through contactRefused.
        createContact2(idEmp,empName,position,compCode,Email,tmove,GroupTitle,maingGroupTitle);

        Log.d("Create phonebook:",empName+" and Phone No: "+tmove);
        cursorNames.close();
    }

    String createContact2(String idEmp,String empName,String position,String compCode,String Email,String tmove,String GroupTitle,String maingGroupTitle) {

        // Operation order matters: the raw contact insert is index 0, and contactName,
        // contactNumber, contactEmail and contactCompcodePosition each point RAW_CONTACT_ID back
        // to index 0, so that insert must stay first in the list.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContactOperation cop = new ContactOperation(this);
        //Insert the raw contact without an account
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // Save Contact Image
        cop.addPhoto(ops);

        //Create and assign Contact to created group.
        cop.addContactToGroup(GroupTitle, maingGroupTitle, ops);

        //Insert Contact name
        contactName(empName, ops);
        //Insert Contact Phone
        contactNumber(tmove, ops);
        //Insert Contact Email
        contactEmail(Email, ops);
        //Insert Contact Organization
        contactCompcodePosition(compCode, position, ops);

        //Save data on phonebook and return status...
        return contactProvider(ops);
    }

    /**
     * Runs the whole list in one applyBatch call; any exception is caught, changes the returned
     * text to "Unable to Create Contact " and marks the sync in contactRefused.
     */
    String contactProvider(ArrayList<ContentProviderOperation> ops) {
        String contactCreated = null;
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            contactCreated = "Contact Created ";
        } catch (Exception e) {
            e.printStackTrace();
            contactCreated = "Unable to Create Contact ";
            contactRefused = true;
        }
        return contactCreated;
    }

    void contactName(String empName, ArrayList<ContentProviderOperation> ops) {
        // Adding insert operation to operations list to insert Name.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, empName)
                .build());
    }

    /**
     * The number is written as a mobile entry even when tmove is empty, as after the receiver maps
     * a "null" from the server to "".
     */
    void contactNumber(String tmove, ArrayList<ContentProviderOperation> ops) {
        // Adding insert operation to operations list to insert Mobile Number
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, tmove)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

    }

    /**
     * Added for every contact as a work email, even when the address text is empty.
     */
    void contactEmail(String Email, ArrayList<ContentProviderOperation> ops) {
        // Adding insert operation to operations list to insert Email
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, Email)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());
    }

    void contactCompcodePosition(String compCode, String position,  ArrayList<ContentProviderOperation> ops) {
        // Adding insert operation to operations list to insert Organization
        if (!compCode.equals("") && !position.equals("")) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, compCode)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, position)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }
    }

    private void deleteContact(String GroupCode){
        // Removes a group's earlier sync: the names stored in SQLite for GroupCode drive the
        // phone-book deletes, then the group's SQLite rows are removed. If SelectAllDataFromGroup
        // returns null, only a toast is shown and nothing is deleted.
        MySQLiteHelper dba = new MySQLiteHelper(DoubleAContactMenu.this);
        List<MySQLiteHelper.sMembers> sMembers = dba.SelectAllDataFromGroup(GroupCode);
        if (sMembers == null) {
            Toast.makeText(DoubleAContactMenu.this, "Not found Data!", Toast.LENGTH_LONG).show();
        }
        else {
            for (MySQLiteHelper.sMembers cn : sMembers) {
                ContentResolver cr = getContentResolver();
                // Matches raw contacts whose display name equals the stored composite name
                // exactly, such as "Ann_1001_B1"; a contact the user renamed no longer matches and
                // stays.
                String where = ContactsContract.Data.DISPLAY_NAME + " = ? ";
                String[] params = new String[]{cn.gName()};
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(where, params)
                         .build());
                // Each name is its own batch; a failure is only logged and the loop goes on to the
                // next member.
                try {
                    cr.applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
                Log.d("Deleted PhoneBook:", cn.gName() + "," + cn.gGroupName());
            }
                // Runs after every phone-book delete has been attempted, whether or not they
                // succeeded; a count of 0 is only logged.
                long rDelete= dba.DeleteData(GroupCode);
                if (rDelete > 0){
                    Log.i("Deleted SQLite:", "Delete Data In Sqlite Successfully");
                }
                else {
                    Log.i("msg:", "Delete Data In Sqlite Failed");
        }

    }}

    @Override
    protected void onResume() {
        //Register BroadcastReceiver
        //to receive event from our service
       IntentFilter intentFilter = new IntentFilter("DoubleAContactWebService");
       // Registered from the first resume until the activity is destroyed, so a sync result sent
       // while it is paused or stopped is still received; a registration from an earlier resume
       // is dropped first, so each result is handled once.
       LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
       LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Do nothing!
    }

    private class MyReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            // result carries the request tag and data the JSON text returned for that request.
            String result = intent.getStringExtra("return");
            String data = intent.getStringExtra("data");
            // Another menu left open behind this one also hears the result; only the one whose
            // sync dialog is up handles it.
            if (pd == null || !pd.isShowing()) return;
            // GroupTitle, GroupTitleMain and contactRefused are reset before parsing, so a refusal
            // from an earlier sync does not carry over into this toast.
            if(result.equals("DoubleAContactB1")){
                try {
                    String Id = "";
                    String name = "";
                    String position = "";
                    String code = "";
                    String truemove = "";
                    String emailId = "";
                    GroupTitle = "Double A Contact B1";
                    GroupTitleMain = "Double A Contact";
                    contactRefused = false;
                    // the old group is deleted from the PhoneBook once the reply parses
                    JSONArray jsonArray = new JSONArray(data);
                    // Deleting before creating matters: createContact skips any row whose
                    // composite name is already in the phone book, so leftover contacts from the
                    // last sync would block the new ones, and the SQLite rows are then rebuilt by
                    // the InsertData calls below.
                    deleteContact("B1");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_data = jsonArray.getJSONObject(i);
                        String GroupName = "";
                        emailId = "";
                        try {
                            Id = json_data.getString("Id_Emp");
                            name = json_data.getString("EmpName");
                            position = json_data.getString("Position");
                            code = json_data.getString("CompCode");
                            emailId = json_data.getString("email");
                            truemove = json_data.getString("truemove");
                            // org.json's getString returns the text "null" for a JSON null, so
                            // that case becomes an empty number.
                            if (json_data.getString("truemove").equals("null")) {
                                truemove = "";
                            }
                            GroupName = "B1";
                        } catch (Exception e) {
                            // a row that cannot be read is skipped, with no contact or SQLite row
                            continue;
                        }
                        Log.d("Recieve Data ","Name: "+ name + ":" + truemove + ":" + GroupName);
                        //create Contact in PhoneBook
                        createContact(Id, name + "_" + Id + "_" + GroupName, position, code, emailId, truemove, GroupTitle, GroupTitleMain);
                        //insert data to SQLiteDB and check insert or not.
                        MySQLiteHelper dba = new MySQLiteHelper(DoubleAContactMenu.this);
                        // The SQLite row is written even when createContact skipped the row or the
                        // phone book refused it; a result of 0 or less only shows a toast and the
                        // loop continues.
                        long rInsert = dba.InsertData(Id, name + "_" + Id + "_" + GroupName, GroupName);
                        if (rInsert > 0) {
                            Log.d("Insert to Sqlite:", Id + "," + name + "_" + Id + "," + GroupName);
                        } else {
                            Toast.makeText(DoubleAContactMenu.this, "Insert B1 Data Failed.", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Reached only after every row is handled; a JSONException from parsing goes
                    // to the catch below, which dismisses the dialog too.
                    pd.dismiss();
                    // Reports failure if any row's batch failed, even when other rows were
                    // created.
                    Toast.makeText(DoubleAContactMenu.this, contactRefused ? "Unable to Create Contact " : "Sync B1 Data Complete.", Toast.LENGTH_LONG).show();
                }catch (JSONException e) {
                    // When the array itself does not parse, deleteContact has not run and the old
                    // group stays; a row that is not an object fails here after the delete,
                    // leaving only the rows handled before it.
                    pd.dismiss();
                    Log.d("err", e.getMessage());
                    Toast.makeText(DoubleAContactMenu.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                    }
                }
           else if(result.equals("DoubleAContactCEO")){
                try {
                    String Id = "";
                    String name = "";
                    String position = "";
                    String code = "";
                    String truemove = "";
                    String emailId = "";
                    GroupTitle = "Double A Contact CEO";
                    GroupTitleMain = "Double A Contact";
                    contactRefused = false;
                    // the old group is deleted from the PhoneBook once the reply parses
                    JSONArray jsonArray = new JSONArray(data);
                    // Runs after parsing succeeds and before any creation, so the name check in
                    // createContact does not find last sync's CEO contacts.
                    deleteContact("CEO");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_data = jsonArray.getJSONObject(i);
                        String GroupName = "";
                        emailId = "";
                        try {
                            Id = json_data.getString("Id_Emp");
                            name = json_data.getString("EmpName");
                            position = json_data.getString("Position");
                            code = json_data.getString("CompCode");
                            emailId = json_data.getString("email");
                            truemove = json_data.getString("truemove");
                            if (json_data.getString("truemove").equals("null")) {
                                truemove = "";
                            }
                            GroupName = "CEO";
                        } catch (Exception e) {
                            // a row that cannot be read is skipped, with no contact or SQLite row
                            continue;
                        }
                        Log.d("Recieve Data ","Name: "+ name + ":" + truemove + ":" + GroupName);
                        //create Contact in PhoneBook
                        createContact(Id, name + "_" + Id + "_" + GroupName, position, code, emailId, truemove, GroupTitle, GroupTitleMain);
                        //insert data to SQLiteDB and check insert or not.
                        MySQLiteHelper dba = new MySQLiteHelper(DoubleAContactMenu.this);
                        // Written whether or not the phone-book insert happened; a failure only
                        // shows a toast.
                        long rInsert = dba.InsertData(Id, name + "_" + Id + "_" + GroupName, GroupName);
                        if (rInsert > 0) {
                            Log.d("Insert to Sqlite:", Id + "," + name + "_" + Id + "," + GroupName);
                        } else {
                            Toast.makeText(DoubleAContactMenu.this, "Insert CEO Data Failed.", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Dismissed after every row is handled; the toast shows failure if
                    // contactRefused was set by any row.
                    pd.dismiss();
                    Toast.makeText(DoubleAContactMenu.this, contactRefused ? "Unable to Create Contact " : "Sync CEO Data Complete.", Toast.LENGTH_LONG).show();
                }catch (JSONException e) {
                    // As in the B1 branch, a parse failure of the whole array leaves the old CEO
                    // contacts in place, while a bad row aborts the remaining rows after the
                    // delete.
                    pd.dismiss();
                    Log.d("err", e.getMessage());
                    Toast.makeText(DoubleAContactMenu.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }
            }

        }

    }
}
