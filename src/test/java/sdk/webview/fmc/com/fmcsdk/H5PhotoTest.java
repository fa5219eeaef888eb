/*
 * Tests the page's takePhoto call in its forms: type "1" with thumbnail only, type "2" uploaded,
 * kept offline, kept after a failed upload, and album picks, each through the camera, editor and
 * dialogs as a user would drive them. Every test starts with the camera granted and the H5 screen
 * open. shoot() runs camera then editor; thumbOfPhoto() decodes the callback's base64 thumbnail
 * and checks its colours; assertKept() checks the fmc.db row and the local file left for later
 * upload.
 */
package sdk.webview.fmc.com.fmcsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import fmcserver.Data;
import sdk.webview.fmc.com.fmcsdk.activity.CameraActivity;
import sdk.webview.fmc.com.fmcsdk.activity.ImageEditActivity;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.view.AvatarSelectDialog;
import sdk.webview.fmc.com.fmcsdk.view.ShowMediaDialog;

/** takePhoto in its five forms, through the camera and the editor, and the album row of ShowMediaDialog. */
@RunWith(RobolectricTestRunner.class)
public class H5PhotoTest extends H5PagePlayer {

    @Before
    public void open() {
        // Runs before each test, so every test starts with a logged-in H5 screen and a usable back
        // camera.
        grant();
        openH5(login("zhangsan"));
    }

    /** Takes the picture and confirms the editor; returns the photo's file name. */
    private String shoot() {
        // The photo's file name is read from CameraActivity's own start intent, so it is known
        // before the upload or storage step.
        String name = run(next(), CameraActivity.class, a -> a.findViewById(R.id.btn_shutter).performClick())
                .getIntent().getStringExtra("imagename");
        run(next(), ImageEditActivity.class, a -> a.findViewById(R.id.ok_btn).performClick());
        return name;
    }

