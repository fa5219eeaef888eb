/*
 * Tests the image editor, the drawing pad, the video recorder and the two players, one for a live
 * stream and one for a small video. Helpers act for the system: surfaces() fires surfaceCreated on
 * each SurfaceView's fake holder, stroke() feeds a horizontal drag, and media() and playing()
 * register fake media and collect every created player so a test can count restarts. Screens
 * opened from the page go through a logged-in H5 screen and its JavaScript interface named
 * "android". They are then built from the intent that screen starts. red() separates the red
 * stroke and stamp from the green photo.
 */
package sdk.webview.fmc.com.fmcsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import sdk.webview.fmc.com.fmcsdk.activity.ImageEditActivity;
import sdk.webview.fmc.com.fmcsdk.activity.MediaSurfaceActivity;
import sdk.webview.fmc.com.fmcsdk.activity.RecordVideoActivity;
import sdk.webview.fmc.com.fmcsdk.activity.RtmpVideoActivity;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.view.PaintView;

/**
 * The media screens, opened from the page or with the extras H5Activity gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest extends TestSupport {

    /** The system creates the surface of every SurfaceView under v. */
    static void surfaces(View v) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            // The loop runs over a copy of the callback list, so a callback that changes the
            // holder's list while it runs does not break the iteration.
            for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
                cb.surfaceCreated(holder);
            }
        }
        // The instanceof test in the loop condition stops non-group views before the cast, so
        // every child is visited recursively.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    static boolean red(int c) {
        // A pixel counts as red when its red channel exceeds green by more than 50. The photo's
        // rgb(30, 160, 60) gives 30 against 160, so the photo is never red.
        return Color.red(c) > Color.green(c) + 50;
    }

    /** Edits a green camera photo: one stroke, optionally Clear, then complete with the result expected
     * (10 written; 0 when the file cannot be written: a folder holds its name). Returns the saved file. */
    private File edit(String name, boolean clear, int result) throws Exception {
        Bitmap photo = Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 160, 60));
        // The photo is saved where the editor looks for it under the given name.
        File file = new File(ImageUtils.getH5ImagePath(name, app));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ActivityController<ImageEditActivity> c = Robolectric.buildActivity(ImageEditActivity.class,
                new Intent(app, ImageEditActivity.class).putExtra("imageName", name)).setup();
        View paint = c.get().findViewById(R.id.paintview);
        // One draw pass onto a throwaway canvas runs before the touches, as it would on screen.
        paint.draw(new Canvas(Bitmap.createBitmap(paint.getWidth(), paint.getHeight(), Bitmap.Config.ARGB_8888)));
        stroke(paint);
        if (clear) {
            c.get().findViewById(R.id.clear_btn).performClick();
        }
        if (result != 10) {
            // The file is replaced by a folder of the same name holding a child, so writing the
            // result fails and the editor returns 0.
            assertTrue(file.delete() && new File(file, "x").mkdirs());
        }
        c.get().findViewById(R.id.ok_btn).performClick();
        assertEquals(result, shadowOf(c.get()).getResultCode());
        // A written result must fit in 5*1024 = 5120 bytes, matching the image_size of "5" the
        // test stores.
        assertTrue(result != 10 || file.length() <= 5 * 1024);
        return file;
    }

    /** A stroke from (20, 100) to (200, 100). */
    private static void stroke(View paint) {
        // Every event shares one timestamp. The drag goes down at x = 20, moves in 20-pixel steps
        // from 40 to 200, and lifts at 200, all at y = 100.
        long t = SystemClock.uptimeMillis();
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        for (int x = 40; x <= 200; x += 20) {
            paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 100, 0));
    }

    /** Whether the red date-time stamp is in the bottom right corner. */
    static boolean stamped(Bitmap b) {
        // Only the right two-thirds of the width and the bottom 60 rows are searched for a red
        // pixel.
        for (int x = b.getWidth() / 3; x < b.getWidth(); x++) {
            for (int y = b.getHeight() - 60; y < b.getHeight(); y++) {
                if (red(b.getPixel(x, y))) return true;
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageEditorSavesStrokeAndStampAndClearKeepsThePhoto() throws Exception {
        prefs.edit().putString("image_size", "5").commit();
        FMSdk.setIsAddWaterMark(true);
        Bitmap drawn = BitmapFactory.decodeFile(edit("a.jpg", false, 10).getPath());
        // 640/960 = 2/3, so the saved image keeps the photo's shape.
        assertEquals(2 / 3f, drawn.getWidth() / (float) drawn.getHeight(), 0.01); // the photo's shape
        // (120, 100) lies on the stroke line, while (120, 160) is 60 pixels below it.
        assertTrue(red(drawn.getPixel(120, 100)));
        assertFalse(red(drawn.getPixel(120, 160)));
        assertTrue(stamped(drawn));

        // Clear removes the stroke but not the stamp, which comes from the watermark setting.
        Bitmap cleared = BitmapFactory.decodeFile(edit("b.jpg", true, 10).getPath());
        assertFalse(red(cleared.getPixel(120, 100)));
        assertTrue(stamped(cleared));

        FMSdk.setIsAddWaterMark(false);
        Bitmap plain = BitmapFactory.decodeFile(edit("c.jpg", false, 10).getPath());
        assertTrue(red(plain.getPixel(120, 100)));
        assertFalse(stamped(plain));

        // The failing save returns 0 and shows the write_failure toast.
        edit("d.jpg", false, 0);
        assertEquals(app.getString(R.string.write_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoSetOnTheDrawnPadIsScaledAndTakesStrokes() {
        // No file named none.jpg exists, so the pad starts without a photo.
        PaintView pad = Robolectric.buildActivity(ImageEditActivity.class,
                new Intent(app, ImageEditActivity.class).putExtra("imageName", "none.jpg")).setup().get().findViewById(R.id.paintview);
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        Bitmap photo = Bitmap.createBitmap(pad.getWidth() / 2, pad.getHeight() / 2, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 160, 60));
        pad.setBitmap(photo, false);
        stroke(pad);
        // The half-size photo is scaled to the pad's width, and the stroke lands on the scaled
        // bitmap.
        assertEquals(pad.getWidth(), pad.getCachebBitmap().getWidth());
        assertTrue(red(pad.getCachebBitmap().getPixel(120, 100)));
    }

    @Test
    public void recordVideoHandsThePathBack() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Camera 0 and its high-quality profile must exist before the recorder can start.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(10, 1, 2, 2, 1600000, 30, 640, 480, 3, 96000, 44100, 1));
        Activity record = Robolectric.buildActivity(RecordVideoActivity.class, new Intent(app, RecordVideoActivity.class)).setup().get();
        ViewGroup camera = record.findViewById(R.id.jcameraview);
        surfaces(camera);
        camera.getChildAt(1).performClick(); // shutter: start
        camera.getChildAt(1).performClick(); // shutter: stop
        assertTrue(record.isFinishing());
        String path = shadowOf(record).getResultIntent().getStringExtra("RECORD_VIDEO_OK");
        // The path is checked to lie under the external storage fmc/fmsdk/H5video folder and to
        // end in .mp4.
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/fmc/fmsdk/H5video/") && path.endsWith(".mp4"));
    }

    /**
     * Players are collected in creation order by the create listener set in media().
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    private void media(String url) {
        // The fake stream lasts 60000 ms and is prepared after 100 ms. At 50 ms into playback it
        // reports that rendering has started.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 100);
        info.scheduleInfoAtOffset(50, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), info);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private void playing(int count, String url) {
        // 500 ms of main-looper time lets preparation and the rendering-start event happen before
        // the count and the last player's state are checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(count, players.size());
        ShadowMediaPlayer last = players.get(count - 1);
        assertEquals(DataSource.toDataSource(app, Uri.parse(url)), last.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
    }

    /** The screen that the page's call starts from H5Activity. */
    private Intent fromPage(Consumer<JsInterface> call) {
        login("zhangsan");
        Activity h5 = ServicesTest.openH5(server.url() + "/");
        // The page's call runs on the JavaScript interface that H5Activity registered under
        // "android", and the screen it starts is returned.
        call.accept((JsInterface) shadowOf(ServicesTest.web(h5.getWindow().getDecorView())).getJavascriptInterface("android"));
        return shadowOf(h5).getNextStartedActivity();
    }

    @Test
    public void rtmpScreenPlaysTheStreamGoesFullscreenAndRefreshes() {
        String url = "rtmp://127.0.0.1/live/cam7";
        media(url);
        ActivityController<RtmpVideoActivity> c = Robolectric.buildActivity(RtmpVideoActivity.class,
                fromPage(js -> js.openRtmpVideoActivity("7", "Gate", "dome", "North gate", "1", url))).setup();
        surfaces(c.get().getWindow().getDecorView());
        playing(1, url);
        // The loading layer hides once rendering starts.
        assertEquals(View.GONE, c.get().findViewById(R.id.rl_loading_layout).getVisibility());
        // the volume keys go on to the system
        assertFalse(c.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        c.pause().stop(); // another app in front, then back
        // Stopping the screen releases its player, and restarting creates a second one.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        c.restart().resume();
        playing(2, url);

        c.get().findViewById(R.id.iv_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
        Configuration land = new Configuration(c.get().getResources().getConfiguration()); // the system turns the screen
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        land.screenWidthDp = 470;
        land.screenHeightDp = 320;
        c.configurationChange(land);
        assertEquals(View.GONE, c.get().findViewById(R.id.titlebar).getVisibility());
        // Turning the screen hides the title bar without creating another player.
        assertEquals(2, players.size());

        c.get().findViewById(R.id.iv_update).performClick();
        playing(3, url);
        // Refresh releases the second player and plays a third.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(View.GONE, c.get().findViewById(R.id.rl_loading_layout).getVisibility());

        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.titlebar).getVisibility());
        // In landscape, back brings the title bar back and does not finish the screen.
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void smallVideoPlaysTheUrl() {
        String url = server.url() + "/file/clip.mp4";
        media(url);
        Activity video = Robolectric.buildActivity(MediaSurfaceActivity.class, fromPage(js -> js.openSmallVideo(url))).setup().get();
        surfaces(video.getWindow().getDecorView());
        // The small-video screen plays exactly the url the page passed.
        playing(1, url);
    }
}
