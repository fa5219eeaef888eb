package sdk.webview.fmc.com.fmcsdk.videoview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a stream on a SurfaceView through IjkMediaPlayer. The player is opened once both the URI
 * and the surface exist; the listeners reach it whenever they are set. The caller starts playback
 * from the prepared listener.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback {

    private static final String TAG = "IjkVideoView";

    private Uri uri;
    private SurfaceHolder holder;
    private IjkMediaPlayer player;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnInfoListener infoListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Releases any current player and opens the URI in a new one (at once if the surface is ready,
     * else when it is created).
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        openVideo();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
        if (player != null && listener != null) {
            player.setOnPreparedListener(listener);
        }
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
        if (player != null && listener != null) {
            player.setOnInfoListener(listener);
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * Stops and releases the player and forgets the URI; setVideoURI plays again.
     */
    public void stopPlayback() {
        uri = null;
        release();
    }

    private void openVideo() {
        release();
        if (uri == null || holder == null) {
            return;
        }
        player = new IjkMediaPlayer();
        if (preparedListener != null) {
            player.setOnPreparedListener(preparedListener);
        }
        if (infoListener != null) {
            player.setOnInfoListener(infoListener);
        }
        try {
            player.setDataSource(getContext(), uri);
            player.setSurface(holder.getSurface());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "openVideo: " + uri, e);
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        openVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The player cannot outlive its surface: it is released, and opened again on the same URI
     * when a new surface comes.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        release();
    }
}
