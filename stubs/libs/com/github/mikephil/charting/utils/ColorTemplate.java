// Stand-in for MPAndroidChart 2.x (not served by any registry here): colour sets for slices.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {0xFFC0FF8C, 0xFFFFF78C, 0xFFFFD08C, 0xFF8CEAFF, 0xFFFF8C9D};
    public static final int[] COLORFUL_COLORS = {0xFFC12552, 0xFFFF6600, 0xFFF5C700, 0xFF6A961F, 0xFFB36435};
    public static final int[] PASTEL_COLORS = {0xFF40594A, 0xFF88B0A5, 0xFFC2D1C7, 0xFFE8D8BD, 0xFFB98872};
    public static final int[] LIBERTY_COLORS = {0xFFCFF8F6, 0xFF94D4D4, 0xFF88B4BB, 0xFF76AEAF, 0xFF2A6D82};
    public static final int[] JOYFUL_COLORS = {0xFFD9508A, 0xFFFE9507, 0xFFFEF778, 0xFF6AA786, 0xFF35C2D1};
}