    private JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** The base64 thumbnail in a PhotoBase64Bean, checked to be the photo taken (red to the right, blue below). */
    private JsonObject thumbOfPhoto(String cb) throws Exception {
        JsonObject bean = json(callback(cb));
        // The content is decoded with the MIME decoder, which accepts line breaks inside the
        // base64 text.
        byte[] thumb = Base64.getMimeDecoder().decode(bean.getAsJsonArray("data").get(0).getAsJsonObject().get("content").getAsString());
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(thumb));
        int right = img.getRGB(img.getWidth() - 1, 0), below = img.getRGB(0, img.getHeight() - 1);
        // Checks the colour channels at two corners: the top-right pixel must be mostly red (red
        // above 100, blue below 30) and the bottom-left mostly blue, which is how the picture
        // taken looks.
        assertTrue((right >> 16 & 255) > 100 && (right & 255) < 30 && (below & 255) > 100 && (below >> 16 & 255) < 30);
        return bean;
    }

    private void assertKept(String name, String code, JsonObject bean) {
        assertEquals(code, bean.get("code").getAsString());
        // the worker writes the row just after it sends the callback
        waitFor(() -> rows("h5_image", "imageUrl = '" + name + "' AND ownerId = '42' AND ownerObject = 'PA_TASK'").size() == 1);
        // The local file must still exist, since it is what a later upload sends.
        assertTrue(new File(ImageUtils.getH5ImagePath(name, app)).isFile());
    }

    @Test
    public void photoIsUploadedWithProgress() {
        page.takePhoto("2", "", "PA_TASK", "PHOTO", "42", "cb");
        String name = shoot();
        JsonObject rec = json(callback("cb")).getAsJsonArray("record").get(0).getAsJsonObject();
        // The record id in the callback is the id under which the fake server stored the upload.
        Data.Upload up = server.data().uploads.get(rec.get("id").getAsString());
        assertEquals(up.url, rec.get("url").getAsString());
        assertEquals("1", up.type);
        // After a successful upload the local copy is gone, unlike the kept cases.
        assertFalse(new File(ImageUtils.getH5ImagePath(name, app)).exists());
        // The loading dialog must have been shown during the upload and hidden by the time the
        // callback arrives.
        assertTrue(ShadowDialog.getShownDialogs().contains(h5.loadingDialog));
        assertFalse(h5.loadingDialog.isShowing());
    }

    @Test
    public void typeOneGivesThumbnailOnly() throws Exception {
        // Both "cb" and the extra callback "ok" receive the thumbnail, and nothing reaches the
        // server.
        page.takePhoto("1", "", "PA_TASK", "PHOTO", "42", "cb", "true", "ok");
        shoot();
        assertEquals("拍照成功", thumbOfPhoto("cb").get("msg").getAsString());
        thumbOfPhoto("ok");
        assertTrue(server.data().uploads.isEmpty());
    }

    @Test
    public void offlinePhotoIsKeptForUpload() throws Exception {
        // No active network: the photo goes straight to storage and the callback code is "2".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.takePhoto("2", "", "PA_TASK", "PHOTO", "42", "cb", "true");
        String name = shoot();
        assertKept(name, "2", thumbOfPhoto("cb"));
        assertTrue(server.data().uploads.isEmpty());
    }

    @Test
    public void failedUploadIsKeptForUpload() throws Exception {
        page.takePhoto("2", "", "PA_TASK", "PHOTO", "42", "cb", "true", "", "1");
        // This form first shows AvatarSelectDialog; choosing take-photo leads to the camera.
        dialog(AvatarSelectDialog.class).findViewById(R.id.rl_take_photo).performClick();
        // Stopping the server before the shot makes the upload fail, so the photo is kept with
        // code "0".
        server.stop();
        String name = shoot();
        assertKept(name, "0", thumbOfPhoto("cb"));
    }

    @Test
    public void albumPhotoIsEditedAndUploaded() throws Exception {
        // Passing null for the last two arguments hides the record-video row in ShowMediaDialog.
        page.takePhoto("2", "", "PA_TASK", "PHOTO", "42", "cb", "true", "", "1", "vcb", null, null); // a page without video
        assertEquals(View.GONE, dialog(ShowMediaDialog.class).findViewById(R.id.tv_record_video).getVisibility());
        dialog(ShowMediaDialog.class).findViewById(R.id.tv_select_photo).performClick();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg(300, 200));
        // A result code of -1 is Activity.RESULT_OK; the picked file is served by Media so the Uri
        // resolves to its path.
        result(next(), -1, new Intent().setData(Media.register(picked.getPath())));
        run(next(), ImageEditActivity.class, a -> a.findViewById(R.id.ok_btn).performClick());
        String id = json(callback("cb")).getAsJsonArray("record").get(0).getAsJsonObject().get("id").getAsString();
        BufferedImage up = ImageIO.read(new ByteArrayInputStream(server.data().blobs.get(server.data().uploads.get(id).url).bytes));
        // The 300×200 pick keeps its 3:2 shape through the editor and upload: 3×200 = 600 = 2×300.
        assertEquals(3 * up.getHeight(), 2 * up.getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decoding as on a device: bytes that are no image give null
    public void undecodableAlbumPickStillClosesEditor() throws Exception {
        page.takePhoto("2", "", "PA_TASK", "PHOTO", "42", "cb", "true", "", "1", "vcb", "1", "1");
        dialog(ShowMediaDialog.class).findViewById(R.id.tv_select_photo).performClick();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // The picked file holds text, not an image, so native decoding yields no bitmap.
        Files.write(picked.toPath(), "not a picture".getBytes());
        result(next(), -1, new Intent().setData(Media.register(picked.getPath())));
        ImageEditActivity edit = run(next(), ImageEditActivity.class, a -> a.findViewById(R.id.ok_btn).performClick());
        // Even so, the editor finishes when OK is pressed, with result code 10.
        assertEquals(10, shadowOf(edit).getResultCode());
    }
}
