/*
 * Searches an employee directory through a remote web service and shows the matches as a list of
 * photo, name, position and company rows. A search button builds a query URL and hands it to
 * AAWebService, which answers with a local broadcast that the inner CallWebService receiver turns
 * into a list of string maps held in MyArrList. ImageAdapter renders rows straight from that
 * shared list, and tapping a row copies its fields into static fields on session before opening
 * AaContactInfo. The receiver is registered in onResume and removed in onPause, so replies are
 * only handled while the screen is in the foreground.
 */
package aa2.network2.hrmsmobileapp2;

import activity.AAWebService;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AaContact extends AppCompatActivity{
    /**
     * Progress dialog shown when a search starts; it is dismissed only in the receiver when the
     * search reply arrives.
     */
    ProgressDialog pd;
    /**
     * One receiver instance is registered for both broadcast actions and removed in one call in
     * onPause.
     */
    CallWebService wv;
    /**
     * Search results, one map per employee keyed by JSON field name; the receiver replaces the
     * whole list on each reply, and ImageAdapter reads this field directly rather than holding its
     * own copy.
     */
    ArrayList<HashMap<String, String>> MyArrList;
    EditText txtSearch;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_aa_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back arrow opens DoubleAContactMenu as a new activity instead of finishing
        // this one.
        if(id == android.R.id.home) {
            Intent i;
            i = new Intent(AaContact.this, DoubleAContactMenu.class);
            startActivity(i);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aa_contact);

        String tool_title = getResources().getString(R.string.nav_item_Directory);



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(tool_title);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        setSupportActionBar(toolbar);
        // Enabling the up button makes the toolbar navigation icon act as android.R.id.home, which
        // onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Setting the icon again after the action bar is configured keeps the custom back icon as
        // the one shown.
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        wv = new CallWebService();


        ImageButton btSearch = (ImageButton) findViewById(R.id.btSearch);
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtSearch.getText().toString().equals(""))
                {
                    String choose_msg = getResources().getString(R.string.choose_cause_alert);

                }
                else
                {
                    String servername = getResources().getString(R.string.hostWSName);
                    String agentid = getResources().getString(R.string.agentid);
                    String agentcode = getResources().getString(R.string.agentcode);

                    String searchtxt = "";
                    try {
                        // Encodes the search text for the query string, so "John Smith" becomes
                        // "John+Smith"; if encoding throws, the parameter is sent empty.
                        searchtxt = URLEncoder.encode(txtSearch.getText().toString(), "UTF-8");
                    } catch (Exception e) {
                    }


                    String urls = "";
                    // Example URL for the text "ann": servername +
                    // "/ws/api/HRMSMobile/GetEmployeeInfoWithImage/?parameter=ann&agentid=" +
                    // agentid + "&agentcode=" + agentcode.
                    urls = servername + "/ws/api/HRMSMobile/GetEmployeeInfoWithImage/";
                    urls = urls + "?" + "parameter" + "=" + searchtxt;
                    urls = urls + "&" + "agentid" + "=" + agentid;
                    urls = urls + "&" + "agentcode" + "=" + agentcode;

                    Intent serviceIntent = new Intent(AaContact.this, AAWebService.class);
                    serviceIntent.putExtra("url", urls);
                    // The code extra names the action of the broadcast that carries the reply,
                    // which CallWebService matches in onReceive.
                    serviceIntent.putExtra("code", "GetEmployeeInfoWithImage");
                    // The dialog is shown before the service starts, so it already exists when the
                    // reply broadcast calls pd.dismiss().
                    pd = ProgressDialog.show(AaContact.this, "HRMS", "Connecting server....");
                    startService(serviceIntent);
                }
            }
        });


    }

    @Override
    protected void onResume() {
        // Each time the screen resumes, a page-visit log request is sent; its reply comes back
        // under the "IpsLog" action.
        String servername = getResources().getString(R.string.hostWSName);
        String agentid = getResources().getString(R.string.agentid);
        String agentcode = getResources().getString(R.string.agentcode);

        String urls = "";
        urls = servername + "/ws/api/HRMSMobile/AppActivityLog/";
        urls = urls + "?" + "PageName" + "=" + "AaContact";
        // EmpId and UserAccount are added without URL encoding, unlike the search text.
        urls = urls + "&" + "EmpId" + "=" + session.EmpId;
        urls = urls + "&" + "Account" + "=" + session.UserAccount;
        urls = urls + "&" + "agentid" + "=" + agentid;
        urls = urls + "&" + "agentcode" + "=" + agentcode;

        Intent serviceIntent = new Intent(AaContact.this, AAWebService.class);
        serviceIntent.putExtra("url", urls);
        serviceIntent.putExtra("code", "IpsLog");
        startService(serviceIntent);

        IntentFilter mStatusIntentFilter = new IntentFilter("IpsLog");
        // The receiver is registered with two separate filters; it gets "IpsLog" replies too, but
        // onReceive acts only on the search action.
        LocalBroadcastManager.getInstance(this).registerReceiver(wv,mStatusIntentFilter);

        IntentFilter mStatusIntentFilter1 = new IntentFilter("GetEmployeeInfoWithImage");
        LocalBroadcastManager.getInstance(this).registerReceiver(wv,mStatusIntentFilter1);

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Removes both filter registrations of wv together, so a search reply that arrives while
        // the screen is paused is not handled here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wv);
        super.onPause();
    }
    /**
     * Adapter that builds each row from MyArrList, so MyArrList must be set before the adapter is
     * attached; the receiver creates the list before every setAdapter call.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context ApplicationContext;
        public ImageAdapter(Context c){
            ApplicationContext = c;
        }
        @Override
        public int getCount() {
            return MyArrList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map, so callers must look the row up in
            // MyArrList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) ApplicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView = convertView;

            // Reuses the recycled row view when the list supplies one and inflates a new row only
            // when there is none.
            if (gridView == null) {
                gridView = inflater.inflate(R.layout.activity_column_aa_contact, null);
            }

                ImageView imageView = (ImageView) gridView.findViewById(R.id.ColImg);
                // Layout params are in pixels, so the photo is a fixed 100 by 100 pixel square on
                // every screen density, cropped to fill.
                imageView.getLayoutParams().height = 100;
                imageView.getLayoutParams().width = 100;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            byte[] decodedString = Base64.decode(MyArrList.get(position).get("PersonImageSS"), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            // A photo value of the text "null" gets the default drawable, looked up by name at
            // runtime; any other value shows the decoded bitmap.
            if (MyArrList.get(position).get("PersonImageSS").equals("null")) {
                int picIdealName = getResources().getIdentifier("imgpersonalgreen", "drawable", getPackageName());
                imageView.setImageResource(picIdealName);
            } else {
                imageView.setImageBitmap(decodedByte);
                // Stores the bitmap of each row as it renders, so after scrolling
                // session.Contact_Photo holds the photo of the last row drawn with an image.
                session.Contact_Photo = decodedByte;
            }
                TextView txtEmpName  = (TextView) gridView.findViewById(R.id.txtEmpName);
                txtEmpName.setPadding(10, 0, 0, 0);
                // Name is first and last name joined by one space, e.g. "Ann" and "Lee" give "Ann
                // Lee"; missing parts show as "-".
                txtEmpName.setText(MyArrList.get(position).get("FNameT") + " " + MyArrList.get(position).get("LNameT"));
                txtEmpName.setTypeface(null,Typeface.BOLD);

            TextView txtEmpPosition  = (TextView) gridView.findViewById(R.id.txtEmpPosition);
            txtEmpPosition.setPadding(10, 0, 0, 0);
            txtEmpPosition.setText(MyArrList.get(position).get("Position"));
            txtEmpPosition.setTypeface(null,Typeface.BOLD);

            TextView txtCompany  = (TextView) gridView.findViewById(R.id.txtCompany);
            txtCompany.setPadding(10, 0, 0, 0);
            txtCompany.setText(MyArrList.get(position).get("Company"));
            txtCompany.setTypeface(null,Typeface.BOLD);

                return gridView;
            }
    }
    /**
     * Turns the search reply into MyArrList and rebinds the list view; this runs on the main
     * thread, so it can touch views and the progress dialog directly.
     */
    private class CallWebService extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("GetEmployeeInfoWithImage")) {
                pd.dismiss();
                try {
                    // The reply body arrives as a JSON array string in the "data" extra; a body
                    // that does not parse goes to the JSONException handler below.
                    JSONArray jArr = new JSONArray(intent.getStringExtra("data"));

                    MyArrList = new ArrayList<HashMap<String, String>>();

                    // An empty result still attaches an adapter over the empty list, so rows from
                    // an earlier search are cleared.
                    if (jArr.length() == 0) {
                        Toast.makeText(AaContact.this, "No Record ", Toast.LENGTH_LONG).show();
                        MyArrList.clear();
                        ListView listView1 = (ListView) findViewById(R.id.listView1);
                        listView1.setAdapter(new ImageAdapter(AaContact.this));
                        registerForContextMenu(listView1);
                    }

                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject json_data = jArr.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        // Each optional field falls back to "-" when the key is missing, so the
                        // rows and the detail screen always get a string for it.
                        try {
                            map.put("EmpId", json_data.getString("EmpId"));
                        } catch (Exception e) {
                            map.put("EmpId", "-");
                        }

                        try {
                            map.put("FNameT", json_data.getString("FNameT"));
                        } catch (Exception e) {
                            map.put("FNameT", "-");
                        }

                        try {
                            map.put("LNameT", json_data.getString("LNameT"));
                        } catch (Exception e) {
                            map.put("LNameT", "-");
                        }

                        try {
                            map.put("Position", json_data.getString("Position"));
                        } catch (Exception e) {
                            map.put("Position", "-");
                        }

                        try {
                            map.put("Company", json_data.getString("Company"));
                        } catch (Exception e) {
                            map.put("Company", "-");
                        }

                        try {
                            map.put("Company_Code", json_data.getString("Company_Code"));
                        } catch (Exception e) {
                            map.put("Company_Code", "-");
                        }

                        try {
                            map.put("PersonImageSS", json_data.getString("PersonImageSS"));
                        } catch (Exception e) {
                            // A missing photo is kept as the text "null", as a JSON null arrives,
                            // which the row and onItemClick read as no photo.
                            map.put("PersonImageSS", "null");
                        }

                        // Phone and PERSONAL_MOBILE have no fallback; if one is missing the
                        // JSONException leaves the loop and goes to the outer handler, so with
                        // three records and no Phone in the third, the first two rows stay shown
                        // and an error toast appears.
                        map.put("Phone", json_data.getString("Phone"));
                        map.put("PERSONAL_MOBILE", json_data.getString("PERSONAL_MOBILE"));

                        try {
                            map.put("EMail", json_data.getString("EMail"));
                        } catch (Exception e) {
                            map.put("EMail", "-");
                        }
                        try {
                            map.put("LINEID", json_data.getString("LINEID"));
                        } catch (Exception e) {
                            map.put("LINEID", "-");
                        }

                        try {
                            map.put("GMAIL", json_data.getString("GMAIL"));
                        } catch (Exception e) {
                            map.put("GMAIL", "-");
                        }

                        try {
                            map.put("Department", json_data.getString("Department"));
                        } catch (Exception e) {
                            map.put("Department", "-");
                        }

                        try {
                            map.put("WORKPLACE", json_data.getString("WORKPLACE"));
                        } catch (Exception e) {
                            map.put("WORKPLACE", "-");
                        }

                        // The adapter is attached again after every record, so the list shows each
                        // row as soon as it is parsed; after the last record the adapter covers
                        // the whole list.
                        MyArrList.add(map);
                        ListView listView1 = (ListView) findViewById(R.id.listView1);
                        listView1.setAdapter(new ImageAdapter(AaContact.this));


                        //Register the ListView  for Context menu
                        registerForContextMenu(listView1);
                        AlertDialog.Builder builder = new AlertDialog.Builder(AaContact.this);

                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // The click listener reads MyArrList at click time, so it always uses
                            // the latest search results, not the list as it was when the listener
                            // was set.
                            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    byte[] decodedString = Base64.decode(MyArrList.get(position).get("PersonImageSS"), Base64.DEFAULT);
                                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                                    if (MyArrList.get(position).get("PersonImageSS") == null) {
                                        session.Contact_Photo = null;
                                    } else {
                                        session.Contact_Photo = decodedByte;
                                    }

                                    // Copies the tapped row into static session fields, which is
                                    // how the values reach AaContactInfo; the Intent itself
                                    // carries no extras.
                                    session.Contact_Name = MyArrList.get(position).get("FNameT") + " " + MyArrList.get(position).get("LNameT");
                                    session.Contact_Positon = MyArrList.get(position).get("Position");
                                    session.Contact_Department = MyArrList.get(position).get("Department");
                                    session.Contact_Company = MyArrList.get(position).get("Company_Code");
                                    session.Contact_Phone = MyArrList.get(position).get("Phone");
                                    session.Contact_Email = MyArrList.get(position).get("EMail");
                                    session.Contact_Id = MyArrList.get(position).get("EmpId");
                                    session.Contact_LineId = MyArrList.get(position).get("LINEID");
                                    session.Contact_Gmail = MyArrList.get(position).get("GMAIL");
                                    session.Contact_PersonalPhone = MyArrList.get(position).get("PERSONAL_MOBILE");
                                    session.Contact_WORKPLACE = MyArrList.get(position).get("WORKPLACE");
                                    session.Contact_Company_Code = MyArrList.get(position).get("Company_Code");
                                    // Logs the email and company code of the selected contact
                                    // under the tag "CompCode:".
                                    Log.d("CompCode:", session.Contact_Email + ":" + session.Contact_Company_Code);
                                    Intent i = new Intent(AaContact.this, AaContactInfo.class);
                                    startActivity(i);
                                }
                            });

                    }
                } catch (JSONException e) {

                    // A parse error or a missing required field shows the exception message in a
                    // toast; the progress dialog was already dismissed at the top of onReceive.
                    Toast.makeText(AaContact.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Touches that no child view consumes hide the soft keyboard from whichever view has focus,
     * and returning true marks the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        return true;
    }
}
