// Stand-in for Fabric (crash reporting SDK, not served by any registry here): starts nothing and
// reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
