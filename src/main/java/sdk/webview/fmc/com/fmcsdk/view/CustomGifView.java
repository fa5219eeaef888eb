/*
 * Plays an animated resource by decoding it once into a Movie. Each onDraw draws the frame for the
 * elapsed time and calls invalidate to ask for the next one. If decoding gives no Movie, the
 * resource is drawn as a still bitmap instead. The software layer type is set in the constructor,
 * before any drawing.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CustomGifView extends View {
	private int resId = 0;
	private Movie mMovie;
	private long mMovieStart;

	public CustomGifView(Context context, int resId) {
		super(context);
		this.resId = resId;
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		try (InputStream in = getResources().openRawResource(resId)) {
			mMovie = Movie.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		// Zero means playback has not started, so the first draw records the start time.
		if (mMovieStart == 0) { // first time
			mMovieStart = now;
		}
		if (mMovie != null) {
			int duration = mMovie.duration();
			// A zero duration is replaced by 1000 so that the modulo below never divides by zero.
			if (duration == 0) {
				duration = 1000;
			}
			// The elapsed time wraps at the duration so playback loops. For example, 2500 ms
			// elapsed on a 1000 ms clip draws the frame at 500 ms.
			int relTime = (int) ((now - mMovieStart) % duration);
			mMovie.setTime(relTime);
			mMovie.draw(canvas, 0, 0);
			invalidate();
		} else {
			Bitmap image = BitmapFactory.decodeResource(getResources(), resId);
			canvas.drawBitmap(image, getMatrix(), new Paint());
		}
	}
}
