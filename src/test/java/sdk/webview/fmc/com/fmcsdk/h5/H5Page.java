/*
 * Opens H5Activity the way a signed-in host does and drives its page from the test. It calls
 * methods on the `android` bridge object by reflection and returns the urls the WebView loaded
 * since each call, read from the list the Pages shadow keeps.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.zaldalio.uniplugin.ifmmodule.R;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.TestSupport;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;

/**
 * Opens H5Activity as FMSdk.startH5 does after a login, and plays the page: calls the
 * `android` object on the bridge's behalf and reads every url the WebView was asked to load.
 */
public abstract class H5Page extends TestSupport {
    /**
     * The list is the Pages shadow's own, cleared before each test, so it holds every loadUrl of
     * any WebView in the order they were made.
     */
    static final List<String> urls = Pages.urls;
    protected H5Activity act;
    protected android.webkit.WebView web;
    protected String h5Url;
    protected String token;

    protected void open() {
        open("zhangsan");
    }

    /**
     * The login comes first because the page url carries the token; the short idle lets the page's
     * start-up posts run before the view is looked up.
     */
    protected void open(String loginId) {
        token = login(loginId);
        h5Url = server.url() + "/?accessToken=" + token + "&fromUN=true";
        act = Robolectric.buildActivity(H5Activity.class, new Intent(app, H5Activity.class).putExtra("h5_title", "")
                .putExtra("hideH5Header", false).putExtra("h5_url", h5Url)).setup().get();
        idle(20);
        ViewGroup frame = act.findViewById(R.id.web_framlayout);
        // The frame's first child is the X5 WebView, and getView() gives the platform WebView
        // whose shadow holds the bridge.
        web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) frame.getChildAt(0)).getView();
    }

    /** window.android.name(args...); returns the urls loaded since. */
    protected List<String> page(String name, String... args) throws Exception {
        // The list size before the call marks where the new urls begin for since().
        int from = urls.size();
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // Every public method with that name and argument count is invoked; if none matches,
        // nothing is called and the result is empty, and a match whose parameters are not all
        // String makes invoke throw.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.invoke(bridge, (Object[]) args);
            }
        }
        return since(from);
    }

    protected static List<String> since(int from) {
        // Bridge callbacks are posted to the main looper, so tasks already due are run before
        // reading; a copy is returned because the list keeps growing.
        idle(0);
        return new ArrayList<>(urls.subList(from, urls.size()));
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
