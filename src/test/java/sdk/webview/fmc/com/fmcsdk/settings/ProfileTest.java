package sdk.webview.fmc.com.fmcsdk.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fmcserver.Data;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.activity.PresionInfoActivity;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ScreenSupport {

    @Test
    public void s1_showsSavedUserAndServerPhoto() {
        PresionInfoActivity p = profile(sdkPage("zhangsan"));
        assertEquals("张三", text(p, R.id.tv_fullname));
        assertEquals("13800000001", text(p, R.id.tv_phone));
        assertEquals("zhangsan@example.com", text(p, R.id.tv_email));
        assertEquals("Maintenance", text(p, R.id.tv_department));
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
        assertEquals(2, DBManager.getDBManager(app).getRecords("h5_image", null).size());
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
}
