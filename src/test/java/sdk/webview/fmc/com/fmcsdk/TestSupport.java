package sdk.webview.fmc.com.fmcsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
        server = FmcServer.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("base_address_url", server.url()).putBoolean("IS_SDK", true).commit();
        FMSdk.init(app);
    }

    @After
    public void stopServer() {
        server.stop();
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
}
