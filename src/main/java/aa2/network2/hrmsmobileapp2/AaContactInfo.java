/*
 * Shows one employee's contact details and can save them as a phone-book entry on the device.
 * onCreate either fills the screen straight from the shared session fields, when Contact_Email
 * holds the text "null", or starts a web request keyed by the URL-encoded email. MyReceiver
 * handles the reply broadcast, copies the first JSON record into session and repaints the views.
 * The Add Contact button reads those session fields and deletes any raw contact whose display name
 * equals the generated name. It then builds one batch of ContentProviderOperations whose first
 * entry inserts the raw contact that every later row back-references. The receiver is registered
 * in onResume and unregistered in onDestroy.
 */
package aa2.network2.hrmsmobileapp2;

import android.Manifest;
import android.app.AlertDialog;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most screen data lives in the shared session fields, which onCreate, the receiver and the save
 * button all read or write; the instance fields below only carry values between one click or reply
 * and the next.
 */
public class AaContactInfo extends AppCompatActivity {
    /**
     * Set on each Add Contact click to the group-specific title, then passed to createContact as
     * mainGroupName.
     */
    private String GroupTitle;
    /**
     * Set on each click to the shared title "Double A Contact", then passed to createContact as
     * subGroupName.
     */
    private String GroupTitleMain;
    /**
     * Created in onCreate, which runs before the first onResume registers it, so registration
     * never receives null.
     */
    MyReceiver myReceiverObj;
    /**
     * Overwritten with each display name that createContact scans; after a full scan it holds the
     * last name read.
     */
    String existName = "";
    /**
     * Assigned only on the web-request path of onCreate; the receiver dismisses it inside its own
     * try, so a failed dismiss does not stop parsing.
     */
    ProgressDialog processDialog;
    /**
     * Request code passed with the permission request in RequestMultiplePermission.
     */
    public static final int RequestPermissionCode = 1;

    /**
     * Asks for call, contact-read and phone-state permissions in one system prompt; the answer
     * comes back asynchronously, so onCreate carries on without waiting for it.
     */
    private void RequestMultiplePermission() {
        ActivityCompat.requestPermissions(AaContactInfo.this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, RequestPermissionCode);
    }

