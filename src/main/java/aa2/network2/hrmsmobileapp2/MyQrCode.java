/*
 * Shows the signed-in employee's QR code and profile card, and lets the user save the whole screen
 * to the gallery. onCreate fills the card from the shared session, or, when the session name is
 * empty, asks a background web service for the profile; in both cases it also asks for the QR code
 * text. Replies come back as local broadcasts whose action equals the request code. The inner
 * receiver, registered in onResume and removed in onPause, parses the JSON, writes session fields
 * and updates the views. The QR text is drawn at the screen's shorter side with the launcher icon
 * in its centre, and a date range from string resources decides whether the event section and its
 * status button stay visible.
 */
package aa2.network2.hrmsmobileapp2;

import activity.AAWebService;
import activity.MainActivity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQrCode extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Tag used when logging the QR text received from the server.
     */
    private String LOG_TAG = "GenerateQRCode";
    ProgressDialog pd;
    CallWebService callWebServiceObj;
    private TextView textViewEmpIDQR;
    private TextView txtEmpId;
    private TextView txtEmpName;
    private TextView txtEmpDepart;
    private TextView txtEmpPosition;
    private TextView txtEmpCompany;
    private TextView txtEvent;
    /**
     * Created only on the profile-fetch path, where it closes a connect dialog that is still open
     * after 15 seconds.
     */
    CountDownTimer countDownTimer;
    /**
     * Checked by the timeout before it touches the dialog; being static, it is shared by every
     * instance of this screen.
     */
    static boolean active = true;
    /**
     * Shown only while the profile request runs; the profile reply or the timeout dismisses it.
     */
    ProgressDialog connectDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_my_qr_code);
        callWebServiceObj = new CallWebService();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("My QR CODE");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        // An empty session name means the profile has not been loaded, so it is fetched along with
        // the QR code; otherwise the card is filled straight from the session.
        if(session.EmpName.equals("")) {
            String HostWSName = getResources().getString(R.string.hostWSName);
            String strAgentId = getResources().getString(R.string.agentid);
            String strAgentCode = getResources().getString(R.string.agentcode);

            // The request URL carries the account name and the agent id and code from string
            // resources as query parameters.
            String strUrl = HostWSName + "/ws/api/HRMSMobile/GetEmployeeInfoWithImageByAccountName/";
            strUrl = strUrl + "?parameter=" + session.UserAccount;
            strUrl = strUrl + "&agentid=" + strAgentId;
            strUrl = strUrl + "&agentcode=" + strAgentCode;

            // The service gets the URL and a code; the receiver registered in onResume listens for
            // actions with these same code strings, so the code routes the reply back to the right
            // branch.
            Intent msgIntent = new Intent(MyQrCode.this, AAWebService.class);
            msgIntent.putExtra("url", strUrl);
            msgIntent.putExtra("code", "GetEmployeeInfoWithImageByAccountName");
            connectDialog = ProgressDialog.show(MyQrCode.this, "HRMS", "Connecting server....");
            startService(msgIntent);

            // A 15000 ms timer with 1000 ms ticks; onTick does nothing, so only onFinish matters.
            // If the reply already dismissed the dialog, isShowing is false and no error toast
            // appears.
            countDownTimer = new CountDownTimer(15000,1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if(active && connectDialog!=null ){
                        if (connectDialog.isShowing()) {
                            connectDialog.dismiss();
                            Toast.makeText(MyQrCode.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            countDownTimer.start();

            // The QR request uses the employee ID already held in the session, since it is sent at
            // once rather than after the profile reply.
            String strQrCodeServerUrl = HostWSName + "/ws/api/HRMSMobile/GetQrCodeFromServer/";
            strQrCodeServerUrl = strQrCodeServerUrl + "?EmpId=" + session.EmpId;
            strQrCodeServerUrl = strQrCodeServerUrl + "&agentid=" + strAgentId;
            strQrCodeServerUrl = strQrCodeServerUrl + "&agentcode=" + strAgentCode;

            Intent msgQrCodeServerIntent = new Intent(MyQrCode.this, AAWebService.class);
            msgQrCodeServerIntent.putExtra("url", strQrCodeServerUrl);
            msgQrCodeServerIntent.putExtra("code", "GetQrCodeFromServer");
            startService(msgQrCodeServerIntent);
        }
        else {
            textViewEmpIDQR = (TextView) findViewById(R.id.textViewEmpIDQR);
            textViewEmpIDQR.setText(session.EmpId);

            txtEmpId = (TextView) findViewById(R.id.textViewEmpID);
            txtEmpId.setText("ID : " + session.EmpId);

            txtEmpName = (TextView) findViewById(R.id.textViewEmpName);
            txtEmpName.setText("Name : " + session.EmpName);

            txtEmpDepart = (TextView) findViewById(R.id.textViewDepartment);
            txtEmpDepart.setText("Department : " + session.EmpDepartment);

            txtEmpPosition = (TextView) findViewById(R.id.textViewEmpPosition);
            txtEmpPosition.setText("Position : " + session.EmpPositon);

            txtEmpCompany = (TextView) findViewById(R.id.textViewCompany);
            txtEmpCompany.setText("Company : " + session.EmpCompany);

            String HostWSName = getResources().getString(R.string.hostWSName);
            String strAgentId = getResources().getString(R.string.agentid);
            String strAgentCode = getResources().getString(R.string.agentcode);

            String strQrCodeServerUrl = HostWSName + "/ws/api/HRMSMobile/GetQrCodeFromServer/";
            strQrCodeServerUrl = strQrCodeServerUrl + "?EmpId=" + session.EmpId;
            strQrCodeServerUrl = strQrCodeServerUrl + "&agentid=" + strAgentId;
            strQrCodeServerUrl = strQrCodeServerUrl + "&agentcode=" + strAgentCode;

            Intent msgQrCodeServerIntent = new Intent(MyQrCode.this, AAWebService.class);
            msgQrCodeServerIntent.putExtra("url", strQrCodeServerUrl);
            msgQrCodeServerIntent.putExtra("code", "GetQrCodeFromServer");
            startService(msgQrCodeServerIntent);
        }

        // Saves a capture of the whole window, not just the QR image, into the named folder with
        // the given name prefix.
        final Button btSaveQr = (Button) findViewById(R.id.btGetQR);
        btSaveQr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takeScreenshot2("DoubleAFunFair", "FunFair");
            }
        });

        final Button btCheckStatus = (Button) findViewById(R.id.btCheckStatus);
        btCheckStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent InfoIntent = new Intent(MyQrCode.this, FunFair.class);
                startActivity(InfoIntent);
            }
        });

        // Formatting today and parsing it back drops the time of day, so all three dates are
        // midnight values and the checks compare calendar days.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date StartTime = null;
        Date EndTime = null;
        Date CurrentDate = null;
        try {
            StartTime = formatter.parse(getResources().getString(R.string.StartTime));
            EndTime = formatter.parse(getResources().getString(R.string.EndTime2));

            String strCurrentDate = formatter.format(new Date());
            CurrentDate = formatter.parse(strCurrentDate);

            // The event section is only shown while today lies within the event period
            if(!CurrentDate.before(StartTime)){
                // after() is false on the end day itself, so the period includes both its first
                // and last day; a day before the start or after the end hides the section and the
                // status button.
                if(CurrentDate.after(EndTime)){
                     LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout012);
                    linearLayout.setVisibility(View.INVISIBLE);
                    btCheckStatus.setVisibility(View.INVISIBLE);
                } else {
                    txtEvent = (TextView) findViewById(R.id.txtEvent);
                    txtEvent.setSelected(true);
                }
            } else {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout012);
                linearLayout.setVisibility(View.INVISIBLE);
                btCheckStatus.setVisibility(View.INVISIBLE);
            }

        } catch (ParseException e) {
            // If either resource date fails to parse, visibility stays as the layout defines it.
            e.printStackTrace();
        }
    }

    /**
     * Captures the root view, writes it as a JPEG at quality 90 under the external storage folder,
     * then adds a media store entry and writes the same bitmap into it. Any exception is caught
     * and its message toasted, so a failure at either write skips the success message.
     */
    private void takeScreenshot2(String folder, String filename){
        View v1 = getWindow().getDecorView().getRootView();
        // The drawing cache is copied into a new bitmap before caching is switched off, so the
        // capture stays usable afterwards.
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        Calendar now = Calendar.getInstance();

        try{
            String path = Environment.getExternalStorageDirectory().toString();
            File fileDir = new File(path+"/"+folder);
            if ( !fileDir.exists() ){
                fileDir.mkdirs();
            }

            // The name carries the current time in milliseconds, so each save keeps its own file.
            File imageFile = new File(fileDir.getAbsolutePath()+"/" + filename + now.getTimeInMillis() + ".jpg");
            FileOutputStream fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();

            // Register the saved file with the media store so it appears in the gallery
            ContentValues image = new ContentValues();
            image.put(Images.Media.TITLE, folder);
            image.put(Images.Media.DISPLAY_NAME, filename);
            image.put(Images.Media.DESCRIPTION, "App Image");
            image.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
            image.put(Images.Media.MIME_TYPE, "image/jpeg");
            image.put(Images.Media.ORIENTATION, 0);
            File parent = imageFile.getParentFile();
            String path1 = parent.toString().toLowerCase();
            String name = parent.getName().toLowerCase();
            image.put(Images.ImageColumns.BUCKET_ID,path1.hashCode());
            image.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
            // Size is read after the first stream is closed, so it is the length of the finished
            // JPEG file.
            image.put(Images.Media.SIZE,imageFile.length());
            // BUCKET_ID is the hash of the lowercased folder path. DISPLAY_NAME is the bare name
            // without the time suffix. The media store gives the entry its own file (no app may
            // set "_data" since Android 10), and the JPEG is written again through the entry's Uri.
            ContentResolver cr = getContentResolver();
            // The Uri returned by insert is opened directly to receive the second copy of the
            // bitmap.
            OutputStream out = cr.openOutputStream(cr.insert(Images.Media.EXTERNAL_CONTENT_URI, image));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

            Toast.makeText(this, "Save Qr Code To Gallery Success. ", Toast.LENGTH_LONG).show();
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Captures the window at JPEG quality 100 into a file named with the seconds field of the
     * current time, then copies it into the gallery with insertImage. The folder is checked first;
     * if it cannot be created, an error toast is shown instead of writing.
     */
    private void takeScreenshot() {
        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            File mkDir = new File(Environment.getExternalStorageDirectory()+ File.separator + "Funfair");
            // Starts true so an already existing directory counts as created.
            boolean isDirectoryCreated = true;

            if (!mkDir.exists())
                isDirectoryCreated = mkDir.mkdir();

            if (isDirectoryCreated) {
                Calendar nowTime = Calendar.getInstance();
                String path = Environment.getExternalStorageDirectory().toString() +  "/sdcard/Funfair/Funfair"+ nowTime.getTime().getSeconds()+".jpg";
                // create bitmap screen capture
                View v1 = getWindow().getDecorView().getRootView();
                v1.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
                v1.setDrawingCacheEnabled(false);

                File imageFile = new File(path);

                FileOutputStream outputStream = new FileOutputStream(imageFile);
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();

                MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());
                Toast.makeText(this, "Save Qr Code Success To Gallery:  " , Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Image Error :Dir could not creat!!  " , Toast.LENGTH_LONG).show();
            }


        } catch (Throwable e) {
            // Catches Throwable, so errors as well as exceptions end in a toast with their
            // message.
            Toast.makeText(this, e.getMessage() , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the system to show the file in any activity that handles image types, passing it as a
     * file Uri.
     */
    private void openScreenshot(File imageFile)
    {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Shows the text of the chosen item in a toast; nothing else reacts to the selection.
        String selectedItemText = parent.getItemAtPosition(position).toString();
        Toast.makeText(parent.getContext(), "Selected: " + selectedItemText, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow starts MainActivity with position "0" as a string extra; other
        // menu items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:

                Intent intent = new Intent(MyQrCode.this, MainActivity.class);
                intent.putExtra("position","0");
                startActivity(intent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are consumed without calling the superclass, so the back key does not close
        // this screen.
        return;
    }

    // Draws the overlay centred on top of a copy of the source bitmap
    public Bitmap mergeBitmaps(Bitmap overlayBitmap, Bitmap sourceBitmap) {
        // The result has the source's size and config. Offsets use integer division, e.g. a 1080
        // px QR with a 144 px icon puts the icon at (1080 - 144) / 2 = 468 on both axes; an
        // overlay larger than the source gets negative offsets and is clipped.
        Bitmap combinedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(combinedBitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        canvas.drawBitmap(sourceBitmap, new Matrix(), null);
        canvas.drawBitmap(overlayBitmap, (width - overlayBitmap.getWidth()) / 2, (height - overlayBitmap.getHeight()) / 2, null);
        return combinedBitmap;
    }

    @Override
    protected void onResume() {
        // Each time the screen is resumed, a visit is logged under page name MyQrCode with the
        // session employee ID and account.
        String HostWSName = getResources().getString(R.string.hostWSName);
        String strAgentId = getResources().getString(R.string.agentid);
        String strAgentCode = getResources().getString(R.string.agentcode);

        String strLogUrl = HostWSName + "/ws/api/HRMSMobile/AppActivityLog/";
        strLogUrl = strLogUrl + "?PageName=MyQrCode";
        strLogUrl = strLogUrl + "&EmpId=" + session.EmpId;
        strLogUrl = strLogUrl + "&Account=" + session.UserAccount;
        strLogUrl = strLogUrl + "&agentid=" + strAgentId;
        strLogUrl = strLogUrl + "&agentcode=" + strAgentCode;

        MyUtilities.StartWebService(MyQrCode.this, strLogUrl, "IpsLog");

        // One receiver object serves both reply actions; while the screen is paused it is
        // unregistered, so replies arriving then do not reach it.
        IntentFilter filter = new IntentFilter("GetQrCodeFromServer");
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, filter);

        IntentFilter filter2 = new IntentFilter("GetEmployeeInfoWithImageByAccountName");
        LocalBroadcastManager.getInstance(this).registerReceiver(callWebServiceObj, filter2);

        super.onResume();
    }

    @Override
    protected void onPause() {
        // A single unregister removes the receiver from both filters added in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callWebServiceObj);
        super.onPause();
    }

    /**
     * Handles the two reply broadcasts; each carries a JSON array in the "data" extra, and only
     * its first object is read.
     */
    private class CallWebService extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("GetQrCodeFromServer")) {

                try {
                    Log.d("GetQrCodeFromServer", intent.getStringExtra("data"));
                    JSONArray arrayServer = new JSONArray(intent.getStringExtra("data"));
                    // An empty array makes getJSONObject(0) throw, which ends in the outer catch
                    // and an "Error1" toast.
                    JSONObject qrObject = arrayServer.getJSONObject(0);

                    String strQrCode = qrObject.getString("QRCODE");
                    // The raw QR text is stored in the session before drawing, so it is kept even
                    // if encoding fails.
                    session.QrCode = strQrCode;
                    Log.d(LOG_TAG, strQrCode);

                    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    int width = point.x;
                    int height = point.y;
                    // The square side is the shorter screen side, e.g. 1080 on a 1080x1920
                    // display, so the code fits in either orientation.
                    int smallerDimension = width < height ? width : height;
                    smallerDimension = smallerDimension * 4 / 4;

                    QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(strQrCode,
                            null,
                            "TEXT_TYPE",
                            BarcodeFormat.QR_CODE.toString(),
                            smallerDimension);

                    try {
                        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                        ImageView myImage = (ImageView) findViewById(R.id.imageView1);


                        // The launcher icon becomes the overlay centred on the QR bitmap.
                        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                        myImage.setImageBitmap(mergeBitmaps(bt, bitmap));

                    } catch (WriterException e) {
                        e.printStackTrace();
                        Toast.makeText(MyQrCode.this, "Error : " + e.getMessage() , Toast.LENGTH_LONG).show();
                    }

                }catch (Exception e){

                    // getLocalizedMessage may be null, in which case an empty string is logged
                    // instead.
                    String errLocalMsg = "";
                    if(e.getLocalizedMessage() != null){
                        errLocalMsg = e.getLocalizedMessage();
                    }

                    Log.d("ReadRdaJSONFeedTask", errLocalMsg);
                    Toast.makeText(MyQrCode.this, "Error1 : " + e.getMessage() , Toast.LENGTH_LONG).show();
                }
            }

            else if(intent.getAction().equals("GetEmployeeInfoWithImageByAccountName")){

                try {

                    // Dismissed before parsing, so the dialog closes even when the reply is
                    // malformed, and the timer later finds it not showing.
                    connectDialog.dismiss();

                    Log.d("GetEmpInfoByAccountName", intent.getStringExtra("data"));
                    JSONArray arrayEmp = new JSONArray(intent.getStringExtra("data"));
                    JSONObject jsonEmpInfo = arrayEmp.getJSONObject(0);

                    String strEmpId = jsonEmpInfo.getString("EmpId");
                    String strEmpName = jsonEmpInfo.getString("FNameT") + " " + jsonEmpInfo.getString("LNameT");
                    String strEmpPosition = jsonEmpInfo.getString("Position");
                    String strDepartment = jsonEmpInfo.getString("Department");
                    String strPersonImageBase64 = jsonEmpInfo.getString("PersonImageSS");
                    String strCompany = jsonEmpInfo.getString("Company_NameT");
                    String strEmpPhoneNumber = jsonEmpInfo.getString("Phone");


                    // With EmpName set, a later onCreate takes the session path and skips the
                    // profile request. The returned ID is shown on screen but is not written to
                    // the session.
                    session.EmpName = strEmpName;
                    session.EmpPositon = strEmpPosition;
                    session.EmpPhone = strEmpPhoneNumber;
                    session.EmpDepartment = strDepartment;
                    session.EmpCompany = strCompany;

                    // The photo arrives as Base64 text; decodeByteArray yields null when the bytes
                    // are not a decodable image.
                    byte[] decodedString = Base64.decode(strPersonImageBase64, Base64.DEFAULT);
                    session.EmpPhoto = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                    // Views are looked up here because on the fetch path onCreate never assigned
                    // them.
                    textViewEmpIDQR = (TextView) findViewById(R.id.textViewEmpIDQR);
                    textViewEmpIDQR.setText(strEmpId);

                    txtEmpId = (TextView) findViewById(R.id.textViewEmpID);
                    txtEmpId.setText("ID : " + strEmpId);

                    txtEmpName = (TextView) findViewById(R.id.textViewEmpName);
                    txtEmpName.setText("Name : " + strEmpName);

                    txtEmpDepart = (TextView) findViewById(R.id.textViewDepartment);
                    txtEmpDepart.setText("Department : " + strDepartment);

                    txtEmpPosition = (TextView) findViewById(R.id.textViewEmpPosition);
                    txtEmpPosition.setText("Position : " + strEmpPosition);

                    txtEmpCompany = (TextView) findViewById(R.id.textViewCompany);
                    txtEmpCompany.setText("Company : " + strCompany);


                }catch (Exception e){

                    // A missing key fails in the reads above, before any session field is written,
                    // so a bad reply leaves the session unchanged and shows "Error2".
                    String errLocalMsg = "";
                    if(e.getLocalizedMessage() != null){
                        errLocalMsg = e.getLocalizedMessage();
                    }

                    Log.d("ReadRdaJSONFeedTask", errLocalMsg);
                    Toast.makeText(MyQrCode.this, "Error2 : " + e.getMessage() , Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
