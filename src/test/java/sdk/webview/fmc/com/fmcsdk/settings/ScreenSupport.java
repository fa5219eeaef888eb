/*
 * Shared helpers for screen tests: logging in by SDK or through the app's login screen, opening
 * the page, profile and settings, and following the activities each screen starts. Started
 * activities are found by polling the shadow's queue of intents started for a result, then built
 * by Robolectric from the same intent, so a test walks from screen to screen in the app's own
 * order. Each wait advances the main looper in 20 ms steps while it polls. The token field holds
 * the session of the latest login for later URLs and server checks.
 */
package sdk.webview.fmc.com.fmcsdk.settings;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;


import sdk.webview.fmc.com.fmcsdk.TestSupport;
import sdk.webview.fmc.com.fmcsdk.activity.*;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;

/** The page, the profile it opens, and the screens their intents start. */
public abstract class ScreenSupport extends TestSupport {
    /**
     * Set by each login helper; tests build page URLs and server checks from it.
     */
    String token;

    /** The page as the host opens it. */
    H5Activity page(String url) {
        // Builds the page with the extras a host passes and runs it to resumed; 50 ms of looper
        // time then lets posted setup finish.
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, new Intent(app, H5Activity.class)
                .putExtra("h5_title", "").putExtra("hideH5Header", false).putExtra("h5_url", url)).setup().get();
        idle(50);
        return h5;
    }

    /**
     * The frame's first child is cast to the wrapping web view and unwrapped to the platform
     * WebView that Robolectric shadows, so bridge and load checks go through it.
     */
    static android.webkit.WebView web(H5Activity h5) {
        ViewGroup frame = h5.findViewById(R.id.web_framlayout);
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) frame.getChildAt(0)).getView();
    }

    /**
     * The bridge object the page registered under the name android.
     */
    static JsInterface js(H5Activity h5) {
        return (JsInterface) shadowOf(web(h5)).getJavascriptInterface("android");
    }

    /** The host's login (SDK mode), then its page. */
    H5Activity sdkPage(String loginId) {
        token = login(loginId);
        // The login token goes into the page URL as accessToken.
        return page(server.url() + "/?accessToken=" + token + "&fromUN=true");
    }

    /** The app's own login screen, by a user who agreed to the current privacy agreement before. */
    H5Activity appPage(String loginId, String password) {
        // Points the SDK at the fake server before the login screen is built.
        FMSdk.standard(false, "fmsdk", "20250101", server.url(), app);
        // Records the prior agreement on the server as an operation log entry for this user.
        server.data().operationLogs.add(new HashMap<>(Map.of("staffId", server.data().user(loginId).userId,
                "modifyContent", "AGREEMENT", "remark", "2")));
        // Permissions are granted up front so the login screen's requests do not stop the flow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits until the agreement data is stored before filling in the credentials.
        await(() -> PreferencesHelper.getData(AgreementBean.class) != null);
        ((TextView) l.findViewById(R.id.login_username)).setText(loginId);
        ((TextView) l.findViewById(R.id.login_password)).setText(password);
        H5Activity h5 = next(click(l, R.id.login_btn), H5Activity.class);
        // The app login produced the token, so it is read from what the login stored.
        token = UserHelper.getToken();
        idle(50);
        return h5;
    }

    /** The profile, opened by the page's button. */
    static PresionInfoActivity profile(H5Activity h5) {
        js(h5).openPresionInfoActivity();
        return next(h5, PresionInfoActivity.class);
    }

    /** Settings, opened by the profile's title-bar gear. */
    static SettingActivity settings(PresionInfoActivity p) {
        return next(click(p, R.id.iv_right), SettingActivity.class);
    }

    /** The next start from makes that matches; the system's permission requests pass by. */
    static ShadowActivity.IntentForResult started(Activity from, Predicate<Intent> match) {
        // A one-element array lets the lambda hand the found intent out; each poll takes one
        // started intent off the queue, so non-matching ones, such as permission requests, are
        // consumed and skipped.
        ShadowActivity.IntentForResult[] r = {null};
        await(() -> {
            r[0] = shadowOf(from).getNextStartedActivityForResult();
            return r[0] != null && match.test(r[0].intent);
        });
        return r[0];
    }

    static Predicate<Intent> of(Class<?> cls) {
        // Matches only explicit intents for the given class; an intent with no component never
        // matches.
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Builds the target from the very intent the source started, so its extras arrive as the
        // app set them.
        return Robolectric.buildActivity(cls, started(from, of(cls)).intent).setup().get();
    }

    /** Runs the screen from started for a result, acts on it, and hands its result back. */
    static <T extends Activity> void forResult(Activity from, Class<T> cls, Consumer<T> act) {
        Intent i = started(from, of(cls)).intent;
        T t = Robolectric.buildActivity(cls, i).setup().get();
        act.accept(t);
        // Delivers the target's result code and data to the source as its activity result.
        shadowOf(from).receiveResult(i, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then; 0 runs only what
        // is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** waitFor with the clock running, so delayed messages come due. */
    static void await(BooleanSupplier condition) {
        waitFor(() -> {
            idle(20);
            return condition.getAsBoolean();
        });
    }

    static String toast() {
        // The toast record is reset after reading, so the next call waits for a new toast instead
        // of returning the same one.
        await(() -> ShadowToast.getLatestToast() != null);
        String s = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return s;
    }

    static <T extends Activity> T click(T a, int id) {
        // Runs what the click posted before returning the activity, so calls can be chained.
        a.findViewById(id).performClick();
        idle(0);
        return a;
    }

    /** The dialog a tap opened. */
    static Dialog dialog(Object tapped) {
        // The argument only lets the tap be written inline; the latest shown dialog is returned,
        // whatever opened it.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
