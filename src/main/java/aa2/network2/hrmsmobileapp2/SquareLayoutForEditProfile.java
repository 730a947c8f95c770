/*
 * Measures this LinearLayout as a square whose side is the smaller of the offered width and
 * height, then measures its children at exactly that size. If either offered dimension is zero,
 * the result is a zero-sized square.
 */
package aa2.network2.hrmsmobileapp2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayoutForEditProfile extends LinearLayout {

    private final double mScale = 1;
    public SquareLayoutForEditProfile(Context context) {
        super(context);
    }

    public SquareLayoutForEditProfile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayoutForEditProfile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        // With a scale of 1, both branches keep the smaller side. For example, 600x400 gives
        // 400x400 and 400x600 also gives 400x400. The +0.5 before the cast changes nothing,
        // because the values are already whole numbers.
        if(originalWidth > (int) ((double)originalHeight * mScale + 0.5)) {
            originalWidth = (int) ((double)originalHeight * mScale+0.5 );
        } else {
            originalHeight = (int) ((double)originalWidth / mScale+0.5 );
        }
        // Measure the view at the exact dimensions, regardless of what the
        // layout parameters were defined as.
        super.onMeasure(MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(originalHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(originalWidth, originalHeight);

    }
}
