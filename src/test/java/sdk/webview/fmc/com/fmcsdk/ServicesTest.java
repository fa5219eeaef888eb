/*
 * Tests the location, photo-upload and device-cache services under Robolectric against the server
 * replacement that TestSupport starts before each test. Each test first signs in, then opens an
 * H5Activity or a SettingActivity that starts a service. It takes the queued start intent with
 * started() and builds the service from that intent, so the service runs with the extras the app
 * gave it. The queue of started services is shared and consumed as it is read, so the order of
 * started() calls within a test matters. The helpers build the pages and seed pending photos, set
 * the active network and run one upload pass to its end.
 */
package sdk.webview.fmc.com.fmcsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;

import fmcserver.Data;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.PresionInfoActivity;
import sdk.webview.fmc.com.fmcsdk.activity.SettingActivity;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.service.CacheDeviceService;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.service.UploadImageService;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;

/**
 * The background services, started the way the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends TestSupport {

    /** The next started service of that class (earlier ones of other classes are skipped). */
    Intent started(Class<? extends Service> cls) {
        // Each getNextStartedService call removes that intent from the application shadow's queue,
        // so intents of other classes skipped on the way are gone for any later call; a null
        // return means the queue is used up.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /**
     * Depth-first search in child order that returns the first WebView found; a null view, or a
     * tree without one, gives null because neither instanceof test holds for it.
     */
    static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /**
     * setup() runs the activity through its whole lifecycle from create to resume, so any services
     * H5Activity starts are already queued when this returns.
     */
    static Activity openH5(String url) {
        return Robolectric.buildActivity(H5Activity.class, new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .putExtra("h5_title", "").putExtra("h5_url", url)).setup().get();
    }

    @Test
    public void locationServiceRecordsEveryCycleAndStopsOnLogout() {
        // The location permission is granted before login and before the page opens, so that it is
        // already held when either of them starts the service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs.edit().putBoolean("standard", true).commit();
        login("zhangsan");
        Activity h5 = openH5(server.url() + "/");
        Intent gps = started(LocationService.class);
        // Both starts are taken from the queue so that the second, the one the page made, is the
        // intent the service is built from.
        gps = started(LocationService.class); // FMSdk's, then H5Activity's
        // The cycle arrives as a string of milliseconds; 60000 is also the amount the main looper
        // is advanced below to bring the second report.
        assertEquals("60000", gps.getStringExtra("gpsTime"));
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, gps).create().startCommand(0, 1);
        // The static getGps is set once the service has run its start command, which the page's
        // bridge call below depends on.
        assertNotNull(LocationService.getGps);
        WebView page = web(h5.getWindow().getDecorView());
        ((JsInterface) shadowOf(page).getJavascriptInterface("android")).getLongAndLat("gotGps");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:gotGps")); // waits for a fix

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager passes the fix to the listeners the service registered, which
        // leads to the page callback and the server report.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:gotGps("));
        // The fix is stored as JSON under LON_LAT_DESC, and the page callback must carry exactly
        // that string, quoted in single quotes.
        String json = prefs.getString("LON_LAT_DESC", "");
        assertTrue(json, json.contains("\"sLat\":\"31.2304\"") && json.contains("\"sLon\":\"121.4737\""));
        assertEquals("javascript:gotGps('" + json + "')", shadowOf(page).getLastLoadedUrl());
        assertTrue(H5Activity.gpsGetFlag);
        waitFor(() -> server.data().gps.size() == 1);
        assertEquals("31.2304", server.data().gps.get(0).get("sLat"));
        // Moving the main looper clock on by one cycle of 60000 ms brings the next report, so the
        // server count goes from 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        waitFor(() -> server.data().gps.size() == 2);

        // Logging out from the profile screen must end the service from within, which is why
        // isStoppedBySelf is checked rather than a stop from outside.
        Robolectric.buildActivity(PresionInfoActivity.class).setup().get().logoutSuccess();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // gpsGetFlag is static and would otherwise still be true in later tests run in the same
        // JVM.
        H5Activity.gpsGetFlag = false;
    }

    @Test
    public void standardModeWithoutGpsCycleStartsNoLocationService() {
        // With an empty TRAJECTORY_CYCLE stored at login, only the two upload starts remain in the
        // queue.
        server.data().settings.put("TRAJECTORY_CYCLE", "");
        prefs.edit().putBoolean("standard", true).commit();
        login("zhangsan");
        openH5(server.url() + "/");
        StringBuilder names = new StringBuilder();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // The greedy ".*\\." removes everything up to the last dot, so a short name such as
            // ".service.UploadImageService" becomes "UploadImageService".
            names.append(i.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
        }
        assertEquals("UploadImageService UploadImageService ", names.toString()); // FMSdk's, H5Activity's
    }

    private void pendingPhoto(String name) throws Exception {
        // Writes a few bytes at the path ImageUtils gives for the name, and below adds an h5_image
        // row whose imageUrl points at it and whose owner fields later form the server's owner
        // key.
        try (FileOutputStream out = new FileOutputStream(ImageUtils.getH5ImagePath(name, app))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        Record row = new Record("h5_image");
        row.setValue("ownerId", "WO-7");
        row.setValue("ownerObject", "WF_ORDER");
        row.setValue("ownerType", "PHOTO");
        row.setValue("imageUrl", name);
        row.setValue("timeStamp", "1700000000000");
        DBManager.getDBManager(app).insert(row);
    }

    private void network(int type) {
        // A negative type means no active network (null); any other value is a ConnectivityManager
        // type, reported as connected.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the service (again) and waits until its upload pass is over. */
    private void pass(ServiceController<UploadImageService> service) throws Exception {
        service.startCommand(0, 1);
        // The private executor field is read by reflection; blocking on the future of an empty
        // task it was given makes the test wait until the worker has reached and run that task.
        java.lang.reflect.Field worker = UploadImageService.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ((ExecutorService) worker.get(service.get())).submit(() -> { }).get();
    }

    @Test
    public void uploadServiceSendsPendingPhotosOnlineAndOnWifiWhenAsked() throws Exception {
        login("zhangsan");
        pendingPhoto("p1.jpg");
        pendingPhoto("p2.jpg");
        // With wifi_up set, photos go out only on Wi-Fi: the passes with no network and on mobile
        // must leave both rows and send nothing.
        prefs.edit().putBoolean("wifi_up", true).commit();
        network(-1);
        ServiceController<UploadImageService> service = Robolectric.buildService(UploadImageService.class, started(UploadImageService.class)).create();
        pass(service);
        network(ConnectivityManager.TYPE_MOBILE);
        pass(service);
        assertEquals(2, DBManager.getDBManager(app).getRecords("h5_image", null).size());
        assertTrue(server.data().uploads.isEmpty());

        network(ConnectivityManager.TYPE_WIFI);
        pass(service);
        // After the Wi-Fi pass each sent photo has lost its row and its local file.
        assertTrue(DBManager.getDBManager(app).getRecords("h5_image", null).isEmpty());
        assertFalse(new File(ImageUtils.getH5ImagePath("p1.jpg", app)).exists());
        // The server files the ids of the uploaded pictures under the owner key built from the
        // row's object, id and type; two photos give two ids, each of which must be among the
        // stored uploads.
        List<String> ids = server.data().owners.get(Data.ownerKey("WF_ORDER", "WO-7", "PHOTO"));
        assertEquals(2, ids.size());
        assertTrue(server.data().uploads.keySet().containsAll(ids));
    }

    @Test
    public void cacheServiceFillsDevicesAndLocationsAndEndsOnAnEmptyPage() {
        login("zhangsan");
        // Project 3002 then has no locations, and its devices must still be loaded: the device row
        // checked at the end belongs to 3002.
        server.data().locations.removeIf(l -> "3002".equals(l.get("projId"))); // its first page is empty
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clicking the offline download row is what starts CacheDeviceService, which started()
        // then picks up.
        settings.findViewById(com.zaldalio.uniplugin.ifmmodule.R.id.rl_download_offline).performClick();
        CacheDeviceService service = Robolectric.buildService(CacheDeviceService.class, started(CacheDeviceService.class))
                .create().startCommand(0, 1).get();
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId()); // the system refuses id 0
        String done = app.getString(com.zaldalio.uniplugin.ifmmodule.R.string.cache_device_complete);
        // The work finishes off the main thread, so the test polls until the completion toast is
        // the latest one.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, DBManager.getDBManager(app).getRecords("device", null).size());
        assertEquals(3, DBManager.getDBManager(app).getRecords("location", null).size());
        assertNotNull(DBManager.getDBManager(app).getRecord("device", "id='500011' and projId='3002' and locationId='4012'"));
        // onDestroy is called directly on the instance, because only the service object, not its
        // controller, was kept.
        service.onDestroy();
    }
}
