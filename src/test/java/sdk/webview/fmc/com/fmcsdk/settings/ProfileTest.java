/*
 * Exercises the profile screen opened from the web page against the fake server of the base class:
 * the shown user details and server avatar, phone and email edits, password rules, avatar
 * replacement by camera or album through a simulated crop app, logout with pending photos, and the
 * hidden test-address mode. Each test logs in first, by SDK or through the app's login screen,
 * opens the profile through the page's bridge, then drives it by taps and dialogs. Checks read
 * toasts, views, preferences and the server's data, and results that arrive later are awaited with
 * the main-looper clock running.
 */
package sdk.webview.fmc.com.fmcsdk.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.*;

import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import fmcserver.Data;
import sdk.webview.fmc.com.fmcsdk.activity.*;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ScreenSupport {

    /**
     * Reads the bitmap behind the avatar image view; a drawable that is not a BitmapDrawable would
     * fail the cast.
     */
    static Bitmap avatar(Activity p) {
        return ((BitmapDrawable) ((ImageView) p.findViewById(R.id.my_avatar)).getDrawable()).getBitmap();
    }

    @Test
    public void showsSavedUserAndServerPhoto() {
        // Registers upload 9 holding a 64x48 JPEG and lists it as the staff owner's app icon, so
        // the profile finds it as the avatar.
        Data.Upload u = new Data.Upload();
        u.url = "/file/9.jpg";
        server.data().uploads.put("9", u);
        server.data().blobs.put(u.url, new Data.Blob("image/jpeg", jpeg(64, 48)));
        server.data().owners.put(Data.ownerKey("PA_STAFF", "100001", "ROLE_APP_ICON"), List.of("9"));
        H5Activity h5 = sdkPage("zhangsan");
        // Avatar editing is enabled before the profile opens; the icon row is then expected to be
        // visible.
        js(h5).setAvatarAuth("1");
        PresionInfoActivity p = profile(h5);
        // Row ids and expected texts are paired by index.
        int[] rows = {R.id.tv_fullname, R.id.tv_account, R.id.tv_phone, R.id.tv_email, R.id.tv_post, R.id.tv_department};
        String[] shown = {"张三", "zhangsan", "13800000001", "zhangsan@example.com", "Engineer", "Maintenance"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(shown[i], text(p, rows[i]));
        }
        assertTrue(shown(p.findViewById(R.id.rl_icon)));
        // After an SDK login the logout row stays hidden.
        assertFalse(shown(p.findViewById(R.id.tv_logout)));
        // The server photo arrives later, so its width of 64 is awaited before the height of 48 is
        // checked.
        await(() -> avatar(p).getWidth() == 64);
        assertEquals(48, avatar(p).getHeight());
    }

    /** Taps a row and confirms its dialog with the given field ids and texts. */
    private static void confirm(Activity a, int row, Object... fields) {
        // fields alternate a view id and the text to type into it; the dialog taken is the latest
        // one shown after the tap.
        Dialog d = dialog(click(a, row));
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) d.findViewById((int) fields[i])).setText((String) fields[i + 1]);
        }
        d.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void editsPhoneAndEmail() {
        PresionInfoActivity p = profile(sdkPage("zhangsan"));
        Data.User u = server.data().user("zhangsan");
        // Each field is tried first with a value the screen refuses, shown by its toast, then with
        // one it accepts, which must reach the server user's record.
        confirm(p, R.id.rl_phone, R.id.et_text, "1234");
        assertEquals(p.getString(R.string.wrongful_phone), toast());
        confirm(p, R.id.rl_phone, R.id.et_text, "13911112222");
        await(() -> text(p, R.id.tv_phone).equals("13911112222"));
        assertEquals("13911112222", u.phone);
        confirm(p, R.id.rl_email, R.id.et_text, "a@b");
        assertEquals(p.getString(R.string.wrongful_email), toast());
        confirm(p, R.id.rl_email, R.id.et_text, "z.s@corp.example.com");
        await(() -> text(p, R.id.tv_email).equals("z.s@corp.example.com"));
        assertEquals("z.s@corp.example.com", u.email);
    }

    /**
     * Fills the old password, the new one and its repeat, in that order, into the change dialog.
     */
    private static void password(Activity p, String old, String pw, String again) {
        confirm(p, R.id.rl_modify_password, R.id.et_initial_password, old, R.id.et_new_password, pw,
                R.id.et_again_new_password, again);
    }

    @Test
    public void changesPasswordByTheLevel1Rules() {
        // The app login uses Abc12345, so it is the current password for the first change.
        PresionInfoActivity p = profile(appPage("zhangsan", "Abc12345"));
        // refused[i] fails for why[i]: a wrong old password, a repeat that differs, a new password
        // equal to the old, seven and three characters (under 8), then two 8-character candidates,
        // one all lower case and one with an underscore, both refused with the letter message.
        String[][] refused = {{"wrong", "Xyz98765", "Xyz98765"}, {"Abc12345", "Xyz98765", "Xyz98766"},
                {"Abc12345", "Abc12345", "Abc12345"}, {"Abc12345", "Ab1", "Ab1"}, {"Abc12345", "Abc1234", "Abc1234"},
                {"Abc12345", "abcdefg1", "abcdefg1"}, {"Abc12345", "Abc_1234", "Abc_1234"}};
        int[] why = {R.string.msg_setting_psdiserror, R.string.hint_setting_psdisdifferent, R.string.msg_setting_psdequalsodlpsw,
                R.string.msg_setting_psdlengtherror8, R.string.msg_setting_psdlengtherror8,
                R.string.msg_setting_psdlengtherror_letter, R.string.msg_setting_psdlengtherror_letter};
        for (int i = 0; i < why.length; i++) {
            password(p, refused[i][0], refused[i][1], refused[i][2]);
            assertEquals(p.getString(why[i]), toast());
        }
        Data.User u = server.data().user("zhangsan");
        // A successful change makes the new password current, so the second change must give
        // Xyz98765 as its old password.
        password(p, "Abc12345", "Xyz98765", "Xyz98765");
        assertEquals(p.getString(R.string.change_success), toast());
        assertEquals("Xyz98765", u.password);
        password(p, "Xyz98765", "Qrs45678", "Qrs45678");
        assertEquals(p.getString(R.string.change_success), toast());
        assertEquals("Qrs45678", u.password);
    }

    /** Plays the crop app: checks what it was asked, writes its output (a 150x150 JPEG) and returns. */
    private void crop(Activity p, Uri source, byte[] output) throws Exception {
        // Waits for the crop request, skipping other started activities, then checks its source,
        // its output width of 150 and its output file path.
        ShadowActivity.IntentForResult crop = started(p, i -> "com.android.camera.action.CROP".equals(i.getAction()));
        assertEquals(source, crop.intent.getData());
        assertEquals(150, crop.intent.getIntExtra("outputX", 0));
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ImageUtils.getImagePath("tempsrcavatar.jpg", app), out.getPath());
        // The result intent is empty, so the screen has to read the cropped image from the output
        // file written here.
        Files.write(new File(out.getPath()).toPath(), output);
        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void changesAvatarFromCameraAndAlbum() throws Exception {
        H5Activity h5 = sdkPage("zhangsan");
        js(h5).setAvatarAuth("1");
        PresionInfoActivity p = profile(h5);
        // Camera permission is granted first so the take-photo choice can start the camera screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // computeIfAbsent hands back the live icon list stored in the server data, so later checks
        // see uploads as they land.
        List<String> icon = server.data().owners.computeIfAbsent(Data.ownerKey("PA_STAFF", "100001", "ROLE_APP_ICON"), k -> new ArrayList<>());
        dialog(click(p, R.id.rl_icon)).findViewById(R.id.rl_take_photo).performClick();
        // The shutter writes a 640x480 JPEG to the temporary avatar path, which then becomes the
        // crop source.
        forResult(p, CameraActivity.class, c -> click(c, R.id.btn_shutter));
        File photo = new File(ImageUtils.getImagePath("tempsrcavatar.jpg", app));
        assertEquals(jpeg(640, 480).length, photo.length());
        crop(p, Uri.fromFile(photo), jpeg(150, 150));
        // The crop output path is the same file as the camera photo, so after cropping it holds
        // the 150x150 bytes, and those bytes must be what was uploaded.
        await(() -> icon.size() == 1 && avatar(p).getWidth() == 150);
        byte[] sent = server.data().blobs.get(server.data().uploads.get(icon.get(0)).url).bytes;
        assertArrayEquals(Files.readAllBytes(photo.toPath()), sent);

        String first = icon.get(0);
        album(p, jpeg(150, 150));
        // A second avatar replaces the first in the icon list instead of adding to it; the list is
        // read under the server data's lock because it can change while the check runs.
        await(() -> {
            synchronized (server.data()) {
                return icon.size() == 1 && !icon.contains(first);
            }
        });
        int uploads = server.data().uploads.size();
        // Invalid image data is made to fail decoding, so an undecodable crop output yields the
        // no-output toast and no new upload.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device decodes
        album(p, "not a picture".getBytes()); // the crop app writes nothing that decodes
        assertEquals("没有输出文件", toast());
        assertEquals(uploads, server.data().uploads.size());
        // With the server stopped, a valid crop ends in the upload failure toast.
        server.stop();
        album(p, jpeg(150, 150));
        assertEquals(p.getString(R.string.iamge_upload_failure), toast());
    }

    /**
     * Picks a fixed media URI from the album and expects it to be passed to the crop as the
     * source.
     */
    private void album(Activity p, byte[] cropped) throws Exception {
        dialog(click(p, R.id.rl_icon)).findViewById(R.id.rl_select_album).performClick();
        ShadowActivity.IntentForResult pick = started(p, i -> Intent.ACTION_PICK.equals(i.getAction()));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop(p, picked, cropped);
    }

    @Test
    public void logoutUploadsPendingPhotosFirst() {
        DBManager.getDBManager(app).delete("h5_image", null, null); // rows other tests left in the shared database
        H5Activity h5 = appPage("zhangsan", "Abc12345");
        // Two base64 photos for tasks T1 and T2 are queued locally through the bridge before
        // logout.
        String jpg = Base64.getEncoder().encodeToString(jpeg(8, 8));
        js(h5).getBasePicture("PA_TASK", "T1", "TASK_PHOTO", jpg);
        js(h5).getBasePicture("PA_TASK", "T2", "TASK_PHOTO", jpg);
        PresionInfoActivity p = profile(h5);
        ((AlertDialog) dialog(click(p, R.id.tv_logout))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(p, LoginActivity.class);
        assertEquals(0, DBManager.getDBManager(app).getRecords("h5_image", null).size());
        assertEquals(1, server.data().owners.get(Data.ownerKey("PA_TASK", "T1", "TASK_PHOTO")).size());
        assertEquals(1, server.data().owners.get(Data.ownerKey("PA_TASK", "T2", "TASK_PHOTO")).size());
        // The session token leaves the server's token table, which may happen after the login
        // screen shows, hence the wait.
        await(() -> !server.data().tokens.containsKey(token));
    }

    @Test
    public void testAddressModeLoadsAndKeepsUrl() {
        PresionInfoActivity p = profile(sdkPage("zhangsan"));
        // The test address entry appears only after a tap on the post row followed by 16 rounds of
        // a name tap and a department tap; during every round it stays hidden.
        click(p, R.id.rl_post_flag);
        for (int i = 0; i < 16; i++) {
            assertFalse(shown(click(p, R.id.rl_name).findViewById(R.id.test_url)));
            click(p, R.id.rl_department_flag);
        }
        assertTrue(shown(p.findViewById(R.id.test_url)));
        // The entry opens a page screen for typing an address; search loads the typed URL as it
        // stands and save stores it under h5_test.
        H5Activity t = next(click(p, R.id.test_url), H5Activity.class);
        idle(50);
        assertEquals("输入测试地址", text(t, R.id.tv_title));
        String url = server.url() + "/h5/mytask/?accessToken=" + token;
        ((TextView) t.findViewById(R.id.edittext_search)).setText(url);
        assertEquals(url, shadowOf(web(click(t, R.id.bt_search))).getLastLoadedUrl());
        click(t, R.id.bt_save);
        assertEquals(url, prefs.getString("h5_test", null));
    }
}
