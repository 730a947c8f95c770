/*
 * Lets an employee review and edit an HR profile on Android: contact fields, level, position and
 * photo. Each server call starts a service with a URL and a result code, and each reply returns as
 * a local broadcast that MyReceiver routes by its "return" extra. Opening the screen requests the
 * profile and the photo. Saving sends the text fields first, and a changed photo is posted as
 * Base64 only after that reply arrives. The flags updateTextDone, updatePhotoDone and
 * isPhotoChange decide when the wait dialog closes and the completion alert appears, while LevelId
 * and PositionId are seeded by the profile reply, can be changed in the list dialog, and feed the
 * save URL.
 */
package aa2.network2.hrmsmobileapp2;

import activity.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch handles every button on the screen, and one onItemClick handles the list
 * dialog that is shared by the level and position choices.
 */
public class EditProfile extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Employee id taken from the EMPID extra. It goes unencoded into the profile, image,
     * position-list, save and image-upload requests.
     */
    String SessionEmpId;
    EditText editProfileDisplayName, editProfileCompanyPhone, editProfilePersonalPhone, editProfileGmail, editProfileLine, editProfileWorkplace;
    LinearLayout layoutStep1, layoutStep2;
    Button cancelBut;
    Button buttonStep1, buttonStep2;
    CheckBox FavoriteYes;
    ImageView personImage;
    /**
     * currentPersonImage is the last accepted photo, either loaded from the server or confirmed by
     * a successful upload, and the discard button restores it. bufferPersonImage holds a newly
     * taken or picked photo until the upload reply says OK; only then does it replace
     * currentPersonImage.
     */
    Bitmap currentPersonImage, bufferPersonImage;
    ImageButton editPhotoCancel;
    ProgressBar progressBarLoadingImage;
    TextView labelEditProfileCompanyPhone, labelEditProfileLastUpdateAlert;
    /**
     * Only isPhotoChange has an initializer, but as fields all three start false. The wait dialog
     * closes and the completion alert appears only when updateTextDone and updatePhotoDone are
     * both true.
     */
    boolean updatePhotoDone, updateTextDone, isPhotoChange = false;
    /**
     * The same field holds the level dialog and the position dialog; changeMode tells onItemClick
     * which one is open.
     */
    Dialog dialogChangeLevel;
    ProgressDialog processDialog;
    /**
     * CompanyPhone from the last profile load, read before any pending EditPhoneNumber replaces
     * the field text. After a save it is compared with the field to choose the field background.
     */
    String currentCompanyPhone;
    /**
     * Holds "login" or "menu" and decides where discard and a completed save navigate.
     */
    String SessionCallerFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Runs after setContentView so the view tree exists. It walks the tree from the root
        // layout, so a touch anywhere outside a text box hides the keyboard.
        setupUI(findViewById(R.id.editProfileParentLayout));
        labelEditProfileCompanyPhone = (TextView) findViewById(R.id.labelEditProfileCompanyPhone);
        labelEditProfileLastUpdateAlert = (TextView) findViewById(R.id.textViewProfileUpdateAlert);
        // Mark the company phone label as required
        Spannable spanTxt = new SpannableString("Company Phone*");
        // For "Company Phone*" (length 14), red covers index 13 to 14, which is just the asterisk.
        // The underline covers 0 to 13, which is the label without the asterisk.
        spanTxt.setSpan(new ForegroundColorSpan(Color.RED), spanTxt.length() - 1, spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new UnderlineSpan(), 0, spanTxt.length() - 1, 0);
        labelEditProfileCompanyPhone.setText(spanTxt);
        findViewById(R.id.buttonEditProfileSave).setOnClickListener(this);
        findViewById(R.id.buttonEditProfileDiscard).setOnClickListener(this);
        findViewById(R.id.imageButtonEditProfileChangePhoto).setOnClickListener(this);
        findViewById(R.id.imageButtonEditProfileSelectPhoto).setOnClickListener(this);
        findViewById(R.id.buttonGotoStep2).setOnClickListener(this);
        findViewById(R.id.buttonGotoStep1).setOnClickListener(this);
        findViewById(R.id.buttonEditProfileChangeLevel).setOnClickListener(this);
        findViewById(R.id.buttonEditProfileChangePosition).setOnClickListener(this);
        editPhotoCancel = (ImageButton) findViewById(R.id.imageButtonEditPhotoCancel);
        editPhotoCancel.setOnClickListener(this);
        findViewById(R.id.buttonClose).setOnClickListener(this);
        buttonStep1 = (Button) findViewById(R.id.buttonStep1);
        buttonStep2 = (Button) findViewById(R.id.buttonStep2);
        buttonStep1.setOnClickListener(this);
        buttonStep2.setOnClickListener(this);

        editProfileDisplayName = (EditText) findViewById(R.id.editProfileDisplayName);
        editProfileCompanyPhone = (EditText) findViewById(R.id.editProfileCompanyPhone);
        editProfilePersonalPhone = (EditText) findViewById(R.id.editProfilePersonalPhone);
        editProfileGmail = (EditText) findViewById(R.id.editProfileGmail);
        editProfileLine = (EditText) findViewById(R.id.editProfileLine);
        editProfileWorkplace = (EditText) findViewById(R.id.editProfileWorkplace);

        progressBarLoadingImage = (ProgressBar) findViewById(R.id.progressBarLoadingImage);
        personImage = (ImageView) findViewById(R.id.imageViewMyProfile);

        layoutStep1 = (LinearLayout) findViewById(R.id.layoutStep1);
        layoutStep2 = (LinearLayout) findViewById(R.id.layoutStep2);

        // Receiver intent from activity
        Intent intent = getIntent();
        // callerFrom must not be null here. Any value other than "login" takes the menu path and
        // labels the button Close.
        SessionEmpId = intent.getStringExtra("EMPID");
        String callerFrom = intent.getStringExtra("CALLERFROM");

        // Button SESSION
        cancelBut = (Button) findViewById(R.id.buttonEditProfileDiscard);

        // From login the button reads "Later", because discard then continues the login flow
        // (Event1 or the main screen) instead of only closing.
        if (callerFrom.equals("login")) {
            cancelBut.setText("Later");
            SessionCallerFrom = "login";
        } else {
            cancelBut.setText("Close");
            SessionCallerFrom = "menu";
        }

        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }

        // Init web service receiver
        myReceiverObj = new MyReceiver();
        // The reply carries the code "GetEmployeeData". Its handler fills the form, closes the
        // wait dialog, and seeds PositionId and LevelId.
        String url = getResources().getString(R.string.hostWSName) + "/ws/api/HRMSData/GetEmployeeDataForEdit/?empid=" + SessionEmpId + "&AgentId=" + getResources().getString(R.string.agentid) + "&agentcode=" + getResources().getString(R.string.agentcode);
        Intent serviceIntent = new Intent(this, WebServiceMobileDev.class);
        serviceIntent.putExtra("url", url);
        serviceIntent.putExtra("code", "GetEmployeeData");
        startService(serviceIntent);

        // Call Web Service for profile image
        String urlImage = getResources().getString(R.string.hostWSName) + "/ws/api/HRMSData/GetEmployeeImage/?EmpId=" + SessionEmpId + "&ImageSize=MB&IndexRef=0&Agentid=" + getResources().getString(R.string.agentid) + "&Agentcode=" + getResources().getString(R.string.agentcode);
        // The reply code is "GetEmployeeImage". Its handler hides the image progress bar and sets
        // the photo; this request leaves the wait dialog alone.
        MyUtilities.StartWebService(EditProfile.this, urlImage, "GetEmployeeImage");

        // Show Wait Dialog
        processDialog = ProgressDialog.show(this, "Please wait ...", "Loading your profile ...");
    }

    /**
     * Recursively attaches a keyboard-hiding touch listener to every view under the given one
     * except EditText. Text boxes can therefore take focus normally, and touches elsewhere close
     * the keyboard.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Layout containers are not EditText, so they get the listener too, just like leaf
            // views.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    MyUtilities.hideSoftKeyboard(EditProfile.this);
                    // Returning false leaves the touch unconsumed. Buttons and lists still receive
                    // their normal clicks after the keyboard is hidden.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Visits children depth-first, so nested layouts at any depth are covered.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String urlPostProfile;

        switch (v.getId()) {
            case R.id.buttonEditProfileSave:
                // Prepare save data
                urlPostProfile = "";
                // The save is a GET request whose query carries the company phone, personal phone,
                // gmail and line fields, plus PositionId, LevelId and the agent credentials. The
                // display name and workplace fields are not part of this URL.
                urlPostProfile += getResources().getString(R.string.hostWSName) + "/ws/api/HRMSData/UpdateEmployeeData2";
                urlPostProfile += "/?empid=" + SessionEmpId;
                // Uri.encode keeps spaces and symbols intact in the query, so "081 234" becomes
                // "081%20234". PositionId and LevelId are appended without encoding.
                urlPostProfile += "&companyphone=" + Uri.encode(editProfileCompanyPhone.getText().toString());
                urlPostProfile += "&personalphone=" + Uri.encode(editProfilePersonalPhone.getText().toString());
                urlPostProfile += "&gmail=" + Uri.encode(editProfileGmail.getText().toString());
                urlPostProfile += "&line=" + Uri.encode(editProfileLine.getText().toString());
                urlPostProfile += "&position=" + PositionId;
                urlPostProfile += "&level=" + LevelId;
                urlPostProfile += "&agentid=" + getResources().getString(R.string.agentid) + "&agentcode=" + getResources().getString(R.string.agentcode);

                // Update
                Intent intent = new Intent(EditProfile.this, WebServiceMobileDev.class);
                intent.putExtra("url", urlPostProfile);
                intent.putExtra("code", "UpdateEmployeeProfile");
                EditProfile.this.startService(intent);
                Log.d("CallWS", "Update Text");
                // Reset before the reply so that a true value left from an earlier save cannot
                // close the new wait dialog early.
                updateTextDone = false;
                // Show Wait Dialog
                processDialog = ProgressDialog.show(EditProfile.this, "Please wait ...", "Updating your profile ...");
                break;

            case R.id.buttonEditProfileDiscard:
                // Cleared before any branch, so every discard path, including the Event1 path,
                // leaves IsDataUpdate false.
                session.IsDataUpdate = false;
                if (SessionCallerFrom.equals("login")) {
                    // The StartTime and EndTime resources must be in yyyy-MM-dd form. If either
                    // fails to parse, the catch below only prints the stack trace and the screen
                    // stays open.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date dateStart = dateFormat.parse(getResources().getString(R.string.StartTime));
                        Date dateEnd = dateFormat.parse(getResources().getString(R.string.EndTime));
                        // Formatting today and parsing it back drops the time of day. Dates are
                        // then compared day to day, with StartTime and EndTime read as midnight.
                        Date CurrentDate = dateFormat.parse(dateFormat.format(new Date()));
                        // Days from StartTime up to and including EndTime lead to Event1.
                        if (!CurrentDate.before(dateStart)) {
                            if (CurrentDate.after(dateEnd)) {
                                session.IsDataUpdate = false;
                                Intent emailbut = new Intent(EditProfile.this, MainActivity.class);
                                emailbut.putExtra("position", "0");
                                startActivity(emailbut);
                            } else {
                                Intent eventIntent = new Intent(EditProfile.this, Event1.class);
                                startActivity(eventIntent);
                            }
                        } else {
                            session.IsDataUpdate = false;
                            Intent emailbut = new Intent(EditProfile.this, MainActivity.class);
                            emailbut.putExtra("position", "0");
                            startActivity(emailbut);
                        }

                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    session.IsDataUpdate = false;
                    Intent emailbut = new Intent(EditProfile.this, MainActivity.class);
                    emailbut.putExtra("position", "0");
                    startActivity(emailbut);
                }

                break;
            case R.id.buttonClose:
                // Close always returns to the main screen on tab position "0", whichever screen
                // opened this one.
                session.IsDataUpdate = false;
                Intent closeIntent = new Intent(EditProfile.this, MainActivity.class);
                closeIntent.putExtra("position", "0");
                startActivity(closeIntent);
                break;
            case R.id.imageButtonEditProfileChangePhoto:
                // Request code 1234. CameraJob answers with RESULT_FRONT or RESULT_BACK and puts
                // the photo bytes in the returnPhoto extra.
                Intent cameraIntent = new Intent(EditProfile.this, CameraJob.class);
                startActivityForResult(cameraIntent, 1234);
                break;

            case R.id.imageButtonEditProfileSelectPhoto:
                // Request code 1344. The picked image's Uri is turned into a file path through the
                // MediaStore DATA column in onActivityResult.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 1344);
                break;

            case R.id.buttonGotoStep2:
            case R.id.buttonStep2:
                // The form has two pages. Showing step 2 hides step 1 and swaps the indicator
                // drawables, and both the "go to" buttons and the numbered step buttons share
                // these cases.
                layoutStep1.setVisibility(View.GONE);
                layoutStep2.setVisibility(View.VISIBLE);
                //----- Set button image
                buttonStep1.setBackgroundResource(R.drawable.circle_button_inactive);
                buttonStep2.setBackgroundResource(R.drawable.circle_button_active);
                break;
            case R.id.buttonGotoStep1:
            case R.id.buttonStep1:
                layoutStep1.setVisibility(View.VISIBLE);
                layoutStep2.setVisibility(View.GONE);
                //----- Set button image
                buttonStep1.setBackgroundResource(R.drawable.circle_button_active);
                buttonStep2.setBackgroundResource(R.drawable.circle_button_inactive);
                break;
            case R.id.imageButtonEditPhotoCancel:
                editPhotoCancel.setVisibility(View.INVISIBLE);
                // Clearing isPhotoChange makes the next save skip the image upload. Dropping
                // bufferPersonImage discards the unsaved photo, and any exception while restoring
                // it is shown as a toast.
                isPhotoChange = false;
                // Restore photo
                try {
                    personImage.setImageDrawable(new RoundImage(currentPersonImage));
                    bufferPersonImage = null;
                } catch (Exception e) {
                    Toast.makeText(EditProfile.this, "Error : Discard image failed " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.buttonEditProfileChangeLevel:
                // Set before the dialog opens so that onItemClick writes the choice to LevelId.
                changeMode = "level";
                dialogChangeLevel = new Dialog(this);
                dialogChangeLevel.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogChangeLevel.setContentView(R.layout.dialog_edit_profile_change_level);
                ((TextView) dialogChangeLevel.findViewById(R.id.textViewDialogHeader)).setText("Change Employee Level");
                // This local cancelBut hides the field of the same name (the discard button); it
                // only closes the dialog.
                Button cancelBut = (Button) dialogChangeLevel.findViewById(R.id.buttonDialogCancel);
                cancelBut.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogChangeLevel.dismiss();
                    }
                });
                dialogChangeLevel.show();

                // The level list is fixed in code. Its ids "1" to "5" are what LevelId receives
                // and what the save sends, so choosing Manager sets LevelId to "4".
                listItems = new ListItem[5];
                listItems[0] = new ListItem("Top Management", "1");
                listItems[1] = new ListItem("SR/Advisor", "2");
                listItems[2] = new ListItem("CEO/Director", "3");
                listItems[3] = new ListItem("Manager", "4");
                listItems[4] = new ListItem("Officer", "5");
                listViewAdapter = new ItemListCustomAdapter(EditProfile.this, R.layout.dialog_listview_item, listItems);

                ListView listview = (ListView) dialogChangeLevel.findViewById(R.id.listViewDialogItems);
                listview.setOnItemClickListener(this);
                listview.setAdapter(listViewAdapter);

                break;
            case R.id.buttonEditProfileChangePosition:
                // Get Position List
                String urlGetPositionList = "";
                // Unlike levels, positions come from the server. The dialog is built in the
                // receiver when the "GetPositionList" reply arrives.
                urlGetPositionList += getResources().getString(R.string.hostWSName) + "/ws/api/HRMSData/GetPositionNameByEmpId/?EmpId=" + SessionEmpId;
                urlGetPositionList += "&AgentId=" + getResources().getString(R.string.agentid) + "&AgentCode=" + getResources().getString(R.string.agentcode);
                MyUtilities.StartWebService(EditProfile.this, urlGetPositionList, "GetPositionList");

                processDialog = ProgressDialog.show(this, "Please wait ...", "Loading list of position ...");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1234 is the camera and 1344 the gallery. Any other code, and any result
        // code not handled below, leaves the screen unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        // Camera activity result
        if (requestCode == 1234) {
            // The front and back results both rotate by 90 degrees and differ only in the last argument
            // passed to ResizeAndRotateBitmap. A missing returnPhoto extra leaves the current
            // picture untouched.
            if (resultCode == CameraJob.RESULT_FRONT) {
                try {
                    // The bytes are decoded, cropped square, then scaled to 400x400 and rotated by
                    // 90 degrees before display.
                    byte[] bis = data.getByteArrayExtra("returnPhoto");
                    if (bis != null) {
                        bufferPersonImage = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                        // Display as square image
                        bufferPersonImage = MyUtilities.squareImage(bufferPersonImage);
                        bufferPersonImage = MyUtilities.ResizeAndRotateBitmap(bufferPersonImage, 400, 400, 90, true);

                        RoundImage mDrawable = new RoundImage(bufferPersonImage);
                        personImage.setImageDrawable(mDrawable);
                        // Enable discard button
                        editPhotoCancel.setVisibility(View.VISIBLE);
                        // With isPhotoChange set, the next save posts bufferPersonImage once the
                        // text-save reply arrives.
                        isPhotoChange = true;
                        // *** Debug
                        Log.d("ImageCheck", "" + bufferPersonImage.getByteCount() + ":" + bufferPersonImage.getWidth());
                    }
                } catch (Exception e) {
                    Toast.makeText(EditProfile.this, "Image Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            else if (resultCode == CameraJob.RESULT_BACK) {
                try {
                    byte[] bis = data.getByteArrayExtra("returnPhoto");
                    if (bis != null) {
                        bufferPersonImage = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                        // Display as square image
                        bufferPersonImage = MyUtilities.squareImage(bufferPersonImage);
                        bufferPersonImage = MyUtilities.ResizeAndRotateBitmap(bufferPersonImage, 400, 400, 90, false);

                        RoundImage mDrawable = new RoundImage(bufferPersonImage);
                        personImage.setImageDrawable(mDrawable);
                        // Enable discard button
                        editPhotoCancel.setVisibility(View.VISIBLE);
                        isPhotoChange = true;
                        // *** Debug
                        Log.d("ImageCheck", "" + bufferPersonImage.getByteCount() + ":" + bufferPersonImage.getWidth());
                    }
                } catch (Exception e) {
                    Toast.makeText(EditProfile.this, "Image Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        // Get image file from gallery
        else if (requestCode == 1344) {
            if (resultCode == RESULT_OK) {
                // Content Uri of the image the user picked.
                Uri selectedImageUri = data.getData();

                try {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // The file path is read from the MediaStore DATA column and then decoded from
                    // disk. If the query, path or decode fails, the error is shown and the previous
                    // picture, and any photo change still to be saved, remain.
                    Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                    String imgDecodableString;
                    try {
                        // Only the first row of the query is read, which holds the file path of
                        // the picked image.
                        cursor.moveToFirst();
                        imgDecodableString = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    } finally {
                        cursor.close();
                    }
                    Bitmap pickedImage = BitmapFactory.decodeFile(imgDecodableString);
                    // Display as square image
                    pickedImage = MyUtilities.squareImage(pickedImage);
                    // Resize and rotate
                    bufferPersonImage = MyUtilities.ResizeAndRotateBitmap(pickedImage, 400, 400, 0, false);

                    RoundImage mDrawable = new RoundImage(bufferPersonImage);
                    personImage.setImageDrawable(mDrawable);
                    // Enable discard button
                    editPhotoCancel.setVisibility(View.VISIBLE);
                    isPhotoChange = true;
                    // *** Debug
                    Log.d("ImageCheck", "" + bufferPersonImage.getByteCount() + ":" + bufferPersonImage.getWidth());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EditProfile.this, "Image Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    //----- List Box --------------------------------------------------------
    public class ListItem {
        /**
         * itemId is the value sent to the server (a level id or a PositionID). itemString is the
         * label shown in the list. The constructor takes the label first and the id second.
         */
        public String itemId;
        public String itemString;

        public ListItem(String itemString, String itemId) {
            this.itemId = itemId;
            this.itemString = itemString;
        }
    }

    /**
     * The holder is stored in the row's tag so that recycled rows skip findViewById. The adapter
     * never sets itemId.
     */
    static class ViewHolderItem {
        TextView itemString;
        String itemId;
    }

    private class ItemListCustomAdapter extends ArrayAdapter<ListItem> {
        Context mContext;
        int layoutResourceId;
        /**
         * The same array that was passed to super; getView indexes it directly by position.
         */
        ListItem data[] = null;

        public ItemListCustomAdapter(Context mContext, int layoutResourceId, ListItem[] data) {
            super(mContext, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.mContext = mContext;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null convertView is a recycled row whose holder is already in its tag.
            View row = convertView;
            ViewHolderItem holder = null;

            if (row == null) {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolderItem();
                holder.itemString = (TextView) row.findViewById(R.id.textViewItemString);
                row.setTag(holder);
            } else {
                holder = (ViewHolderItem) row.getTag();
            }

            // A null entry is only logged, and the row keeps whatever text it last showed.
            ListItem item = data[position];
            if (item != null) {
                holder.itemString.setText(item.itemString);
            } else
                Log.d("Cuscom Adapter", "List Item is null");
            return row;
        }
    }

    // Item List
    ListItem listItems[];
    ItemListCustomAdapter listViewAdapter;
    /**
     * Holds "level" or "position", set just before the matching dialog is built.
     */
    String changeMode = "";
    /**
     * Both start empty, are filled from the profile reply, can be overwritten by a dialog choice,
     * and are sent as they are by the save request.
     */
    String LevelId = "";
    String PositionId = "";

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the ListItem for the tapped row from the dialog's adapter.
        ListItem item = (ListItem) parent.getItemAtPosition(position);
        // A click takes effect only while the dialog is showing.
        if (dialogChangeLevel != null) {
            if (dialogChangeLevel.isShowing()) {
                // changeMode is only assigned string literals in this class, and the comparisons
                // here use the same literals. Level mode stores the id in LevelId and shows the
                // label, recolored, in the level text.
                if (changeMode == "level") {
                    LevelId = item.itemId;
                    ((TextView) findViewById(R.id.editProfileEmployeeLevel)).setText(item.itemString);
                    ((TextView) findViewById(R.id.editProfileEmployeeLevel)).setTextColor(Color.parseColor("#083778"));
                    // hide leaves the Dialog object in the field. A new Dialog is built the next
                    // time the level or position button is used.
                    dialogChangeLevel.hide();
                } else if (changeMode == "position") {
                    PositionId = item.itemId;
                    ((TextView) findViewById(R.id.editProfileMainPosition)).setText(item.itemString);
                    ((TextView) findViewById(R.id.editProfileMainPosition)).setTextColor(Color.parseColor("#083778"));
                    dialogChangeLevel.hide();
                }
            }
        }
    }

    //----- List Box --------------------------------------------------------

    //----- Web Service Initial -------------------------------------------------
    @Override
    protected void onResume() {
        // Registered here and unregistered in onPause, so replies are handled only while the
        // activity is in the foreground.
        IntentFilter intent = new IntentFilter("DoubleAContactWebService");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intent);

        // ------------- Insert User & Employee Activity Logs
        String defaultAgentId = getResources().getString(R.string.agentid);
        String defaultAgentCode = getResources().getString(R.string.agentcode);

        String hostWSNameIP = getResources().getString(R.string.hostWSName);
        String wsGetPatternUrl = "/ws/api/HRMSMobile/AppActivityLog/";

        String urlUpdateLocation = hostWSNameIP + wsGetPatternUrl;

        // Logs a visit to this page using session.EmpId and session.UserAccount rather than
        // SessionEmpId. MyReceiver has no branch for its "IpsLog" reply.
        urlUpdateLocation += "?PageName=EditProfile";
        urlUpdateLocation += "&EmpId=" + session.EmpId;
        urlUpdateLocation += "&Account=" + session.UserAccount;
        urlUpdateLocation += "&agentid=" + defaultAgentId;
        urlUpdateLocation += "&agentcode=" + defaultAgentCode;

        MyUtilities.StartWebService(this, urlUpdateLocation, "IpsLog");
        // ------------------------------------------------------------------------------

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Matches the registration in onResume, so each register is paired with one unregister.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onPause();
    }

    // Web Service Receiver
    MyReceiver myReceiverObj;
    /**
     * Handles every web service reply for this screen. The "return" extra picks the branch and
     * "data" carries the response body, as a JSON array, JSON object or plain string depending on
     * the request.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent1) {
            // msgReturn must not be null, since every branch starts by calling equals on it.
            String msgReturn = intent1.getStringExtra("return");
            String strJSONData = intent1.getStringExtra("data");

            // Profile load: dismiss the wait dialog, then fill the read-only labels and the
            // editable fields from the first JSON object.
            if (msgReturn.equals("GetEmployeeData")) {
                processDialog.dismiss();
                try {
                    JSONArray mJsonArray = new JSONArray(strJSONData);
                    // The array must be non-empty and its first object's Result must be "OK";
                    // otherwise a toast is shown. A missing key throws JSONException, which shows
                    // a toast and leaves any fields already filled.
                    if (mJsonArray.length() > 0 && mJsonArray.getJSONObject(0).getString("Result").equals("OK")) {
                        // Get profile info from JSON
                        JSONObject jsonShow = mJsonArray.getJSONObject(0);
                        //----- Display data from JSON
                        // Name
                        TextView displayItem = (TextView) findViewById(R.id.editProfileEmployeeName);
                        displayItem.setText(jsonShow.getString("EmployeeName"));
                        // Org/Div
                        displayItem = (TextView) findViewById(R.id.editProfileCompanyName);
                        displayItem.setText(jsonShow.getString("CompanyName"));
                        displayItem = (TextView) findViewById(R.id.editProfileDepartmentName);
                        displayItem.setText(jsonShow.getString("Department"));
                        // Position and Level
                        displayItem = (TextView) findViewById(R.id.editProfileMainPosition);
                        displayItem.setText(jsonShow.getString("PositionName"));
                        displayItem = (TextView) findViewById(R.id.editProfileEmployeeLevel);
                        displayItem.setText(jsonShow.getString("LevelName"));

                        // Display name
                        editProfileDisplayName.setText(jsonShow.getString("DisplayName"));
                        // Phone
                        editProfileCompanyPhone.setText(jsonShow.getString("CompanyPhone"));
                        // Saved before the EditPhoneNumber check below, so it always holds the
                        // confirmed phone rather than a pending one.
                        currentCompanyPhone = jsonShow.getString("CompanyPhone");
                        editProfilePersonalPhone.setText(jsonShow.getString("PersonalPhone"));
                        // Gmail/Line
                        editProfileGmail.setText(jsonShow.getString("Gmail"));
                        editProfileLine.setText(jsonShow.getString("LineId"));
                        // Workplace
                        editProfileWorkplace.setText(jsonShow.getString("WorkPlace"));
                        //----- Set position and level id for change
                        PositionId = jsonShow.getString("PositionId");
                        LevelId = jsonShow.getString("LevelId");
                        // A pending phone change is shown highlighted
                        if (!jsonShow.getString("EditPhoneNumber").equals("")) {
                            editProfileCompanyPhone.setText(jsonShow.getString("EditPhoneNumber"));
                            editProfileCompanyPhone.setBackgroundResource(R.drawable.yellow_rounded_corner);
                        }
                        // An empty LastUpdate shows a confirm prompt. Otherwise the value must
                        // parse as yyyy-MM-dd HH:mm:ss.
                        String lastUpdate = jsonShow.getString("LastUpdate");
                        if (lastUpdate.equals("")) {
                            labelEditProfileLastUpdateAlert.setText("Please confirm your profile data");
                        } else {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date lastUpdateDate = format.parse(lastUpdate);
                                Date today = new Date();
                                // Milliseconds between now and the last update.
                                long diff = today.getTime() - lastUpdateDate.getTime();
                                // Despite the name, this is seconds. Three days, for example,
                                // gives 259200.
                                long dayDiff = (diff / 1000);

                                // Thresholds are compared in seconds, and 30*24*60*60 = 2592000
                                // fits in an int. Tracing 259200 (three days): it is not above
                                // 518400 (six days) but is above 172800 (two days), so the label
                                // reads "a few days".
                                if (dayDiff > 30 * 24 * 60 * 60) {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd, MMMM yyyy");
                                    labelEditProfileLastUpdateAlert.setText("Last update : " + dateFormat.format(lastUpdateDate) + "\nPlease confirm your profile data");
                                } else if (dayDiff > 10 * 24 * 60 * 60) {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd, MMMM yyyy");
                                    labelEditProfileLastUpdateAlert.setText("Last update : " + dateFormat.format(lastUpdateDate));
                                } else if (dayDiff > 6 * 24 * 60 * 60) {
                                    labelEditProfileLastUpdateAlert.setText("Last update : a week");
                                } else if (dayDiff > 2 * 24 * 60 * 60) {
                                    labelEditProfileLastUpdateAlert.setText("Last update : a few days");
                                } else if (dayDiff > 22 * 60 * 60) {
                                    labelEditProfileLastUpdateAlert.setText("Last update : a day");
                                } else if (dayDiff > 2 * 60 * 60) {
                                    labelEditProfileLastUpdateAlert.setText("Last update : a few hours");
                                } else if (dayDiff > 50 * 60) {
                                    labelEditProfileLastUpdateAlert.setText("Last update : an hour");
                                } else if (dayDiff > 2 * 60) {
                                    labelEditProfileLastUpdateAlert.setText("Last update : a few minutes");
                                } else if (dayDiff > 45) {
                                    labelEditProfileLastUpdateAlert.setText("Last update : a minute");
                                } else {
                                    labelEditProfileLastUpdateAlert.setText("Last update : a few seconds");
                                }

                                if (dayDiff <= 10 * 24 * 60 * 60) {
                                    SessionCallerFrom.equals("login");
                                }

                            } catch (ParseException e1) {
                                // A LastUpdate that is not in the expected format shows "unknown"
                                // rather than an error.
                                labelEditProfileLastUpdateAlert.setText("Last update : unknown");
                            }
                        }
                    } else
                        Toast.makeText(EditProfile.this, "Profile data error", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Toast.makeText(EditProfile.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            // Update profile
            else if (msgReturn.equals("UpdateEmployeeProfile")) {
                // The text save has replied. Whether a photo upload is still needed is decided
                // next.
                updateTextDone = true;
                //----- Check for update image
                if (isPhotoChange) {
                    // The buffered 400x400 photo is encoded to Base64, and the full string is
                    // written to the log.
                    String resizedReturnValue = MyUtilities.EncodeBitmapToBase64(bufferPersonImage);
                    Log.d("IMG64", resizedReturnValue);

                    // Update photo
                    String URLImageUser = getResources().getString(R.string.hostWSName) + "/ws/api/HRMSFunction/EmployeeUpdatePersonalImage/?AgentId=" + getResources().getString(R.string.agentid) + "&AgentCode=" + getResources().getString(R.string.agentcode);
                    // The image goes as a POST through WSPostMethod with the EmpId and ImageData
                    // pairs in parameterBody. Its reply returns under
                    // "UpdateEmployeePersonalImage".
                    Intent intent = new Intent(EditProfile.this, WSPostMethod.class);
                    intent.putExtra("url", URLImageUser);
                    intent.putExtra("code", "UpdateEmployeePersonalImage");
                    ArrayList<parameterForHttpPost> pairs = new ArrayList<parameterForHttpPost>();
                    String saveID = SessionEmpId;
                    pairs.add(new parameterForHttpPost("EmpId", saveID));
                    pairs.add(new parameterForHttpPost("ImageData", resizedReturnValue));

                    intent.putParcelableArrayListExtra("parameterBody", pairs);

                    startService(intent);
                    Log.d("CallWS", "### Update Image ###");
                    // Left false so the wait dialog stays open until the image reply arrives.
                    updatePhotoDone = false;
                } else {
                    Log.d("Update Profile Finish", "### No Photo Update ###");
                    // With no photo to send, both flags are now true, so the dialog closes and the
                    // alert below appears.
                    updatePhotoDone = true;
                }
                //----- Update processdialog
                if (processDialog != null && processDialog.isShowing()) {
                    if (updateTextDone && updatePhotoDone) {
                        processDialog.dismiss();
                        Log.d("Update Profile Finish", "### processDialog.dismiss() ###");
                    }
                }
                //----- Check company phone change
                if (editProfileCompanyPhone.getText().toString().equals(currentCompanyPhone)) {
                    editProfileCompanyPhone.setBackgroundResource(R.drawable.white_rounded_corner2);
                } else {
                    editProfileCompanyPhone.setBackgroundResource(R.drawable.yellow_rounded_corner);
                }
                // Shown only when no upload is outstanding. When a photo is being sent, the image
                // branch shows its own alert instead.
                if (updateTextDone && updatePhotoDone) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(EditProfile.this);
                    alert.setMessage("Update profile complete !");
                    alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // From login, the same date window as discard decides between Event1
                            // and the main screen. Any other caller goes straight to the main
                            // screen.
                            if (SessionCallerFrom.equals("login")) {
                                Toast.makeText(EditProfile.this, "update data ok", Toast.LENGTH_SHORT).show();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    Date dateStart = dateFormat.parse(getResources().getString(R.string.StartTime));
                                    Date dateEnd = dateFormat.parse(getResources().getString(R.string.EndTime));

                                    Date CurrentDate = dateFormat.parse(dateFormat.format(new Date()));
                                    if (!CurrentDate.before(dateStart)) {
                                        if (CurrentDate.after(dateEnd)) {
                                            session.IsDataUpdate = false;
                                            Intent emailbut = new Intent(EditProfile.this, MainActivity.class);
                                            emailbut.putExtra("position", "0");
                                            startActivity(emailbut);
                                        } else {
                                            Intent eventIntent = new Intent(EditProfile.this, Event1.class);
                                            startActivity(eventIntent);
                                        }
                                    } else {
                                        session.IsDataUpdate = false;
                                        Intent emailbut = new Intent(EditProfile.this, MainActivity.class);
                                        emailbut.putExtra("position", "0");
                                        startActivity(emailbut);
                                    }

                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                session.IsDataUpdate = false;
                                Intent emailbut = new Intent(EditProfile.this, MainActivity.class);
                                emailbut.putExtra("position", "0");
                                startActivity(emailbut);
                            }
                        }
                    });
                    alert.show();
                }
            }

            // Update Photo
            else if (msgReturn.equals("UpdateEmployeePersonalImage")) {
                Log.d("TestToday", "OK1");
                // updatePhotoDone is set whether or not the server accepted the image; the
                // completion alert below follows only an accepted upload.
                updatePhotoDone = true;
                // The dialog closes only if the text reply has already set updateTextDone. Because
                // the upload starts from that reply, it normally has.
                if (processDialog != null && processDialog.isShowing()) {
                    if (updateTextDone && updatePhotoDone) {
                        processDialog.dismiss();
                        Log.d("TestToday", "OK2");
                    }
                }
                Log.d("TestToday", "OK3");
                // Check status
                strJSONData = strJSONData.replaceAll("\"", "");
                if (strJSONData.equals("OK")) {
                    // Change to default
                    editPhotoCancel.setVisibility(View.INVISIBLE);
                    isPhotoChange = false;
                    // On success the uploaded photo becomes the accepted one, and the discard
                    // button hides because there is nothing left to undo.
                    currentPersonImage = bufferPersonImage;
                    bufferPersonImage = null;
                } else
                    Toast.makeText(EditProfile.this, strJSONData, Toast.LENGTH_LONG).show();

                // After a failed upload, isPhotoChange stays true and no alert appears. The buffer
                // is kept, so the next save posts the same photo again.
                if (updateTextDone && updatePhotoDone && !isPhotoChange) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(EditProfile.this);
                    alert.setMessage("Update profile complete !");
                    alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Both branches do the same thing: clear IsDataUpdate and go to the
                            // main screen. The event window is not checked on this path.
                            if (SessionCallerFrom.equals("login")) {
                                session.IsDataUpdate = false;
                                Intent emailbut = new Intent(EditProfile.this, MainActivity.class);
                                emailbut.putExtra("position", "0");
                                startActivity(emailbut);
                            } else {
                                session.IsDataUpdate = false;
                                Intent emailbut = new Intent(EditProfile.this, MainActivity.class);
                                emailbut.putExtra("position", "0");
                                startActivity(emailbut);
                            }
                        }
                    });
                    alert.show();
                }
            }

            // Get image
            else if (msgReturn.equals("GetEmployeeImage")) {
                // The spinner hides as soon as any image reply arrives, even one that fails to
                // parse.
                progressBarLoadingImage.setVisibility(View.GONE);
                try {
                    String strJSONData2 = intent1.getStringExtra("data");
                    JSONArray mJsonArray2 = new JSONArray(strJSONData2);
                    if (mJsonArray2.length() > 0 && mJsonArray2.getJSONObject(0).getString("Result").equals("OK")) {
                        //----- Convert to Image
                        JSONObject jsonShow2 = mJsonArray2.getJSONObject(0);
                        try {
                            // PersonImage is Base64 image data. It is decoded, cropped square, and
                            // scaled to a 190dp square converted to pixels for this device.
                            byte[] decodedString = Base64.decode(jsonShow2.getString("PersonImage"), Base64.DEFAULT);
                            // Display as square image
                            int pixel = MyUtilities.ConvertDPtoPX(EditProfile.this, 190);
                            currentPersonImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            currentPersonImage = MyUtilities.squareImage(currentPersonImage);
                            currentPersonImage = MyUtilities.ResizeAndRotateBitmap(currentPersonImage, pixel, pixel, 0, false);

                            personImage.setImageDrawable(new RoundImage(currentPersonImage));
                        } catch (Exception e) {
                            // The fallback becomes currentPersonImage, which the discard button
                            // would restore, but personImage keeps whatever the layout gave it.
                            currentPersonImage = BitmapFactory.decodeResource(getResources(), R.drawable.person_no_image);
                        }
                    } else {
                        currentPersonImage = BitmapFactory.decodeResource(getResources(), R.drawable.person_no_image);
                    }
                } catch (JSONException e) {
                    Toast.makeText(EditProfile.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (msgReturn.equals("GetPositionList")) {
                // This reply is a JSON object, not an array. ResultTable holds the status row and
                // Table0 holds the positions.
                processDialog.dismiss();
                try {
                    JSONObject mJsonArrayPosition = new JSONObject(strJSONData);
                    // If Result is not "OK", no dialog is shown; the wait dialog is already
                    // dismissed by this point.
                    if (mJsonArrayPosition.getJSONArray("ResultTable").getJSONObject(0).getString("Result").equals("OK")) {
                        JSONArray JsonArrayPosition_Table0 = mJsonArrayPosition.getJSONArray("Table0");
                        //----- Change to list dialog ------------------------------------------------
                        changeMode = "position";
                        dialogChangeLevel = new Dialog(EditProfile.this);
                        dialogChangeLevel.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogChangeLevel.setContentView(R.layout.dialog_edit_profile_change_level);
                        ((TextView) dialogChangeLevel.findViewById(R.id.textViewDialogHeader)).setText("Change Employee Position");
                        Button cancelBut = (Button) dialogChangeLevel.findViewById(R.id.buttonDialogCancel);
                        cancelBut.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialogChangeLevel.dismiss();
                            }
                        });
                        dialogChangeLevel.show();

                        // One ListItem per Table0 row, with PositionNameT as the label and
                        // PositionID as the id stored on selection. An empty Table0 shows an empty
                        // list.
                        listItems = new ListItem[JsonArrayPosition_Table0.length()];
                        for (int i = 0; i < JsonArrayPosition_Table0.length(); i++) {
                            listItems[i] = new ListItem(
                                    JsonArrayPosition_Table0.getJSONObject(i).getString("PositionNameT"),
                                    JsonArrayPosition_Table0.getJSONObject(i).getString("PositionID")
                            );
                        }
                        listViewAdapter = new ItemListCustomAdapter(EditProfile.this, R.layout.dialog_listview_item, listItems);

                        ListView listview = (ListView) dialogChangeLevel.findViewById(R.id.listViewDialogItems);
                        listview.setOnItemClickListener(EditProfile.this);
                        listview.setAdapter(listViewAdapter);
                    }
                } catch (JSONException e) {
                    Toast.makeText(EditProfile.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
