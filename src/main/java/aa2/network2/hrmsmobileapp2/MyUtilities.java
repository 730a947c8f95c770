package aa2.network2.hrmsmobileapp2;

import android.content.Context;
import android.content.Intent;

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
}
