// Stand-in for achartengine (not served by any registry here): a plain View that keeps the series
// and renderer it is given; it draws nothing.
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {
    public static View getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
        View view = new View(context);
        view.setTag(series);
        return view;
    }
}
