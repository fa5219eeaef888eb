/*
 * Runs the standard-mode flow from start to finish. The SDK starts in standard mode against the
 * test server, a user logs in on the login screen, and the H5 screen is built from the intent that
 * login queues. The test then checks the services started after login, the push alias, the saved
 * login time and the server's login history. Last come the password-change dialog and the update
 * dialog, which installs an archive already downloaded to external storage. Server data seeded
 * before login decides which prompts appear.
 */
package sdk.webview.fmc.com.fmcsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.EditText;

import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.service.UploadImageService;
import sdk.webview.fmc.com.fmcsdk.util.DateUtil;
import sdk.webview.fmc.com.fmcsdk.view.ChangePasswordDialog;
import sdk.webview.fmc.com.fmcsdk.view.GPSCustomDialog;

/** Standard mode, the way a standard app runs it: FMSdk.standard, the login screen, then H5. */
@RunWith(RobolectricTestRunner.class)
public class H5StandardTest extends H5PagePlayer {

    @Test
    public void standardMode() throws Exception {
        // Permissions are granted before any screen opens, so the single click on the login button
        // below is enough.
        grant();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server address comes from the running test server, so every request in this test
        // reaches its seeded data.
        FMSdk.standard(true, "fmc", "20240101000000", server.url(), app);
        // lisi has agreed to the current privacy agreement, and the server asks him to change his password
        server.data().operationLogs.add(new HashMap<>(Map.of("staffId", "100002", "modifyContent", "AGREEMENT", "remark", "2")));
        // What the package manager reads from the downloaded archive: this app, signed with its key
        File apk = new File(Environment.getExternalStorageDirectory(), "fmc/fmc/apk/fmc_20250601120000.apk");
        // self is the installed package's own mutable info, and the same object is then registered
        // as the archive's info. Both the installed app and the archive therefore report the one
        // signature set here.
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.signatures = new Signature[]{new Signature("c0ffee")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), self);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("lisi");
        ((EditText) login.findViewById(R.id.login_password)).setText("lisi123");
        login.findViewById(R.id.login_btn).performClick();
        // Login finishes asynchronously, so the test waits until an activity start has been queued
        // before taking it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The H5 screen is built from the exact intent login queued and kept in the shared h5
        // field.
        h5 = Robolectric.buildActivity(H5Activity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // getNextStartedService pops services in start order, so the first call gets the location
        // service and the second gets the upload service.
        Intent gps = shadowOf(app).getNextStartedService(), upload = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), gps.getComponent().getClassName());
        assertEquals("60000", gps.getStringExtra("gpsTime"));
        assertEquals(UploadImageService.class.getName(), upload.getComponent().getClassName());
        // Both the push alias and the login time are set in the background, so each is polled. The
        // alias is the staff id 100002, not the login name.
        waitFor(() -> "100002".equals(JPushInterface.getAlias()));
        waitFor(() -> DateUtil.getCurrentDate().equals(prefs.getString("login_time", "")));
        assertEquals("100002", server.data().loginHistory.get(0).get("loginId"));

        // The change is asked for because the server seeded above flags lisi, whose old password
        // is typed into the first field.
        Dialog pwd = dialog(ChangePasswordDialog.class);
        ((EditText) pwd.findViewById(R.id.et_initial_password)).setText("lisi123");
        ((EditText) pwd.findViewById(R.id.et_new_password)).setText("Lisi2025");
        ((EditText) pwd.findViewById(R.id.et_again_new_password)).setText("Lisi2025");
        pwd.findViewById(R.id.confirm).performClick();
        // The dialog closes only after the server accepts the change, so its closing marks the
        // point where the server state can be checked.
        waitFor(() -> !pwd.isShowing());
        assertEquals("Lisi2025", server.data().user("lisi").password);
        // PSD_MODIFIY drops to "0" once the change succeeds.
        assertEquals("0", prefs.getString("PSD_MODIFIY", ""));

        Dialog update = dialog(GPSCustomDialog.class);
        assertArrayEquals(server.data().blobs.get("/app/fmc_20250601120000.apk").bytes, Files.readAllBytes(apk.toPath()));
        update.findViewById(R.id.confirm).performClick();
        // Confirming starts the installer with the package-archive MIME type and a content Uri
        // rather than a file Uri.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // Only one activity is started by the confirm; nothing else is queued after the installer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