    /**
     * Returns true only when each of the ten checks below reports PERMISSION_GRANTED; a single
     * result that is not granted makes onCreate call RequestMultiplePermission.
     */
    public boolean checkPermission() {
        int ResultReadContact = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);
        int ResultReadPhoneState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int ResultCamera = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int ResultLocation = ContextCompat.checkSelfPermission(getApplicationContext(), "location");
        int ResultStorage = ContextCompat.checkSelfPermission(getApplicationContext(), "storage");
        int ResultCoarseLocation = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int ResultCallPhone = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        int ResultReadExternalStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int ResultWriteExternalStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ResultWriteContact = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CONTACTS);

        return ResultReadContact == PackageManager.PERMISSION_GRANTED &&
                ResultReadPhoneState == PackageManager.PERMISSION_GRANTED &&
                ResultCamera == PackageManager.PERMISSION_GRANTED &&
                ResultLocation == PackageManager.PERMISSION_GRANTED &&
                ResultStorage == PackageManager.PERMISSION_GRANTED &&
                ResultCoarseLocation == PackageManager.PERMISSION_GRANTED &&
                ResultCallPhone == PackageManager.PERMISSION_GRANTED &&
                ResultReadExternalStorage == PackageManager.PERMISSION_GRANTED &&
                ResultWriteExternalStorage == PackageManager.PERMISSION_GRANTED &&
                ResultWriteContact == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_aa_contact_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Double A Contact Info");
        // setSupportActionBar must run before getSupportActionBar, which otherwise returns null
        // and would break the two Up-button settings that follow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Taps on this icon reach onOptionsItemSelected as android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        // The permission prompt does not block, so the views are filled and the lookup started
        // while it is still on screen.
        if (checkPermission() == false) RequestMultiplePermission();

        // Registered with the local broadcast manager in onResume, not here.
        myReceiverObj = new MyReceiver();

        // Base host from resources; the API path is appended only on the request branch.
        String wsName = getResources().getString(R.string.hostWSName) ;

        String agentid =  getResources().getString(R.string.agentid) ;
        String agentcode =  getResources().getString(R.string.agentcode) ;

        String Contact_Email = session.Contact_Email;
        // The comparison is with the four-letter text "null", as a JSON null turned into a string
        // gives, not with a Java null; in that case no request is made and only the fields already
        // in session are shown.
        if (session.Contact_Email.equals("null")){
            ((TextView) findViewById(R.id.txtEmpID)).setText(session.Contact_Id);
            ((TextView) findViewById(R.id.txtEmpName)).setText(session.Contact_Name);
            ((TextView) findViewById(R.id.txtPosition)).setText(session.Contact_Positon);
            ((TextView) findViewById(R.id.txtCompany)).setText(session.Contact_Company);
            // On this branch only the work mobile gets a call handler; the personal mobile and the
            // other extra views are filled only by the receiver.
            final TextView txtContactPhone = (TextView) findViewById(R.id.txtMobile2);
            String Phone = session.Contact_Phone ;
            txtContactPhone.setText(Phone);
            txtContactPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "-" marks an absent number, so tapping it places no call.
                    if (txtContactPhone.getText().toString().equals("-")) return;
                    // ACTION_CALL dials at once, without the dialer's confirm step, which is why
                    // CALL_PHONE is checked before starting it.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +txtContactPhone.getText()));
                    // Without the grant the tap is ignored silently; starting ACTION_CALL without
                    // it would throw a SecurityException.
                    if (ActivityCompat.checkSelfPermission(AaContactInfo.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(callIntent);
                }
            });
           ((TextView) findViewById(R.id.txtEmail2)).setText(session.Contact_Email);
        }
        else{
            // If encoding throws, val stays empty and the request goes out with an empty
            // parameter.
            String val = "";
            try {
                // Example: "x@y" becomes "x%40y", so the at sign reaches the server intact inside
                // the query string.
                val = URLEncoder.encode(Contact_Email , "UTF-8");
            } catch (Exception e) {
            }

            // Resulting shape: host +
            // "/ws/api/HRMSMobile/GetEmployeeInfoWithImage/?parameter=x%40y&agentid=...&agentcode=...",
            // where agentid and agentcode come from string resources and are appended without
            // encoding.
            wsName = wsName + "/ws/api/HRMSMobile/GetEmployeeInfoWithImage/";
            String fullUrl = wsName + "?parameter=" +val;
            fullUrl += "&agentid=" + agentid;
            fullUrl += "&agentcode=" + agentcode;
            // The last argument is the tag the receiver expects back in the "return" extra;
            // changing one without the other leaves the reply unhandled.
            MyUtilities.StartWebService(AaContactInfo.this, fullUrl, "GetEmployeeInfoWithImage");
            // Shown after the request starts; in this class only MyReceiver dismisses it, so it
            // stays up until a reply with the matching tag arrives.
            processDialog = ProgressDialog.show(this, "Double A Contact", "Searching Contact...");
        }

        // The handler saves whatever session holds at click time, so a tap before the reply
        // arrives saves the values from before the lookup.
        Button buttonAddContact = (Button) findViewById(R.id.buttonAddContact);
        buttonAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group title picks the name suffix and group names: "B1" and "CEO" have their
                // own branches, "IpsLog" saves nothing, and "Employee" and every other value take
                // the Employee form.
                if(session.Contact_GroupTitle.equals("B1")) {
                    GroupTitle = "Double A Contact B1";
                    GroupTitleMain = "Double A Contact";

                    // Example: name "Jane Doe" and id "1234" give "Jane Doe_1234_B1". Deleting
                    // that exact name first lets a re-save replace the earlier entry instead of
                    // being stopped by createContact's duplicate scan.
                    String contactname = session.Contact_Name + "_" + session.Contact_Id + "_B1";
                    deleteContactName(contactname);
                    String id = session.Contact_Id;
                    String name = session.Contact_Name;
                    String postion = session.Contact_Positon;
                    String compcode =session.Contact_Company_Code;
                    Log.d("CompCode:",compcode);
                    String email =  session.Contact_Email;
                    String phone = session.Contact_Phone ;

                    Log.d("Recieve Data ", "Name: " + name + ":" + phone + ":B1");
                    // The B1-specific title goes in as mainGroupName and "Double A Contact" as
                    // subGroupName; a false result (name already present or batch failure) skips
                    // the confirmation dialog.
                    if (!createContact(id, name + "_" + id + "_B1", postion, compcode,email, phone, GroupTitle, GroupTitleMain)) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(AaContactInfo.this );
                    builder.setMessage ( "Saving Contact complete !" );
                    builder.setNeutralButton ( "OK", new DialogInterface.OnClickListener () {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    } );
                    // The OK button only closes the dialog; the screen stays open.
                    builder.show ();
                } else if(session.Contact_GroupTitle.equals("CEO")) {
                    GroupTitle = "Double A Contact CEO";
                    GroupTitleMain = "Double A Contact";
                    // Same flow as B1 with the suffix "_CEO", e.g. "Jane Doe_1234_CEO".
                    String contactname = session.Contact_Name + "_" + session.Contact_Id + "_CEO";
                    deleteContactName(contactname);
                    String id = session.Contact_Id;
                    String name = session.Contact_Name;
                    String postion = session.Contact_Positon;
                    String compcode =session.Contact_Company_Code;
                    Log.d("CompCode:", compcode);
                    String email = session.Contact_Email;
                    String phone = session.Contact_Phone ;

                    Log.d("Recieve Data ", "Name: " + name + ":" + phone + ":CEO");
                    if (!createContact(id, name + "_" + id + "_CEO", postion, compcode, email, phone, GroupTitle, GroupTitleMain)) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(AaContactInfo.this );
                    builder.setMessage ( "Saving Contact complete !" );
                    builder.setNeutralButton ( "OK", new DialogInterface.OnClickListener () {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    } );
                    builder.show ();
                }
                else if(session.Contact_GroupTitle.equals("IpsLog")) {
                    // IpsLog contacts are not saved to the phone book
                }
                else if(session.Contact_GroupTitle.equals("Employee")) {
                    GroupTitle = "Double A Contact Employee";
                    GroupTitleMain = "Double A Contact";

                    // Same flow as B1 with the suffix "_Employee" and the group title "Double A
                    // Contact Employee".
                    String contactname = session.Contact_Name + "_" + session.Contact_Id + "_Employee";
                    deleteContactName(contactname);
                    String id = session.Contact_Id;
                    String name = session.Contact_Name;
                    String postion = session.Contact_Positon;
                    String compcode = session.Contact_Company_Code;
                    Log.d("CompCode:",compcode);
                    String email =  session.Contact_Email;
                    String phone = session.Contact_Phone;

                    Log.d("Recieve Data ", "Name: " + name + ":" + phone +":Employee");
                    if (!createContact(id,name+"_"+id+"_Employee",postion,compcode,email,phone,GroupTitle,GroupTitleMain)) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(AaContactInfo.this );
                    builder.setMessage ( "Saving Contact complete !" );
                    builder.setNeutralButton ( "OK", new DialogInterface.OnClickListener () {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    } );
                    builder.show ();
                }
                else {
                    // Any unrecognised group title, an empty one included, is saved exactly as an
                    // Employee contact.
                    GroupTitle = "Double A Contact Employee";
                    GroupTitleMain = "Double A Contact";
                    String contactname = session.Contact_Name + "_" + session.Contact_Id + "_Employee";
                    deleteContactName(contactname);
                    String id = session.Contact_Id;
                    String name = session.Contact_Name;
                    String postion = session.Contact_Positon;
                    String compcode = session.Contact_Company_Code;
                    Log.d("CompCode:",compcode);
                    String email =  session.Contact_Email;
                    String phone = session.Contact_Phone ;

                    Log.d("Recieve Data ", "Name: " + name + ":" + phone +":Employee");
                    if (!createContact(id,name+"_"+id+"_Employee",postion,compcode,email,phone, GroupTitle,GroupTitleMain)) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(AaContactInfo.this );
                    builder.setMessage ( "Saving Contact complete !" );
                    builder.setNeutralButton ( "OK", new DialogInterface.OnClickListener () {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    } );
                    builder.show ();
                }
            }
        });
    }

    private boolean createContact(String UserNno, String name, String jobCode,String compcode, String email, String phone, String mainGroupName, String subGroupName) {

        // Every contact on the device is scanned. If an existing display name contains the new
        // name anywhere, saving stops with a toast and nothing is written. Returns whether the
        // contact was created, so the caller shows "Saving Contact complete !" only then.
        Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // On a device with no contacts the scan is skipped and creation goes ahead.
        if ((cur.getCount() > 0)) {
            while (cur.moveToNext()) {
                existName = "";
                String display_name = cur.getString(cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                existName = display_name;
                // This is a substring test, not equality: saving "Jane Doe_1234_B1" is refused if
                // an existing name is "Jane Doe_1234_B1 (work)", even though deleteContactName
                // only removed the exact match.
                if (existName.contains(name)) {
                    Toast.makeText(AaContactInfo.this, "The contact name: " + name + " already exists", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        // The scan finishes before any write, so a refused name leaves the phone book untouched.
        String created = createContact2(UserNno, name, jobCode,compcode, email, phone, mainGroupName, subGroupName);
        Log.d("Create phonebook:",name+" and Phone No: "+phone);
        cur.close();
        // Must match contactProvider's success text exactly, trailing space included; any other
        // string counts as failure.
        return created.equals("Contact Created ");
    }

    /**
     * Collects every row of the new contact into one list and applies it in one call. The
     * raw-contact insert is added first so it sits at index 0, which each Data row built in this
     * class back-references for its RAW_CONTACT_ID.
     */
    String createContact2(String UserNno, String name, String jobCode,String compcode, String email, String phone, String mainGroupName, String subGroupName) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        ContactOperation contactOperation = new ContactOperation(AaContactInfo.this);

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        // A null account type and name make this a device-local raw contact that belongs to no
        // sync account.
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
        operationList.add(builder.build());

        // ContactOperation gets the same list; anything it appends lands after index 0, so the
        // back-references below still point at the raw-contact insert.
        contactOperation.addPhoto(operationList);
        contactOperation.addContactToGroup(mainGroupName, subGroupName, operationList);
        contactName(name, operationList);
        contactNumber(phone, operationList);
        contactEmail(email, operationList);
        contactCompcodePosition(compcode,jobCode, operationList);
        // Nothing is written to the provider until this call applies the collected list.
        return contactProvider(operationList);
    }

    /**
     * Returns "Contact Created " or "Unable to Create Contact "; any exception from applyBatch is
     * printed and turned into the second string, so callers never see it thrown.
     */
    String contactProvider(ArrayList<ContentProviderOperation> operationList) {
        String Qcontact;
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
            Qcontact = "Contact Created ";
        } catch (Exception e) {
            e.printStackTrace();
            Qcontact = "Unable to Create Contact ";
        }
        return Qcontact;
    }

    void contactName(String name, ArrayList<ContentProviderOperation> operationList) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        // Index 0 names the raw-contact insert at the head of the list; when the batch runs, the
        // provider fills in that row's new id.
        builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // The whole generated name, e.g. "Jane Doe_1234_B1", is stored as the display name, which
        // is what createContact and deleteContactName later match against.
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        operationList.add(builder.build());
    }

    void contactNumber(String number, ArrayList<ContentProviderOperation> operationList) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

        builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        // Stored as a mobile number.
        builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        operationList.add(builder.build());
    }

    void contactEmail(String email, ArrayList<ContentProviderOperation> operationList) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

        builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, email);
        // Stored as a work email.
        builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        operationList.add(builder.build());
    }

    void contactCompcodePosition(String compcode, String jobCode, ArrayList<ContentProviderOperation> operationList){
        // The organization row is added only when both company code and position are non-empty; if
        // compcode is "", the contact gets no company or title at all.
        if(!compcode.equals("") && !jobCode.equals("")) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            //Organizations
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
            builder.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            // The company code, not a company name, goes into COMPANY, and the position text goes
            // into TITLE.
            builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, compcode);
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jobCode);
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            operationList.add(builder.build());
        }
    }

    /**
     * Deletes every raw contact whose primary display name equals ctcName exactly; names that only
     * contain it are kept. Failures from applyBatch are printed and ignored, so saving continues
     * either way.
     */
    private void deleteContactName(String ctcName) {

        ContentResolver cr = getContentResolver();
        String[] selectionArgs = new String[]{ctcName};

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The name is bound as a selection argument rather than spliced into the SQL, so quotes or
        // other characters in it are matched literally.
        ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ? ", selectionArgs)
                .build());
        try {
            cr.applyBatch( ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // Logged whether anything matched, nothing matched or the delete failed.
        Log.d("Deleted PhoneBook:",ctcName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_aa_contact_info, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen
        int id = item.getItemId();
        // Items other than Home/Up fall through to the superclass.
        switch (id){
            case android.R.id.home:
                // finish closes this activity, so the one below it on the back stack shows again.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the web-service reply delivered as a local broadcast. It acts only when the "return"
     * extra names GetEmployeeInfoWithImage and reads the JSON text from the "data" extra. Local
     * broadcasts arrive on the main thread, so it can update views directly.
     */
    private class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String resultValue ;

            resultValue = intent.getStringExtra("return") ;

            //ws info
            if (resultValue.equals("GetEmployeeInfoWithImage")){
                // Other tags that arrive on the same action are ignored.
                String data = intent.getStringExtra("data");

                try {
                    try {
                        // Dismissed before parsing, so a bad reply still clears the spinner; the
                        // inner catch keeps a missing dialog from skipping the rest.
                        processDialog.dismiss();
                    } catch (Exception ex) {

                    }

                    // Only the first record is read; an empty array makes getJSONObject(0) throw,
                    // which ends in the toast below.
                    JSONArray ws_data = new JSONArray(data);
                    JSONObject jsonObject = ws_data.getJSONObject(0);
                    String photoStr = jsonObject.getString("PersonImageSS");
                    byte[] imageAsBytes = Base64.decode(photoStr, Base64.DEFAULT);
                    // decodeByteArray returns null when the bytes are not an image; Contact_Photo
                    // then becomes null and the placeholder drawable is shown below.
                    Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

                    if (jsonObject.getString("PersonImageSS")==null) {
                        session.Contact_Photo = null;
                    } else {
                        session.Contact_Photo = bmp;
                    }

                    // Example: FNameT "Jane" and LNameT "Doe" give "Jane Doe". Each getString
                    // throws if its key is missing, so one absent field abandons the rest of the
                    // update, and the session fields set before it stay overwritten.
                    session.Contact_Name = jsonObject.getString("FNameT") + " " + jsonObject.getString("LNameT");
                    session.Contact_Positon = jsonObject.getString("Position");
                    session.Contact_Department = jsonObject.getString("Department");
                    // Company_Code fills both the displayed company and Contact_Company_Code,
                    // which the save button writes as the organization's company.
                    session.Contact_Company = jsonObject.getString("Company_Code");
                    session.Contact_Phone = jsonObject.getString("Phone");
                    session.Contact_Email = jsonObject.getString("EMail");
                    session.Contact_Id = jsonObject.getString("EmpId");

                    session.Contact_LineId = jsonObject.getString("LINEID");
                    session.Contact_Gmail = jsonObject.getString("GMAIL");
                    session.Contact_PersonalPhone = jsonObject.getString("PERSONAL_MOBILE");
                    session.Contact_WORKPLACE = jsonObject.getString("WORKPLACE");
                    session.Contact_Company_Code = jsonObject.getString("Company_Code");
                    Log.d("CompCode:", session.Contact_Email + ":" + session.Contact_Company_Code);
                    //update main screen data
                    ((TextView) AaContactInfo.this.findViewById(R.id.txtEmpID)).setText(session.Contact_Id);
                    ((TextView) AaContactInfo.this.findViewById(R.id.txtEmpName)).setText(session.Contact_Name);
                    ((TextView) AaContactInfo.this.findViewById(R.id.txtPosition)).setText(session.Contact_Positon);
                    ((TextView) AaContactInfo.this.findViewById(R.id.txtDepartment)).setText(session.Contact_Department);
                    ((TextView) AaContactInfo.this.findViewById(R.id.txtCompany)).setText(session.Contact_Company);
                    ImageView profileImg = (ImageView) findViewById(R.id.imgContact);
                    if (session.Contact_Photo == null) {
                        // The placeholder is looked up by resource name at run time, not by a
                        // generated R id.
                        profileImg.setImageResource(getResources().getIdentifier("imgpersonalgreen", "drawable", getPackageName()));
                    } else {
                        profileImg.setImageBitmap(session.Contact_Photo);
                    }

                    // The personal mobile view and its call handler are set only here, because the
                    // "null" branch of onCreate never fills it.
                    final TextView txtContactPersonPhone = (TextView) findViewById(R.id.txtPersonMobile2);
                    String digits = session.Contact_PersonalPhone;
                    txtContactPersonPhone.setText(digits);
                    txtContactPersonPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (txtContactPersonPhone.getText().toString().equals("-")) return;
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + txtContactPersonPhone.getText()));
                            if (ActivityCompat.checkSelfPermission(AaContactInfo.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(callIntent);
                        }
                    });

                    // Each reply replaces the work-mobile listener set in onCreate; the tap rules
                    // are the same: "-" is ignored and nothing happens without CALL_PHONE.
                    final TextView txtContactPhone = (TextView) findViewById(R.id.txtMobile2);
                    String Phone = session.Contact_Phone ;
                    txtContactPhone.setText(Phone);
                    txtContactPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (txtContactPhone.getText().toString().equals("-")) return;
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +txtContactPhone.getText()));
                            if (ActivityCompat.checkSelfPermission(AaContactInfo.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(callIntent);
                        }
                    });
                    ((TextView) AaContactInfo.this.findViewById(R.id.txtEmail2)).setText(session.Contact_Email);
                    ((TextView) AaContactInfo.this.findViewById(R.id.txtGmail2)).setText(session.Contact_Gmail);
                    ((TextView) AaContactInfo.this.findViewById(R.id.txtLineId2)).setText(session.Contact_LineId);
                    ((TextView) AaContactInfo.this.findViewById(R.id.txtWorkPlace2)).setText(session.Contact_WORKPLACE);
                } catch (JSONException e) {
                    // getLocalizedMessage can be null, so an empty string is logged instead.
                    String errInfo = e.getLocalizedMessage()==null ? "" :e.getLocalizedMessage() ;
                    Log.d("ReadRdaJSONFeedTask", errInfo);
                    // The toast shows the raw exception message after the fixed "Error21" prefix.
                    Toast.makeText(AaContactInfo.this, "Error21 : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver listens only for local broadcasts with the action
        // "DoubleAContactWebService". It stays registered while the screen is paused, so the reply
        // to onCreate's request is not lost behind the permission question; a registration from
        // an earlier resume is dropped first, so each reply is handled once.
        IntentFilter intentFilter = new IntentFilter(
                "DoubleAContactWebService");
        // LocalBroadcastManager does nothing when asked to unregister a receiver it does not hold,
        // so the first resume needs no special case.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(myReceiverObj, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no later reply reaches the views of a destroyed
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }
}
