// Stand-in for MPAndroidChart 2.x (not served by any registry here): only its type is used.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
