// Stand-in for achartengine (not served by any registry here): a renderer whose settings draw nothing.
package org.achartengine.renderer;

public class DefaultRenderer {
    public void setBackgroundColor(int color) {
    }

    public void setApplyBackgroundColor(boolean apply) {
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
    }

    public void setChartTitle(String title) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setDisplayValues(boolean display) {
    }

    public void setLabelsTextSize(float size) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setClickEnabled(boolean enabled) {
    }
}
