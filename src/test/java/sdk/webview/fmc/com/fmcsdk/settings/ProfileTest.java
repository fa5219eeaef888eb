package sdk.webview.fmc.com.fmcsdk.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import fmcserver.Data;
import sdk.webview.fmc.com.fmcsdk.activity.CameraActivity;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.activity.PresionInfoActivity;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ScreenSupport {

    @Test
    public void s1_showsSavedUserAndServerPhoto() {
        Data d = server.data();
        Data.Upload u = new Data.Upload();
        u.id = "9";
        u.url = "/file/9.jpg";
        d.uploads.put(u.id, u);
        d.blobs.put(u.url, new Data.Blob("image/jpeg", jpeg(64, 48)));
        d.owners.put(Data.ownerKey("PA_STAFF", "100001", "ROLE_APP_ICON"), List.of(u.id));
        H5Activity h5 = sdkPage("zhangsan");
        js(h5).setAvatarAuth("1");
        PresionInfoActivity p = profile(h5);
        assertEquals("张三", text(p, R.id.tv_fullname));
        assertEquals("zhangsan", text(p, R.id.tv_account));
        assertEquals("13800000001", text(p, R.id.tv_phone));
        assertEquals("zhangsan@example.com", text(p, R.id.tv_email));
        assertEquals("Maintenance", text(p, R.id.tv_department));
        assertTrue(shown(p.findViewById(R.id.rl_icon)));
        assertFalse(shown(p.findViewById(R.id.tv_logout)));
        await(() -> avatar(p).getWidth() == 64);
        assertEquals(48, avatar(p).getHeight());
    }

    static Bitmap avatar(PresionInfoActivity p) {
        return ((BitmapDrawable) ((ImageView) p.findViewById(R.id.my_avatar)).getDrawable()).getBitmap();
    }

    private void confirm(PresionInfoActivity p, int row, int field, String value) {
        click(p, row);
        Dialog d = dialog();
        type(d, field, value);
        d.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void s2_editsPhoneAndEmail() {
        PresionInfoActivity p = profile(sdkPage("zhangsan"));
        Data.User u = server.data().user("zhangsan");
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

    private void password(PresionInfoActivity p, String old, String pw, String again) {
        click(p, R.id.rl_modify_password);
        Dialog d = dialog();
        type(d, R.id.et_initial_password, old);
        type(d, R.id.et_new_password, pw);
        type(d, R.id.et_again_new_password, again);
        d.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void s3_changesPassword() {
        PresionInfoActivity p = profile(appPage("zhangsan", "Abc12345"));
        Data.User u = server.data().user("zhangsan");
        password(p, "wrong", "Xyz98765", "Xyz98765");
        assertEquals(p.getString(R.string.msg_setting_psdiserror), toast());
        password(p, "Abc12345", "Xyz98765", "Xyz98766");
        assertEquals(p.getString(R.string.hint_setting_psdisdifferent), toast());
        password(p, "Abc12345", "Abc12345", "Abc12345");
        assertEquals(p.getString(R.string.msg_setting_psdequalsodlpsw), toast());
        password(p, "Abc12345", "Ab1", "Ab1");
        assertEquals(p.getString(R.string.msg_setting_psdlengtherror8), toast());
        password(p, "Abc12345", "Abc1234", "Abc1234");
        assertEquals(p.getString(R.string.msg_setting_psdlengtherror8), toast());
        password(p, "Abc12345", "abcdefg1", "abcdefg1");
        assertEquals(p.getString(R.string.msg_setting_psdlengtherror_letter), toast());
        password(p, "Abc12345", "Abc_1234", "Abc_1234");
        assertEquals(p.getString(R.string.msg_setting_psdlengtherror_letter), toast());
        password(p, "Abc12345", "Xyz98765", "Xyz98765");
        await(() -> u.password.equals("Xyz98765"));
        assertEquals(p.getString(R.string.change_success), toast());
        password(p, "Xyz98765", "Qrs45678", "Qrs45678");
        assertEquals(p.getString(R.string.change_success), toast());
        await(() -> u.password.equals("Qrs45678"));
    }

    @Test
    public void s5_logoutUploadsPendingPhotosFirst() {
        H5Activity h5 = appPage("zhangsan", "Abc12345");
        String jpg = "/9j/4AAQSkZJRgABAQEASABIAAD/2wBDAP//////////////////////////////////////////////////////////////////////////////////////wgALCAABAAEBAREA/8QAFBABAAAAAAAAAAAAAAAAAAAAAP/aAAgBAQABPxA=";
        js(h5).getBasePicture("PA_TASK", "T1", "TASK_PHOTO", jpg);
        js(h5).getBasePicture("PA_TASK", "T2", "TASK_PHOTO", jpg);
        PresionInfoActivity p = profile(h5);
        click(p, R.id.tv_logout);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(p).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, DBManager.getDBManager(app).getRecords("h5_image", null).size());
        assertEquals(1, server.data().owners.get(Data.ownerKey("PA_TASK", "T1", "TASK_PHOTO")).size());
        assertEquals(1, server.data().owners.get(Data.ownerKey("PA_TASK", "T2", "TASK_PHOTO")).size());
        await(() -> !server.data().tokens.containsKey(token));
    }

    /** Plays the crop app: checks what it was asked, writes its 150x150 output and returns. */
    private void crop(PresionInfoActivity p, Uri source) throws IOException {
        ShadowActivity.IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(source, crop.intent.getData());
        assertEquals(150, crop.intent.getIntExtra("outputX", 0));
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ImageUtils.getImagePath("tempsrcavatar.jpg", app), out.getPath());
        Files.write(Paths.get(out.getPath()), jpeg(150, 150));
        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    @Config(shadows = ScreenSupport.JpegCamera.class)
    public void s4_changesAvatarFromCameraAndAlbum() throws Exception {
        H5Activity h5 = sdkPage("zhangsan");
        js(h5).setAvatarAuth("1");
        PresionInfoActivity p = profile(h5);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        List<String> icon = server.data().owners.computeIfAbsent(Data.ownerKey("PA_STAFF", "100001", "ROLE_APP_ICON"), k -> new ArrayList<>());
        click(p, R.id.rl_icon);
        dialog().findViewById(R.id.rl_take_photo).performClick();
        forResult(p, CameraActivity.class, c -> click(c, R.id.btn_shutter));
        File photo = new File(ImageUtils.getImagePath("tempsrcavatar.jpg", app));
        assertEquals(jpeg(640, 480).length, photo.length());
        crop(p, Uri.fromFile(photo));
        await(() -> icon.size() == 1 && avatar(p).getWidth() == 150);
        byte[] sent = server.data().blobs.get(server.data().uploads.get(icon.get(0)).url).bytes;
        assertArrayEquals(Files.readAllBytes(photo.toPath()), sent);

        String first = icon.get(0);
        click(p, R.id.rl_icon);
        dialog().findViewById(R.id.rl_select_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop(p, picked);
        await(() -> {
            synchronized (server.data()) {
                return icon.size() == 1 && !icon.contains(first);
            }
        });
    }

    @Test
    public void s15_testAddressModeLoadsAndKeepsUrl() {
        PresionInfoActivity p = profile(sdkPage("zhangsan"));
        click(p, R.id.rl_post_flag);
        for (int i = 0; i < 16; i++) {
            click(p, R.id.rl_name);
            assertFalse(shown(p.findViewById(R.id.test_url)));
            click(p, R.id.rl_department_flag);
        }
        assertTrue(shown(p.findViewById(R.id.test_url)));
        click(p, R.id.test_url);
        H5Activity t = next(p, H5Activity.class);
        idle(50);
        assertEquals("输入测试地址", text(t, R.id.tv_title));
        String url = server.url() + "/h5/mytask/?accessToken=" + token;
        ((TextView) t.findViewById(R.id.edittext_search)).setText(url);
        click(t, R.id.bt_search);
        assertEquals(url, shadowOf(web(t)).getLastLoadedUrl());
        click(t, R.id.bt_save);
        assertEquals(url, prefs.getString("h5_test", null));
    }
}
