/*
 * Each test builds a fresh module and calls ifmInit, as the host does, then drives it or the FMSdk
 * / FMCManager statics. It checks the activities, services, toasts, preferences and callback
 * statuses that result. app, server, prefs, login and waitFor come from TestSupport. Callbacks
 * arrive asynchronously, so the helpers wait with waitFor before reading results. Helpers that
 * read an activity consume it from the queue, so a later read sees the next one.
 */
package com.zaldalio.uniplugin.ifmmodule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import cn.jpush.android.api.JPushInterface;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.*;

import sdk.webview.fmc.com.fmcsdk.TestSupport;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.ImageEditActivity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.manager.FMCManager;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.RetrofitFactory;
import sdk.webview.fmc.com.fmcsdk.view.PaintView;

/**
 * The module created and called as the uni-app host does (see HostExample), and the
 * FMSdk / FMCManager calls a native host makes, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest extends TestSupport {
    /**
     * This is replaced in each test by host(), so no module state carries over between tests.
     */
    private XQUniPluginIfmModule module;
    /**
     * Filled by ifmCall's callback and cleared at the start of each ifmCall.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void host() {
        module = new XQUniPluginIfmModule();
        module.mUniSDKInstance = new UniModule.UniSDKInstance(app);
        module.ifmInit();
    }

    /**
     * Pairs keys and values in order, so args("url", u, "token", t) gives {url=u, token=t}. An odd
     * number of strings throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> args(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Opens a session on the test server for that user and returns its token.
     */
    private String token(String loginId) {
        return server.data().newSession(server.data().user(loginId)).token;
    }

    /** ifmCall as the page calls it; returns the status its callback got. */
    private int ifmCall(String url, String token) {
        statuses.clear();
        // The callback value is cast to CallModel; any other type would throw inside the callback.
        module.ifmCall(args("url", url, "token", token), v -> statuses.add(((XQUniPluginIfmModule.CallModel) v).status));
        // Only the first status is returned, even if more arrive.
        waitFor(() -> !statuses.isEmpty());
        return statuses.get(0);
    }

    /**
     * It waits until some start has been recorded, then removes it from the queue.
     */
    private Intent nextActivity() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Fails unless the start targets H5Activity, then returns its h5_url extra.
     */
    private String nextH5Url() {
        Intent intent = nextActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("h5_url");
    }

    private static Set<String> names(List<Intent> intents) {
        Set<String> names = new HashSet<>();
        // The regex strips everything up to the last dot, so ".service.LocationService" becomes
        // "LocationService".
        for (Intent i : intents) names.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        return names;
    }

    private Set<String> stopped() {
        List<Intent> list = new ArrayList<>();
        // The stopped-service queue is drained, so a second call to this helper sees only newer
        // stops.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) list.add(i);
        return names(list);
    }

    /**
     * The target is null because the field is static; setAccessible reaches private fields.
     */
    private static void set(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Clearing these statics imitates a fresh process. The test then passes only if ifmInit
     * rebuilds enough for a call to reach the server and store the settings.
     */
    @Test
    public void ifmInitReadiesTheSdk() throws Exception {
        // as in a new process: no context, object store or Retrofit yet
        set(FMSdk.class, "contexts", null);
        set(PreferencesHelper.class, "prefs", null);
        set(RetrofitFactory.class, "retrofit", null);
        set(RetrofitFactory.class, "baseUrl", null);
        module.ifmInit();
        assertEquals(200, ifmCall(server.url(), token("zhangsan")));
        assertNotNull(PreferencesHelper.getData(SystemSetting.class));
    }

    @Test
    public void waterMarkOnEditedPhotos() throws Exception {
        // Writes an 800×600 JPEG into the H5 image folder, where ImageEditActivity finds it by
        // imageName.
        try (FileOutputStream out = new FileOutputStream(new File(ImageUtils.getH5ImagePath("mark.jpg", app)))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Each pass sets the flag and then opens a new editor, so the editor reads the flag during
        // setup.
        for (boolean mark : new boolean[]{true, false}) {
            Map<String, Boolean> param = new HashMap<>();
            param.put("isAddWaterMark", mark);
            module.ifmAddWaterMark(param);
            ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class,
                    new Intent(app, ImageEditActivity.class).putExtra("imageName", "mark.jpg")).setup().get();
            // the stamp is drawn into the photo and marks it as edited, so complete() saves it
            assertEquals(mark, ((PaintView) edit.findViewById(R.id.paintview)).isMark());
        }
    }

    @Test
    public void ifmCallStoresUserAndSettings() {
        // A successful call stores the user, the settings record and the language preferences.
        assertEquals(200, ifmCall(server.url(), token("lisi")));
        assertEquals("Li Si", UserHelper.getUserName());
        assertEquals("60000", PreferencesHelper.getData(SystemSetting.class).getRecord().getTRAJECTORY_CYCLE());
        assertEquals(1, prefs.getInt("lang", 0));
        assertEquals("EN-US", prefs.getString("lang_code", ""));
        // A rejected token gives 401.
        assertEquals(401, ifmCall(server.url(), "bad"));
        // Nothing listens on port 1, so the connection fails, and that is reported as 500.
        assertEquals(500, ifmCall("http://127.0.0.1:1", "x"));
        statuses.clear();
        // An empty token only shows a toast, and the callback never runs.
        module.ifmCall(args("url", server.url(), "token", ""), v -> statuses.add(0));
        assertEquals("token不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void ifmCallWithoutUrlOpensLoginOrSavedAddress() {
        // With no saved address, a call without a url opens the login screen. Once a successful
        // call has saved the address, the same empty call opens H5 there with the token.
        prefs.edit().remove("base_address_url").commit();
        module.ifmCall(new HashMap<>(), null);
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        String token = token("zhangsan");
        assertEquals(200, ifmCall(server.url(), token));
        module.ifmCall(new HashMap<>(), null);
        assertEquals(server.url() + "/?accessToken=" + token + "&fromUN=true", nextH5Url());
    }

    @Test
    public void ifmMainPageOpensTaskPageOnlineAndOffline() {
        String token = token("wangwu");
        String page = server.url() + "/h5/mytask/?accessToken=" + token + "&fromUN=true";
        module.ifmMainPage(args("token", token));
        assertEquals(page, nextH5Url());
        // With no active network, the same task page is still opened.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        module.ifmMainPage(args("token", token));
        assertEquals(page, shadowOf(app).getNextStartedActivity().getStringExtra("h5_url"));
    }

    @Test
    public void pushOpensItsUrlOrTellsWhatIsMissing() {
        String token = token("zhangsan");
        List<Integer> got = new ArrayList<>();
        // The #accessToken# placeholder is replaced with the token and fromUN=true is appended.
        FMSdk.push("{\"url\":\"h5/mytask/?accessToken=#accessToken#\",\"token\":\"" + token + "\"}", got::add);
        assertEquals(server.url() + "/h5/mytask/?accessToken=" + token + "&fromUN=true", nextH5Url());
        FMSdk.push("{\"url\":\"h5/mytask/\",\"token\":\"bad\"}", got::add);
        waitFor(() -> !got.isEmpty());
        assertEquals(Integer.valueOf(401), got.get(0));
        // Each message lacks something and shows its own toast: a token, a page, or the whole
        // message.
        String[][] toasts = {{"{\"url\":\"h5\"}", "token不能为空"}, {"{\"token\":\"t\"}", "没有找到指定的跳转页面"}, {"", "没有找到指定的msg"}};
        for (String[] t : toasts) {
            FMSdk.push(t[0], got::add);
            assertEquals(t[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void getMessageCountGivesTotalOrError() {
        // Callbacks may come from other threads in any order, so a synchronized set compares them
        // without order.
        Set<String> got = Collections.synchronizedSet(new HashSet<>());
        FMSdk.TaskCountCallBack cb = new FMSdk.TaskCountCallBack() {
            public void getMessageCountSuccess(int total) { got.add("total " + total); }
            public void getMessageCountError(int code) { got.add("error " + code); }
        };
        FMSdk.getMessageCount(token("wangwu"), cb);
        FMSdk.getMessageCount("bad", cb);
        // The address is switched before the third call only; the three expected outcomes are 12,
        // 401 and 500.
        prefs.edit().putString("base_address_url", "http://127.0.0.1:1").commit();
        FMSdk.getMessageCount("t", cb);
        waitFor(() -> got.size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("total 12", "error 401", "error 500")), got);
    }

    @Test
    public void gotoTaskListActOpensTaskList() {
        FMSdk.gotoTaskListAct("t1");
        // Only the prefix is checked; the #/myTask fragment follows the token.
        assertTrue(nextH5Url().startsWith(server.url() + "/h5/mytask/?accessToken=t1#/myTask"));
    }

    @Test
    public void standardH5StartsServicesPushAndLoginRecord() {
        login("zhangsan");
        shadowOf(app).clearStartedServices();
        prefs.edit().remove("base_address_url").commit();
        FMSdk.standard(true, "fmc", "20261201120000", server.url(), app);
        // The second call uses an unreachable address, and the assertions show that the first
        // address stays saved.
        FMSdk.standard(true, "fmc", "20261201120000", "http://127.0.0.1:1", app);
        assertEquals(server.url(), prefs.getString("base_address_url", ""));
        assertEquals("20261201120000", prefs.getString("FMC_VERSION_TIME", ""));
        assertTrue(prefs.getBoolean("standard", false) && !prefs.getBoolean("IS_SDK", true));
        ActivityController<H5Activity> h5 = Robolectric.buildActivity(H5Activity.class, new Intent(app, H5Activity.class)
                .putExtra("h5_title", "").putExtra("h5_url", server.url() + "/?accessToken=" + UserHelper.getToken())).setup();
        // Setting up H5Activity must record a login on the server and set the push alias to that
        // user's id.
        waitFor(() -> !server.data().loginHistory.isEmpty() && "100001".equals(JPushInterface.getAlias()));
        assertEquals(new HashSet<>(Arrays.asList("LocationService", "UploadImageService")), names(shadowOf(app).getAllStartedServices()));
        h5.pause().stop().destroy();
        // Destroying the H5 screen stops both services it started.
        assertEquals(new HashSet<>(Arrays.asList("LocationService", "UploadImageService")), stopped());
    }

    @Test
    public void onDestroyStopsTheServices() {
        login("zhangsan");
        assertEquals(new HashSet<>(Arrays.asList("LocationService", "UploadImageService")), names(shadowOf(app).getAllStartedServices()));
        // FMSdk.onDestroy stops the same two services that login started.
        FMSdk.onDestroy();
        assertEquals(new HashSet<>(Arrays.asList("LocationService", "UploadImageService")), stopped());
    }

    @Test
    public void fmcManagerInitOpensH5AndIsClsRunningFindsTopScreen() {
        String token = login("zhangsan");
        // init returns the singleton itself. It also opens H5 for the logged-in token and, with no
        // message, shows the latest toast.
        assertSame(FMCManager.getInstance(), FMCManager.getInstance().init(app));
        assertEquals(server.url() + "/?accessToken=" + token + "&fromUN=true", nextH5Url());
        assertEquals("没有找到指定的msg", ShadowToast.getTextOfLatestToast());
        // The check is false while no task is listed. It is true only when the top activity of a
        // listed task matches both package and class.
        assertFalse(FMCManager.isClsRunning(app.getPackageName(), H5Activity.class.getName(), app)); // no task yet
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, H5Activity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        assertTrue(FMCManager.isClsRunning(app.getPackageName(), H5Activity.class.getName(), app));
        assertFalse(FMCManager.isClsRunning(app.getPackageName(), LoginActivity.class.getName(), app));
    }
}
