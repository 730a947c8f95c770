package aa2.network2.hrmsmobileapp2;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A drawable that shows a bitmap in a circle, scaled to fill its bounds.
 */
public class RoundImage extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;

    public RoundImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        float side = Math.min(getBounds().width(), getBounds().height());
        Matrix matrix = new Matrix();
        matrix.setScale(side / bitmap.getWidth(), side / bitmap.getHeight());
        matrix.postTranslate(getBounds().exactCenterX() - side / 2, getBounds().exactCenterY() - side / 2);
        shader.setLocalMatrix(matrix);
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), side / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
