/*
 * Drives the web page screen under Robolectric through the helpers of its base class. Each test
 * opens the page, then feeds it connectivity broadcasts, web view errors, back key presses or
 * bridge calls, and checks the javascript: URLs the page loads in answer and whether the activity
 * finishes. Load checks look only at URLs recorded after a remembered count, so earlier loads in
 * the same test cannot satisfy them. Network state reaches the page by two paths, connectivity
 * broadcasts and the telephony signal, and the page's offline mode overrides both.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;


import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import sdk.webview.fmc.com.fmcsdk.app.AppManager;

import java.util.List;
import java.util.Map;

/** The page itself: load, reload, back, and what it hears of the network. */
@RunWith(RobolectricTestRunner.class)
public class H5PageTest extends H5Page {
    /**
     * The two script URLs the page loads to tell its content about connectivity; most of the
     * assertions below compare against one of them.
     */
    static final String ONLINE = "javascript:onNetworkOnline()", OFFLINE = "javascript:onNetworkOffline()";

    /**
     * Broadcasts a connectivity change whose network info has the given type, connected when up is
     * true and disconnected otherwise.
     */
    private void network(boolean up, int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Sets the type name field directly so it agrees with the type: WIFI for TYPE_WIFI and
        // MOBILE for any other type.
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }

    @Test
    public void pageOpensWithBridgeAndHearsNetworkChanges() {
        open();
        // Opening loads the page URL first and then reports online exactly once.
        assertEquals(List.of(h5Url, ONLINE), since(0));
        assertNotNull(shadowOf(web).getJavascriptInterface("android"));
        // n marks how many URLs were recorded before the broadcasts, so only what they cause is
        // compared.
        int n = urls.size();
        network(false, ConnectivityManager.TYPE_MOBILE);
        network(true, ConnectivityManager.TYPE_MOBILE);
        network(true, ConnectivityManager.TYPE_WIFI);
        // Three broadcasts (down, up on mobile, up on Wi-Fi) yield only two scripts, so the page
        // reports a change of online state and not each broadcast.
        assertEquals(List.of(OFFLINE, ONLINE), since(n));
    }

    @Test
    public void newIntentBuildsTheScreenOnce() {
        open();
        // onNewIntent is protected, so it is called by reflection with the intent the activity
        // already has; 20 ms of looper time then lets any posted rebuilding run.
        ReflectionHelpers.callInstanceMethod(act, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, act.getIntent()));
        idle(20);
        ViewGroup frame = AppManager.getAppManager().currentActivity().findViewById(R.id.web_framlayout);
        int webViews = 0;
        // More than one web view in the frame would mean the second intent built the screen a
        // second time.
        for (int i = 0; i < frame.getChildCount(); i++) if (frame.getChildAt(i) instanceof X5WebView) webViews++;
        assertEquals(1, webViews);
    }

    /**
     * Reports a main-frame load failure to the web view client, with the description of a name
     * lookup failure, then runs pending main-looper work so the reload prompt shows.
     */
    private void loadFails() {
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(h5Url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        idle(0);
    }

    @Test
    public void loadErrorPromptsReloadUntilPageReportsIn() throws Exception {
        open();
        loadFails();
        int n = urls.size();
        // Confirming the prompt reloads the page URL and loads nothing else.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(List.of(h5Url), since(n));
        // Once the page calls initCallback with true, a later failure opens no new dialog, so the
        // prompt only appears while the page has not reported in.
        page("initCallback", "true");
        int shown = ShadowDialog.getShownDialogs().size();
        loadFails();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void gotoIndexAndReloadLoadThePageAgain() throws Exception {
        open();
        // gotoIndex clears the view and loads the page URL again; reloadWebview loads the same
        // URL.
        assertEquals(List.of(h5Url), page("gotoIndex"));
        assertTrue(shadowOf(web).wasClearViewCalled());
        assertEquals(List.of(h5Url), page("reloadWebview"));
    }

    @Test
    public void backGoesBackInThePageAndDoublePressOffersExit() throws Exception {
        open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        int n = urls.size();
        // With the default settings a back press is handed to the page script instead of leaving.
        act.dispatchKeyEvent(back);
        assertEquals(List.of("javascript:onNativeGoBack()"), since(n));
        // With IS_SDK false the two further presses give the page one more back and open an exit
        // prompt; 400 ms of looper time lets a delayed dialog appear before it is confirmed.
        prefs.edit().putBoolean("IS_SDK", false).commit();
        act.dispatchKeyEvent(back);
        act.dispatchKeyEvent(back);
        idle(400);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("javascript:onNativeGoBack()"), since(n + 1));
        assertTrue(act.isFinishing());
    }

    @Test
    public void backFromPageClosesScreen() throws Exception {
        open();
        // The page's back call finishes the activity directly, without a prompt.
        page("back");
        assertTrue(act.isFinishing());
    }

    @Test
    public void workStatusFollowsSignal() throws Exception {
        open();
        assertEquals(List.of(ONLINE), page("getWorkStatus"));
        int n = urls.size();
        // A default SignalStrength makes the page report offline at once, and the status query
        // then answers offline too.
        shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength());
        assertEquals(List.of(OFFLINE), since(n));
        assertEquals(List.of(OFFLINE), page("getWorkStatus"));
        // getWifiStatus answers through the named callback: '1' with the default active network
        // and '0' once a connected Wi-Fi network is active.
        assertEquals(List.of("javascript:wifi('1')"), page("getWifiStatus", "wifi"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(List.of("javascript:wifi('0')"), page("getWifiStatus", "wifi"));
        assertEquals(List.of("javascript:has(true)"), page("isHaveOfflineApi", "has"));
    }

    @Test
    public void offlineModeKeepsPageOffline() throws Exception {
        open();
        // Mode 1 reports offline at once; while it holds, a Wi-Fi up broadcast loads nothing and
        // the status query still answers offline.
        assertEquals(List.of(OFFLINE), page("setNetworkMode", "1"));
        int n = urls.size();
        network(true, ConnectivityManager.TYPE_WIFI);
        assertEquals(List.of(), since(n));
        assertEquals(List.of(OFFLINE), page("getWorkStatus"));
        // Mode 0 reports online again, yet with no active network the status query answers
        // offline.
        assertEquals(List.of(ONLINE), page("setNetworkMode", "0"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(List.of(OFFLINE), page("getWorkStatus"));
    }
}
