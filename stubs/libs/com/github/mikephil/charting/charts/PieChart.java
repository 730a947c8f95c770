// Stand-in for MPAndroidChart 2.x's PieChart (not served by any registry here): a View that keeps
// the data it is given, draws it as plain slices with their values and, on a tap, reports the
// slice under the finger to its listener. Styling calls are kept and not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {
    private PieData data;
    private OnChartValueSelectedListener listener;
    private String description = "";
    private float holeRadius = 50f;
    private boolean drawHole = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here, so slice labels are never drawn, unlike MPAndroidChart, which draws the x
     * labels on slices when this is enabled.
     */
    public void setDrawSliceText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColorTransparent(boolean transparent) {
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    /**
     * Does nothing in this stub, whereas the library highlights the given slices.
     */
    public void highlightValues(Highlight[] highs) {
    }

    /**
     * Redraws at once in this stub instead of animating over the duration as MPAndroidChart does.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    private float total() {
        float sum = 0;
        for (Entry e : data.getDataSet().getYVals()) sum += e.getVal();
        return sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || total() <= 0) return;
        float size = Math.min(getWidth(), getHeight());
        RectF box = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                (getWidth() + size) / 2, (getHeight() + size) / 2);
        List<Entry> entries = data.getDataSet().getYVals();
        float start = 270f, total = total();
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getVal() / total;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(box, start, sweep, true, paint);
            if (data.getValueFormatter() != null) {
                double mid = Math.toRadians(start + sweep / 2);
                float r = size * 0.38f;
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(data.getValueTextSize() * getResources().getDisplayMetrics().density);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(data.getValueFormatter().getFormattedValue(entries.get(i).getVal(), entries.get(i), 0, null),
                        box.centerX() + (float) (r * Math.cos(mid)), box.centerY() + (float) (r * Math.sin(mid)), paint);
            }
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(box.centerX(), box.centerY(), size / 2 * holeRadius / 100f, paint);
            paint.setColor(0xFF000000);
            canvas.drawText(description, box.centerX(), box.centerY(), paint);
        }
    }

    /** A tap selects the slice at the angle of the touch, measured as the slices are drawn. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || listener == null) return true;
        if (data == null || total() <= 0) {
            listener.onNothingSelected();
            return true;
        }
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        float fromTop = (float) ((angle - 270 + 720) % 360);
        List<Entry> entries = data.getDataSet().getYVals();
        float start = 0, total = total();
        for (int i = 0; i < entries.size(); i++) {
            start += 360f * entries.get(i).getVal() / total;
            if (fromTop < start || i == entries.size() - 1) {
                listener.onValueSelected(entries.get(i), 0, new Highlight(entries.get(i).getXIndex(), 0));
                break;
            }
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
