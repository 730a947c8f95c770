// Stand-in for achartengine (not served by any registry here): a renderer whose settings draw nothing.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
    public void setGradientEnabled(boolean enabled) {
    }

    public void setGradientStart(double value, int color) {
    }

    public void setGradientStop(double value, int color) {
    }

    public void setColor(int color) {
    }

    public void setDisplayChartValues(boolean display) {
    }
}
