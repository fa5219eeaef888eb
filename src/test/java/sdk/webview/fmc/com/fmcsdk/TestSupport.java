package sdk.webview.fmc.com.fmcsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.QueuedWork;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import org.junit.After;
import org.junit.Before;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import fmcserver.FmcServer;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;

/**
 * Starts the server replacement for each test, points base_address_url at it and runs
 * FMSdk.init, as the plug-in's ifmInit does.
 */
@Config(shadows = {TestSupport.Pages.class, TestSupport.JpegCamera.class, TestSupport.NullTextToast.class})
public abstract class TestSupport {
    protected FmcServer server;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // The process-wide singletons begin anew, as in a new process: no earlier test's
        // database, bus subscribers or open activities.
        set(DBManager.class, null, "instance", null);
        set(RxBus.class, RxBus.getDefault(), "bus", new SerializedSubject<>(PublishSubject.create()));
        ((List<?>) get(AppManager.class, "activityStack")).clear();
        Pages.urls.clear();
        server = FmcServer.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("base_address_url", server.url()).putBoolean("IS_SDK", true).commit();
        FMSdk.init(app);
    }

    @After
    public void stopServer() {
        server.stop();
        // The X5 SDK's own thread may still be writing its preferences. Robolectric drops unfinished
        // writes between tests, which would leave that thread, and the next FMSdk.init, waiting.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "TbsHandlerThread".equals(t.getName())) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
        QueuedWork.waitToFinish();
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static Object get(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Signs the user in the way the host does: a token from the server, then ifmCall's
     * FMSdk.call, which stores the user and the system settings. Returns the token.
     */
    protected String login(String loginId) {
        String token = server.data().newSession(server.data().user(loginId)).token;
        int[] status = {0};
        Map<String, String> param = new HashMap<>();
        param.put("url", server.url());
        param.put("token", token);
        FMSdk.call(param, s -> status[0] = s);
        waitFor(() -> status[0] != 0);
        if (status[0] != 200) {
            throw new AssertionError("login status " + status[0]);
        }
        return token;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A JPEG of a w x h gradient. */
    public static byte[] jpeg(int w, int h) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, x * 255 / w << 16 | y * 255 / h);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The camera hands over a real JPEG (ShadowCamera gives an empty array). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(640, 480), null);
        }
    }

    /** Every url a WebView is asked to load, in order (ShadowWebView keeps only the last). */
    @Implements(android.webkit.WebView.class)
    public static class Pages extends ShadowWebView {
        public static final List<String> urls = new CopyOnWriteArrayList<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            urls.add(url);
            super.loadUrl(url, headers);
        }
    }

    /** Toast.makeText takes a null text as Android does (ShadowToast would throw). */
    @Implements(Toast.class)
    public static class NullTextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }
}
