package aa2.network2.hrmsmobileapp2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * The camera screen, started for a result: the user picks the front or the back camera, the
 * device's camera app takes the picture, and this screen finishes with result 1 (front) or 2
 * (back) and the JPEG bytes in the byte[] extra "returnPhoto". A cancelled picture finishes with
 * RESULT_CANCELED.
 */
public class CameraJob extends Activity {
    static final int RESULT_FRONT = 1;
    static final int RESULT_BACK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_job);
        findViewById(R.id.btFrontCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture(RESULT_FRONT);
            }
        });
        findViewById(R.id.btBackCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture(RESULT_BACK);
            }
        });
    }

    /** The request code is the result code to give back. */
    private void takePicture(int camera) {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera app's hint for the lens to open with
        capture.putExtra("android.intent.extras.CAMERA_FACING", camera == RESULT_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        startActivityForResult(capture, camera);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (resultCode != RESULT_OK || photo == null) {
            setResult(RESULT_CANCELED);
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(requestCode, new Intent().putExtra("returnPhoto", out.toByteArray()));
        }
        finish();
    }
}
