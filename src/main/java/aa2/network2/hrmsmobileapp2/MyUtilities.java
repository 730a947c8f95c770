package aa2.network2.hrmsmobileapp2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;

/**
 * Helpers shared by the screens.
 */
public class MyUtilities {

    /**
     * GETs url through WebServiceMobileDev; the reply comes back as the local broadcast
     * "DoubleAContactWebService" with "return" = code and "data" = the first line of the body.
     */
    public static void StartWebService(Context context, String url, String code) {
        Intent intent = new Intent(context, WebServiceMobileDev.class);
        intent.putExtra("url", url);
        intent.putExtra("code", code);
        context.startService(intent);
    }

    /** Hides the soft keyboard from the view that has the focus, if any. */
    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The largest square at the centre of the bitmap. */
    public static Bitmap squareImage(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * The bitmap scaled to width x height and turned by degrees clockwise; mirror flips it left to
     * right, as a front camera's picture needs.
     */
    public static Bitmap ResizeAndRotateBitmap(Bitmap bitmap, int width, int height, int degrees, boolean mirror) {
        Matrix matrix = new Matrix();
        matrix.postScale((mirror ? -1f : 1f) * width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bitmap as a JPEG in base64, on one line. */
    public static String EncodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Density-independent pixels in screen pixels. */
    public static int ConvertDPtoPX(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
