/*
 * The view decodes the resource once as a Movie and falls back to a drawable when that fails. It
 * measures itself to the content's size. Each draw picks the frame from the time since the first
 * draw, modulo the duration, then scales it uniformly and reposts an invalidate, so the loop
 * continues. Setting a new resource resets the start time, so playback begins again at the first
 * frame.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loops a GIF resource, scaled to fit the view and centred. A resource that does not decode as a
 * GIF is drawn as a still drawable.
 */
public class GifView extends View {

    private Movie movie;
    private Drawable still;
    private long movieStart;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie does not draw on a hardware canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(int resId) {
        movie = null;
        try (InputStream in = getResources().openRawResource(resId)) {
            // decodeStream can return null for data that is not a GIF; the still-drawable branch
            // then takes over.
            movie = Movie.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            movie = null;
        }
        still = movie == null ? getContext().getDrawable(resId) : null;
        // Zero means "not started yet"; the next onDraw stamps the start time.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        if (movie != null) {
            w = movie.width();
            h = movie.height();
        } else if (still != null) {
            // Intrinsic sizes of -1 are clamped to 0, so only padding and the suggested minimum
            // count.
            w = Math.max(still.getIntrinsicWidth(), 0);
            h = Math.max(still.getIntrinsicHeight(), 0);
        }
        w += getPaddingLeft() + getPaddingRight();
        h += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (movie == null) {
            if (still != null) {
                still.setBounds(left, top, left + width, top + height);
                still.draw(canvas);
            }
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A duration of 0 would make the modulo divide by zero, so 1000 ms is used and the time
        // stays in range.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // Example: 2500 ms after the first frame with a 1000 ms GIF, the time is set to 500.
        movie.setTime((int) ((now - movieStart) % duration));
        int mw = Math.max(movie.width(), 1);
        int mh = Math.max(movie.height(), 1);
        // Example: a 300×200 content area and a 100×100 movie give scale 2. The movie is then
        // 200×200, moved 50 px right and 0 down.
        float scale = Math.min((float) width / mw, (float) height / mh);
        canvas.save();
        canvas.translate(left + (width - mw * scale) / 2, top + (height - mh * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // While the view is not visible, no redraw is posted, so the loop stops until something
        // invalidates the view again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
