/*
 * Covers the video rows of the media dialog that the page opens through the 12-argument takePhoto:
 * recording with the camera view, picking from the gallery, the length limit, and keeping a video
 * whose upload failed. Every test starts from open(), which logs in zhangsan, opens H5 and calls
 * takePhoto. Results reach the page through the callback named "vcb". Each fake video's length is
 * registered per path with the shadow metadata retriever, and that is the length the app reads.
 */
package sdk.webview.fmc.com.fmcsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.SurfaceView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import sdk.webview.fmc.com.fmcsdk.activity.RecordVideoActivity;
import sdk.webview.fmc.com.fmcsdk.record.JCameraView;
import sdk.webview.fmc.com.fmcsdk.view.ShowMediaDialog;

/** The video rows of ShowMediaDialog (takePhoto's 12-argument form) and the video upload. */
@RunWith(RobolectricTestRunner.class)
public class H5VideoTest extends H5PagePlayer {
    /**
     * These are the bytes every fake video holds; the tests compare them with what the server
     * stored.
     */
    private final byte[] video = "video bytes".getBytes();

    @Before
    public void open() {
        grant();
        openH5(login("zhangsan"));
        // The "vcb" argument is the callback name read back with callback("vcb"). The "42" and
        // "PA_TASK" arguments come back as ownerId and ownerObject in the kept row of
        // failedVideoUploadIsKept.
        page.takePhoto("2", "", "PA_TASK", "VIDEO", "42", "cb", "true", "", "1", "vcb", "1", "1");
    }

    /** A video file of this many ms, as the media framework reads it. */
    private String video(String path, String ms) throws IOException {
        Files.write(new File(path).toPath(), video);
        // A null ms stores no readable length; the refused-video test uses this to reach the
        // upload_failure path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
        return path;
    }

    /** Picks a video in the gallery and hands the picker's Uri back. */
    private void pick(String ms) throws IOException {
        dialog(ShowMediaDialog.class).findViewById(R.id.tv_select_video).performClick();
        // A result code of -1 is RESULT_OK. The returned intent carries the Uri that
        // Media.register gives for the cached file.
        result(next(), -1, new Intent().setData(Media.register(video(app.getCacheDir() + "/picked.mp4", ms))));
    }

    @Test
    public void recordedVideoIsUploaded() {
        dialog(ShowMediaDialog.class).findViewById(R.id.tv_record_video).performClick();
        // The 480p profile for camera 0 is registered after the record row is tapped and before
        // the camera view starts recording.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96000, 1, 44100));
        // A one-element array lets the lambda hand the recorder's path out to the assertions.
        String[] path = {null};
        run(next(), RecordVideoActivity.class, a -> {
            JCameraView camera = a.findViewById(R.id.jcameraview);
            // The surface is created by hand, because nothing else fires surfaceCreated here.
            // Child 0 is the preview surface and child 1 is the shutter.
            camera.surfaceCreated(((SurfaceView) camera.getChildAt(0)).getHolder());
            camera.getChildAt(1).performClick();
            // The recorder is read from its private field to learn the output path. A 6000 ms
            // video is written there before the second shutter click stops recording.
            MediaRecorder recorder = ReflectionHelpers.getField(camera, "recorder");
            try {
                path[0] = video(shadowOf(recorder).getOutputPath(), "6000");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            camera.getChildAt(1).performClick();
        });
        // The callback JSON carries localUrl (the recorded path), url (the key of the server blob)
        // and id (the key of the upload record).
        JsonObject bean = JsonParser.parseString(callback("vcb")).getAsJsonObject();
        assertEquals(path[0], bean.get("localUrl").getAsString());
        assertArrayEquals(video, server.data().blobs.get(bean.get("url").getAsString()).bytes);
        assertTrue(server.data().uploads.containsKey(bean.get("id").getAsString()));
    }

    @Test
    public void videoOfElevenSecondsOrOfUnreadableLengthIsRefused() throws IOException {
        // 11000 ms is refused while 10999 ms is accepted in failedVideoUploadIsKept, so the limit
        // falls between those two values.
        pick("11000");
        waitFor(() -> h5.getString(R.string.video_long_time).equals(ShadowToast.getTextOfLatestToast()));
        // open() is called again so the dialog is shown anew for the second pick.
        open();
        pick(null);
        waitFor(() -> h5.getString(R.string.upload_failure).equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused video reached the server or the page's callback.
        assertTrue(server.data().uploads.isEmpty());
        assertTrue(calls("vcb").isEmpty());
    }

    @Test
    public void failedVideoUploadIsKept() throws IOException {
        // With the server stopped, the upload fails. 10999 ms still passes the length check, so
        // the failure comes from the upload itself.
        server.stop();
        pick("10999");
        JsonObject bean = JsonParser.parseString(callback("vcb")).getAsJsonObject();
        // The page is still called back, with id "-1" and an empty url marking the failed upload.
        assertEquals("-1", bean.get("id").getAsString());
        assertEquals("", bean.get("url").getAsString());
        String where = "videoLocalUrl = '" + app.getCacheDir() + "/picked.mp4' AND ownerId = '42' AND ownerObject = 'PA_TASK'";
        // The video is kept in the local h5_videos table under the owner passed to takePhoto. The
        // row is written in the background, so the test polls for it.
        waitFor(() -> rows("h5_videos", where).size() == 1);
    }
}
