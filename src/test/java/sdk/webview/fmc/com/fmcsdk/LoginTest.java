/*
 * Exercises the login screen as ifmCall opens it when no server address is saved, and the screens
 * reached from it: address setup and QR scanning, forgotten password, the agreement in its two
 * modes, and About. Each screen is built from the intent the previous one queued. Results of
 * screens started for a result are handed back by hand with receiveResult. Permission prompts are
 * answered directly through the activity shadows, and server-side agreement records, operation
 * logs, tokens and users are seeded or inspected through server.data().
 */
package sdk.webview.fmc.com.fmcsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import sdk.webview.fmc.com.fmcsdk.activity.*;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;

/** The login screen as ifmCall opens it with no saved address, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {
    /**
     * The controller is kept so a test can pause and resume the login screen and make it fetch the
     * agreement again.
     */
    private ActivityController<LoginActivity> loginScreen;

    /** ifmCall with no saved address opens LoginActivity; with an address, it is then set (as ConnectSettingActivity does). */
    private LoginActivity openLogin(boolean address) {
        prefs.edit().remove("base_address_url").commit();
        FMSdk.call(new HashMap<>(), s -> { });
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        if (address) {
            // The address is saved after the start but before the screen is built, so the screen's
            // setup finds it.
            prefs.edit().putString("base_address_url", server.url()).commit();
        }
        loginScreen = Robolectric.buildActivity(LoginActivity.class, i).setup();
        LoginActivity a = loginScreen.get();
        shadowOf(a).getNextStartedActivityForResult(); // the same start, also kept in this list
        if (address) {
            // With an address set, the screen fetches the agreement. Waiting until it is stored
            // means every test begins with it loaded.
            waitFor(() -> PreferencesHelper.getData(AgreementBean.class) != null);
        }
        return a;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent started) {
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user allows what the system prompt asks (the prompt's own screen is left out). */
    private void grant(Activity a) {
        // Exactly the last requested permissions are granted. The prompt's for-result entry is
        // then popped, so later getNextStartedActivityForResult calls see the app's own starts,
        // such as the scanner and the agreement.
        shadowOf(app).grantPermissions(shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(a).getNextStartedActivityForResult();
    }

    /** Types name and password and taps login; grants what it asks for on the prompt and taps again. */
    private void login(LoginActivity a, String name, String password) {
        type(a, R.id.login_username, name);
        type(a, R.id.login_password, password);
        // The request is compared by identity. A new request object after the click means login
        // stopped to ask, so the permissions are granted and the button is clicked once more. With
        // no new request, the first click stands.
        Object asked = shadowOf(a).getLastRequestedPermission();
        click(a.findViewById(R.id.login_btn));
        if (shadowOf(a).getLastRequestedPermission() != asked) {
            grant(a);
            click(a.findViewById(R.id.login_btn));
        }
    }

    /** The server holds the user's consent to agreement version 2 (the seed's). */
    private void agreed(String userId) {
        // Seeding consent to version "2" lets login skip the agreement screen.
        // newAgreementVersionDisagreeStopsAgreeRecordsAndLogsIn, which seeds none, gets the
        // screen.
        server.data().operationLogs.add(new HashMap<>(Map.of("staffId", userId, "modifyContent", "AGREEMENT", "remark", "2")));
    }

    private static void click(View v) {
        v.performClick();
        // Work that the click posts to the main looper runs before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void loginOpensH5HomeWithUserAndSettings() {
        agreed("100003");
        LoginActivity a = openLogin(true);
        type(a, R.id.login_username, "wangwu");
        type(a, R.id.login_password, "Wang#2024");
        click(a.findViewById(R.id.login_btn));
        // the user refuses the system prompt: login goes on without the permissions
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Every requested permission is answered as denied, delivered straight to the activity's
        // callback.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        waitFor(a::isFinishing);
        Intent h5 = shadowOf(a).getNextStartedActivity();
        User user = PreferencesHelper.getData(User.class);
        String token = user.getRecord().getAccessToken();
        assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
        // The H5 address is built as the server url, then "/?accessToken=", the saved token, then
        // "&fromUN=true".
        assertEquals(server.url() + "/?accessToken=" + token + "&fromUN=true", h5.getStringExtra("h5_url"));
        assertEquals("wangwu", user.getRecord().getLoginId());
        assertEquals("100003", server.data().tokens.get(token).userId);
        // The saved settings and language come from the server's login-time data.
        assertEquals("200", PreferencesHelper.getData(SystemSetting.class).getRecord().getCOMPRESSION_SIZE());
        assertEquals(2, prefs.getInt("lang", 0));
        assertEquals("wangwu", prefs.getString("last_login_name", ""));
    }

    @Test
    public void emptyNameEmptyPasswordAndWrongPasswordEachTellTheUser() {
        LoginActivity a = openLogin(true);
        login(a, "", "Abc12345");
        // The empty-field checks finish synchronously, so their toasts are asserted at once; the
        // wrong password needs the server's reply, so that toast is polled.
        assertEquals(a.getString(R.string.msg_login_usernameisnull), toast());
        login(a, "zhangsan", "");
        assertEquals(a.getString(R.string.msg_login_psdisnull), toast());
        login(a, "zhangsan", "wrong");
        // The toast must show the server's message text exactly.
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertFalse(a.isFinishing());
        // A failed login saves no user.
        assertNull(PreferencesHelper.getData(User.class));
    }

    @Test
    public void agreementOfOneRecordMustStayTickedNoAgreementLetsLoginOn() {
        // subList(1, 5).clear() removes records 1 to 4 and keeps only the first, so the seed holds
        // at least five records.
        server.data().agreement.subList(1, 5).clear();
        LoginActivity a = openLogin(true);
        CheckBox box = a.findViewById(R.id.checkbox);
        assertTrue(box.isChecked());
        // Unticking the box makes the next login stop with the read_agreement toast.
        click(box);
        login(a, "zhangsan", "Abc12345");
        assertEquals(a.getString(R.string.read_agreement), toast());
        server.data().agreement.clear();
        // Pausing and resuming makes the screen fetch the now empty agreement; isCustom becomes 0,
        // and login then goes on with the box still unticked.
        loginScreen.pause().resume();
        waitFor(() -> PreferencesHelper.getData(AgreementBean.class).getIsCustom() == 0);
        login(a, "zhangsan", "Abc12345");
        waitFor(a::isFinishing);
        assertEquals(H5Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addressDialogLeadsToConnectSettingWhichChecksAndSaves() {
        LoginActivity a = openLogin(false);
        // With no address saved, login shows a dialog asking for one instead of contacting a
        // server.
        login(a, "zhangsan", "Abc12345");
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.need_input_connect_address), ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
        click(d.findViewById(R.id.rl_input));
        ConnectSettingActivity c = open(ConnectSettingActivity.class, shadowOf(a).getNextStartedActivity());
        // Each pair is an input and the name of the string resource it must produce. The empty
        // input, the ftp address and a well-formed http address that is not the test server are
        // all refused.
        String[][] refused = {{"", "address_not_null"}, {"ftp://127.0.0.1:8080", "input_ok_adderss"}, {"http://a.cn", "input_ok_adderss"}};
        for (String[] r : refused) {
            type(c, R.id.address, r[0]);
            click(c.findViewById(R.id.connect_ok));
            // The resource is looked up by name, and the input itself serves as the failure
            // message.
            assertEquals(r[0], c.getString(c.getResources().getIdentifier(r[1], "string", c.getPackageName())), toast());
            assertFalse(c.isFinishing());
        }
        type(c, R.id.address, server.url() + "/");
        click(c.findViewById(R.id.connect_ok));
        assertTrue(c.isFinishing());
        assertEquals(server.url(), prefs.getString("base_address_url", ""));
    }

    /** An NV21 preview frame (640x480) holding a QR code of the text. */
    private static byte[] qrFrame(String text) throws Exception {
        // The 400x400 code sits at offset (120, 40), which centres it in the 640x480 frame:
        // (640-400)/2 = 120 and (480-400)/2 = 40.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 needs width*height*3/2 = 460800 bytes. Only the first 307200 bytes (the luma plane)
        // are filled below, and the chroma bytes stay zero.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                int mx = x - 120, my = y - 40;
                boolean dark = mx >= 0 && my >= 0 && mx < 400 && my < 400 && m.get(mx, my);
                // Dark modules become luma 0 and everything else becomes 255, giving the decoder
                // plain black on white.
                nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    /** CaptureActivity as started for a result; the camera hands it the frame; its result goes back. */
    private void scan(Activity caller, String text) throws Exception {
        // The caller's pending for-result start is the scanner, so it is popped and used to build
        // CaptureActivity.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        CaptureActivity cap = open(CaptureActivity.class, started);
        Camera camera = ReflectionHelpers.getField(cap, "camera");
        // The frame is handed to the private camera's preview callback. A decoded code finishes
        // the scanner, and its result is then passed back to the caller.
        shadowOf(camera).invokePreviewCallback(qrFrame(text));
        assertTrue(cap.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
    }

    @Test
    public void scannedAddressFillsTheFieldOtherCodesAreRefused() throws Exception {
        LoginActivity a = openLogin(false);
        click(a.findViewById(R.id.login_changeconnect));
        View scanRow = ShadowDialog.getLatestDialog().findViewById(R.id.rl_scan);
        // The first tap asks for the camera permission; after it is granted, the second tap opens
        // the settings screen.
        click(scanRow);
        grant(a);
        click(scanRow);
        ConnectSettingActivity c = open(ConnectSettingActivity.class, shadowOf(a).getNextStartedActivity());
        // The settings screen starts the scanner on its own, so scan reads the screen's own
        // pending start. A code holding a page URL under the server fills the field with only the
        // server url.
        scan(c, server.url() + "/h5/mytask/?x=1");
        EditText address = c.findViewById(R.id.address);
        assertEquals(server.url(), address.getText().toString());
        // Tapping the view beside the field starts another scan.
        click(((ViewGroup) address.getParent()).getChildAt(1));
        scan(c, "ASSET-500001");
        // A code that is not an address is refused with please_scan, and the field keeps the
        // earlier value.
        assertEquals(c.getString(R.string.please_scan), toast());
        assertEquals(server.url(), address.getText().toString());
    }

    @Test
    public void forgotPasswordOpensThePasswordPageOrTellsTheError() {
        LoginActivity a = openLogin(true);
        type(a, R.id.login_username, "zhangsan");
        click(a.findViewById(R.id.login_forget_password));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent h5 = shadowOf(a).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
        // The password page url adds statusBarHeight=0, the typed userName and language zh-CN.
        assertEquals(server.url() + "/h5/password/?statusBarHeight=0&userName=zhangsan&language=zh-CN", h5.getStringExtra("h5_url"));
        // With message verification switched off on the server, the next tap shows the connect
        // error dialog and starts no screen.
        server.data().messageVerify = false;
        click(a.findViewById(R.id.login_forget_password));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
        assertEquals(a.getString(R.string.msg_connect_error), msg.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void agreementLinkShowsTheAgreementReadOnly() {
        LoginActivity a = openLogin(true);
        click(a.findViewById(R.id.tv_xieyi));
        AgreementActivity g = open(AgreementActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals(server.data().agreement.get(0).get("value"), ((TextView) g.findViewById(R.id.tv_agreement)).getText().toString());
        // Opened from the link, the agreement is read only: the back button is visible and the
        // agree/disagree row is hidden.
        assertEquals(View.VISIBLE, g.findViewById(R.id.bt_back).getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.ll_button).getVisibility());
    }

    /** The agreement opened at login for its result; the user taps agree or disagree. */
    private void answerAgreement(LoginActivity a, int button) {
        // The agreement is started for a result only after the server replies to the login, so the
        // test polls for the start.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        AgreementActivity g = open(AgreementActivity.class, started);
        assertEquals(View.VISIBLE, g.findViewById(R.id.ll_button).getVisibility());
        click(g.findViewById(button));
        assertTrue(g.isFinishing());
        // The agree or disagree result is handed back to the login screen by hand.
        shadowOf(a).receiveResult(started, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
    }

    @Test
    public void newAgreementVersionDisagreeStopsAgreeRecordsAndLogsIn() {
        LoginActivity a = openLogin(true);
        login(a, "zhangsan", "Abc12345");
        // Without seeded consent, login opens the agreement first. Disagreeing keeps the screen
        // open, logs nothing and saves no user.
        answerAgreement(a, R.id.disagree);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertTrue(server.data().operationLogs.isEmpty());
        assertNull(PreferencesHelper.getData(User.class));
        login(a, "zhangsan", "Abc12345");
        answerAgreement(a, R.id.agree);
        waitFor(a::isFinishing);
        assertEquals(H5Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> log = server.data().operationLogs.get(0);
        assertEquals("2", log.get("remark"));
        assertEquals("AGREEMENT", log.get("modifyContent"));
        // The staff id is compared through String.valueOf because the stored log value need not be
        // a String.
        assertEquals("100001", String.valueOf(log.get("staffId")));
    }

    @Test
    public void aboutShowsVersionAndPicture() {
        // Consent is seeded so login goes straight through and fills the AboutBG preference that
        // the About page reads.
        agreed("100001");
        LoginActivity a = openLogin(true);
        login(a, "zhangsan", "Abc12345");
        waitFor(() -> !prefs.getString("AboutBG", "").isEmpty());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(s.findViewById(R.id.rl_about));
        AboutActivity about = open(AboutActivity.class, shadowOf(s).getNextStartedActivity());
        assertEquals(about.getString(R.string.version, "1.0", "20191021165201"), ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        BitmapDrawable pic = (BitmapDrawable) ((ImageView) about.findViewById(R.id.iv_about)).getDrawable();
        // The About picture decodes to a bitmap 200 pixels high.
        assertEquals(200, pic.getBitmap().getHeight());
    }
}
