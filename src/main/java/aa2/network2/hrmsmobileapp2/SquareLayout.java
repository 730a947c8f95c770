/*
 * Measures this LinearLayout as about the largest rectangle with a 0.8 width-to-height ratio that
 * fits the offered width and height, then measures its children at exactly that size.
 */
package aa2.network2.hrmsmobileapp2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {

    private final double mScale = 0.8;
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        // If the offered width is more than 0.8 of the height, the width shrinks to match.
        // Otherwise the height becomes the width divided by 0.8. For example, 500x500 gives
        // 400x500, and 300x500 gives 300x375. Adding 0.5 before the cast rounds to the nearest
        // pixel.
        if(originalWidth > (int) ((double)originalHeight * mScale+0.5)) {
            originalWidth = (int) ((double)originalHeight * mScale+0.5);
        } else {
            originalHeight = (int) ((double)originalWidth/mScale+0.5);
        }

        // Measure the view at the exact dimensions, regardless of what the
        // layout parameters were defined as.
        super.onMeasure(MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(originalHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(originalWidth, originalHeight);

    }
}
