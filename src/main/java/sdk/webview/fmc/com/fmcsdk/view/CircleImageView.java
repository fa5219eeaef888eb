/*
 * Each draw turns the drawable into a bitmap, scales it so its shorter side equals the circle's
 * diameter, centres it, and paints a circle with a BitmapShader through that matrix. For example,
 * a 200×100 content area and a 400×300 bitmap give diameter 100 and scale 1/3. The scaled bitmap
 * is then about 133×100, shifted 33 px right and 0 down, and the circle has centre (left+100,
 * top+50) and radius 50.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image centre-cropped into the largest circle its content area holds.
 */
public class CircleImageView extends ImageView {

    /**
     * Both are reused on every draw; only the shader is replaced each time.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        // A drawable that is not a BitmapDrawable is rendered into a new bitmap on every draw.
        Bitmap bitmap = toBitmap(getDrawable(), (int) width, (int) height);
        // With no drawable, or a content area of zero or less, nothing at all is drawn.
        if (bitmap == null) {
            return;
        }
        float diameter = Math.min(width, height);
        float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(left + (width - bitmap.getWidth() * scale) / 2,
                top + (height - bitmap.getHeight() * scale) / 2);
        // The scaled bitmap covers the whole circle on both axes, so the clamped edge pixels never
        // show inside it.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(left + width / 2, top + height / 2, diameter / 2, paint);
    }

    /**
     * The drawable's own bitmap, or the drawable rendered at its intrinsic size (the view's size
     * when it has none); null when there is nothing to draw.
     */
    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size (which report -1) take the content size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
