/*
 * Base for tests that act as the web page: it opens H5Activity with the same extras FMSdk.startH5
 * uses, reaches the page's JsInterface, and reads back the javascript: callbacks the activity
 * sends. Helpers hand results between H5Activity and the screens it starts (next, run, result),
 * wait for dialogs the H5 screen shows, and read rows from fmc.db. Media is a small content
 * provider that turns a picked file's Uri into its path, for album tests. The h5, web and page
 * fields are set by openH5 and are valid only after it runs.
 */
package sdk.webview.fmc.com.fmcsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.zaldalio.uniplugin.ifmmodule.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;


import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.h5.X5WebView;

/** H5Activity opened as FMSdk.startH5 does; the test plays the page on its `android` object. */
public abstract class H5PagePlayer extends TestSupport {
    protected H5Activity h5;
    protected android.webkit.WebView web;
    protected JsInterface page;

    /** The device: a back camera, and the permissions granted. */
    protected void grant() {
        // Registers one camera at id 0 with orientation 90 so CaptureActivity and CameraActivity
        // find a back camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected void openH5(Intent intent) {
        // Clears the recorded page URLs so that calls() sees only the callbacks sent by this
        // screen.
        Pages.urls.clear();
        h5 = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        // Lets the main looper run work posted during setup, such as the first page load, before
        // the web view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Child 0 of web_framlayout is the X5WebView; its getView() is the platform WebView that
        // holds the "android" JavaScript interface.
        web = (android.webkit.WebView) ((X5WebView) ((ViewGroup) h5.findViewById(R.id.web_framlayout)).getChildAt(0)).getView();
        page = (JsInterface) shadowOf(web).getJavascriptInterface("android");
    }

    protected void openH5(String token) {
        // The token goes in h5_url as accessToken, together with fromUN=true.
        openH5(new Intent(app, H5Activity.class).putExtra("h5_title", "").putExtra("hideH5Header", false)
                .putExtra("h5_url", server.url() + "/?accessToken=" + token + "&fromUN=true"));
    }

    /** The page's callbacks to cb so far, each argument without its quotes ("…" ones read as JSON strings). */
    protected List<String> calls(String cb) {
        List<String> out = new ArrayList<>();
        for (String u : Pages.urls) {
            // Keeps only URLs that call this callback, skipping other callbacks and ordinary page
            // loads.
            if (!u.startsWith("javascript:" + cb + "(")) continue;
            // Drops the prefix and the closing ")": for cb "g", cb.length()+12 = 13 = length of
            // "javascript:g(" ("javascript:" is 11 characters plus "(").
            String arg = u.substring(cb.length() + 12, u.length() - 1);
            // A double-quoted argument is decoded as JSON, which undoes escapes; a single-quoted
            // one only loses one leading and one trailing quote; anything else passes unchanged.
            out.add(arg.startsWith("\"") ? JsonParser.parseString(arg).getAsString() : arg.replaceAll("^'|'$", ""));
        }
        return out;
    }

    /** Waits for `javascript:cb(…)` and returns its argument. */
    protected String callback(String cb) {
        waitFor(() -> !calls(cb).isEmpty());
        // Returns the earliest call; later calls to the same callback need calls().
        return calls(cb).get(0);
    }

    protected ShadowActivity.IntentForResult next() {
        ShadowActivity.IntentForResult started = shadowOf(h5).getNextStartedActivityForResult();
        // Fails at once if H5Activity started nothing for a result, instead of waiting.
        if (started == null) throw new AssertionError("nothing started");
        return started;
    }

    /** Runs the started screen, then hands its result back to H5Activity as the system does. */
    protected <T extends Activity> T run(ShadowActivity.IntentForResult started, Class<T> cls, Consumer<T> act) {
        // Checks the started screen is the expected class before building it, so a wrong screen
        // fails with its intent in the message.
        if (!started.intent.getComponent().getClassName().equals(cls.getName())) throw new AssertionError(started.intent);
        T a = Robolectric.buildActivity(cls, started.intent).setup().get();
        act.accept(a);
        // Waits for the screen to finish on its own; only then are its result code and intent
        // final.
        waitFor(a::isFinishing);
        result(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return a;
    }

    protected void result(ShadowActivity.IntentForResult started, int code, Intent data) {
        // Delivers the result to H5Activity's onActivityResult under the original request's
        // intent.
        shadowOf(h5).receiveResult(started.intent, code, data);
    }

    /** The dialog of this class that the H5 screen has shown. */
    protected Dialog dialog(Class<?> cls) {
        // Only dialogs whose context unwraps to this H5Activity count, so dialogs from other
        // screens are ignored.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> cls.isInstance(d) && owner(d) == h5));
        return ShadowDialog.getShownDialogs().stream().filter(d -> cls.isInstance(d) && owner(d) == h5).findFirst().get();
    }

    private static Context owner(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    protected List<Record> rows(String table, String where) {
        return DBManager.getDBManager(app).getRecords(table, where);
    }

    /** The media store as the picker's Uri resolves: its `_data` column is the file's path. */
    public static class Media extends ContentProvider {
        /**
         * Shared across the provider instance and the test: the last registered file is what every
         * query returns.
         */
        static String path;
        /**
         * Sets the path, registers the provider under authority "media", and returns the content
         * Uri that the picker result will carry.
         */
        static Uri register(String file) {
            path = file;
            Robolectric.buildContentProvider(Media.class).create("media");
            return Uri.parse("content://media/external/file/1");
        }
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri, projection and selection: every query yields one row whose _data column
         * holds the path.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
