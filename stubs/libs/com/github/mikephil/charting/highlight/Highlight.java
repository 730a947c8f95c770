// Stand-in for MPAndroidChart 2.x (not served by any registry here): which slice is selected.
package com.github.mikephil.charting.highlight;

public class Highlight {
    final int xIndex;
    final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }
}
