package aa2.network2.hrmsmobileapp2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import activity.MainActivity;
import activity.RequestTimeOffFragment;

/**
 * A request for a missing time stamp, opened by the calendar for a day whose IN or OUT stamp is
 * missing (session.Date_str, In_str and Out_str; "null" marks the missing stamp). The employee
 * gives the time, the cause (RequestTimeOffFragment's chooser), a reason, a photo (CameraJob) and
 * the GPS position with a description of the place; the request is posted as a form to
 * SaveNotTimeStampRequest, and the calendar opens again.
 */
public class TimeAttendance2 extends AppCompatActivity implements LocationListener {
    static final int TAKE_PHOTO = 1;
    static final int LOCATION_PERMISSION = 2;
    static final String SAVE = "SaveNotTimeStampRequest";

    private String clockType;
    private Bitmap photo;
    private Location position;
    private Button buttonIn, buttonOut;
    private ProgressDialog pd;

    private final BroadcastReceiver saveReply = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pd.dismiss();
            String data = intent.getStringExtra("data");
            if ("\"OK\"".equals(data)) {
                startActivity(new Intent(TimeAttendance2.this, MainActivity.class).putExtra("position", "6"));
                finish();
            } else {
                Toast.makeText(TimeAttendance2.this, data, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_attendance2);
        setTitle(getString(R.string.ta_title) + session.Date_str);

        // only a missing stamp can be asked for; where both are missing the employee picks one
        buttonIn = (Button) findViewById(R.id.buttonIn);
        buttonOut = (Button) findViewById(R.id.buttonOut);
        buttonIn.setEnabled(session.In_str.equals("null"));
        buttonOut.setEnabled(session.Out_str.equals("null"));
        chooseType(session.In_str.equals("null") ? "IN" : "OUT");
        buttonIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooseType("IN");
            }
        });
        buttonOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooseType("OUT");
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.causeContainer, new RequestTimeOffFragment()).commit();
        }

        findViewById(R.id.btCamera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(TimeAttendance2.this, CameraJob.class), TAKE_PHOTO);
            }
        });
        findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            findPosition();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
        }
    }

    private void chooseType(String type) {
        clockType = type;
        buttonIn.setBackgroundColor(getResources().getColor(type.equals("IN") ? R.color.timeTypeChosen : R.color.timeTypeOther));
        buttonOut.setBackgroundColor(getResources().getColor(type.equals("OUT") ? R.color.timeTypeChosen : R.color.timeTypeOther));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            findPosition();
        }
    }

    /** The last known GPS position at once, then each new one until the screen closes. */
    @SuppressWarnings("MissingPermission")
    private void findPosition() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) onLocationChanged(last);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        position = location;
        session.gps_Latitude = location.getLatitude();
        session.gps_Longitude = location.getLongitude();
        ((TextView) findViewById(R.id.txtLatLong)).setText("GPS:" + location.getLatitude() + "," + location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /** CameraJob's picture: result 1 is the front camera's, which is mirrored. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO || (resultCode != CameraJob.RESULT_FRONT && resultCode != CameraJob.RESULT_BACK) || data == null) return;
        byte[] jpeg = data.getByteArrayExtra("returnPhoto");
        Bitmap square = MyUtilities.squareImage(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        photo = MyUtilities.ResizeAndRotateBitmap(square, 320, 320, 0, resultCode == CameraJob.RESULT_FRONT);
        ((ImageView) findViewById(R.id.imageView)).setImageBitmap(photo);
    }

    private String text(int id) {
        return ((TextView) findViewById(id)).getText().toString().trim();
    }

    private void save() {
        String cause = text(R.id.txtLeaveType);
        if (text(R.id.txtClock).isEmpty() || cause.isEmpty() || text(R.id.txtReason).isEmpty()
                || text(R.id.txtLatLongDescription).isEmpty() || photo == null || position == null) {
            Toast.makeText(this, R.string.ta_incomplete, Toast.LENGTH_LONG).show();
            return;
        }
        String url = getString(R.string.hostWSName) + "/ws/api/HRMSMobile/" + SAVE
                + "?agentid=" + getString(R.string.agentid) + "&agentcode=" + getString(R.string.agentcode);
        ArrayList<parameterForHttpPost> form = new ArrayList<parameterForHttpPost>();
        form.add(new parameterForHttpPost("EmpId", session.EmpId));
        form.add(new parameterForHttpPost("DDATE", session.Date_str));
        form.add(new parameterForHttpPost("ATTTYPE", clockType));
        form.add(new parameterForHttpPost("DATECLOCK", text(R.id.txtClock)));
        form.add(new parameterForHttpPost("INFOTYPE", cause));
        form.add(new parameterForHttpPost("ATTREASON", text(R.id.txtReason)));
        form.add(new parameterForHttpPost("image", MyUtilities.EncodeBitmapToBase64(photo)));
        form.add(new parameterForHttpPost("Lat", String.valueOf(position.getLatitude())));
        form.add(new parameterForHttpPost("Long", String.valueOf(position.getLongitude())));
        form.add(new parameterForHttpPost("Decsription", text(R.id.txtLatLongDescription)));
        Intent post = new Intent(this, WebServicePostMethod.class);
        post.putExtra("url", url);
        post.putExtra("code", SAVE);
        post.putParcelableArrayListExtra("parameterBody", form);
        pd = ProgressDialog.show(this, "HRMS", "Connecting server....");
        startService(post);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(saveReply, new IntentFilter(SAVE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(saveReply);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }
}
