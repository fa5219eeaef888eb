/*
 * Tests the calls a page makes on the `android` bridge of H5Activity. Each test signs in and opens
 * the page through H5Page.open, then calls a bridge method through page(). It checks what follows
 * from the call: the javascript: urls loaded back into the page, the intents started, the dialogs
 * and toasts, the preferences, the h5_image rows and the files under fmc/<APP_NAME>/ on external
 * storage. The download tests add a local HTTP server or an activity able to view the file, and
 * the offline lookups first fill the cache with CacheDeviceService.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import sdk.webview.fmc.com.fmcsdk.activity.PresionInfoActivity;
import sdk.webview.fmc.com.fmcsdk.bean.CacheDeviceResult;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.service.CacheDeviceService;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;

/** What the page asks of the `android` bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest extends H5Page {

    private File appDir(String sub) {
        // APP_NAME falls back to "fmsdk" when unset; downloads go under H5file, pictures under
        // h5image and debug logs under log.
        return new File(Environment.getExternalStorageDirectory(), "fmc/" + prefs.getString("APP_NAME", "fmsdk") + "/" + sub);
    }

    private List<Record> images() {
        return DBManager.getDBManager(app).getRecords("h5_image", null);
    }

    /**
     * Sends an all-black 8 x 8 JPEG as Base64 for owner PA_TASK / T1 / ROLE_PHOTO and returns the
     * last h5_image row, taken as the one just written.
     */
    private Record basePicture() throws Exception {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        page("getBasePicture", "PA_TASK", "T1", "ROLE_PHOTO", Base64.getEncoder().encodeToString(jpg.toByteArray()));
        return images().get(images().size() - 1);
    }

    @Test
    public void getAccessTokenGivesTheToken() throws Exception {
        open();
        // getAccessToken loads exactly one url, which passes the session token to the named
        // callback.
        assertEquals(List.of("javascript:tok('" + token + "')"), page("getAccessToken", "tok"));
    }

    @Test
    public void callPhoneOpensDialer() throws Exception {
        open();
        page("callPhone", "10086");
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
    }

    @Test
    public void downloadFileSavesAndOpensIt() throws Exception {
        // External storage is reported as mounted so that the download can write under appDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only a text viewer is there to open the files: it takes text/*, and so any type "*/*".
        ComponentName viewer = new ComponentName("com.example.text", "com.example.text.View");
        IntentFilter text = new IntentFilter(Intent.ACTION_VIEW);
        text.addCategory(Intent.CATEGORY_DEFAULT);
        text.addDataType("text/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, text);
        open();
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so each view intent must match the text filter registered above.
        shadowOf(app).checkActivities(true);
        for (String name : List.of("mytask.txt", "mytask.html")) { // in the type table, and outside it
            page("downloadFile", name, "/h5/mytask?accessToken=" + token, "200");
            Intent[] view = {null};
            // Started activities that are not ACTION_VIEW are skipped, and the first view intent
            // found is kept until the download has opened it.
            waitFor(() -> {
                Intent i = shadowOf(act).getNextStartedActivity();
                view[0] = i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : view[0];
                return view[0] != null;
            });
            File saved = new File(appDir("H5file"), name);
            // The file saved under H5file holds the server's page, recognised by its "5 open
            // tasks" text, and the view intent points at that same file.
            assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("5 open tasks"));
            assertEquals(Uri.fromFile(saved), view[0].getData());
        }
    }

    @Test
    public void downloadErrorAndCancelAreShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        page("downloadFile", "login.txt", "/uc/login", "200"); // GET is refused there: 405
        // The failed request must end in an alert whose message is the download-error string.
        waitFor(() -> app.getString(R.string.msg_download_file_error).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A file of two halves; the second is sent once the user has cancelled.
        CountDownLatch cancelled = new CountDownLatch(1);
        // A local server on a free port sends a body of 2048 bytes, declared in advance, and stops
        // after the first 1024 until the latch is released.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2048);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[1024]);
                out.flush();
                cancelled.await();
                out.write(new byte[1024]);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        files.start();
        try {
            page("downloadFile", "big.txt", "http://127.0.0.1:" + files.getAddress().getPort() + "/big.txt", "2048");
            // The latest dialog is the one the download has just shown; cancelling it while the
            // response is stalled is the cancel being tested.
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            // Runs the main-looper work the cancel posted before the second half of the body is
            // let through.
            idle(0);
            cancelled.countDown();
            waitFor(() -> app.getString(R.string.canecl_download_success).equals(ShadowToast.getTextOfLatestToast()));
            // After a cancel neither the part-written big.tmp nor the final big.txt may be left.
            assertFalse(new File(appDir("H5file"), "big.tmp").exists() || new File(appDir("H5file"), "big.txt").exists());
        } finally {
            // Counting down again in finally keeps the server thread from blocking forever when an
            // assertion fails first; on a latch already at zero it has no effect.
            cancelled.countDown();
            files.stop(0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decoding as on a device: bytes that are no image give null
    public void getBasePictureOfNoImageWritesNoFile() throws Exception {
        open();
        // Text bytes instead of an image: under native graphics they do not decode, so no picture
        // may come of them.
        page("getBasePicture", "PA_TASK", "T1", "ROLE_PHOTO", Base64.getEncoder().encodeToString("not a picture".getBytes()));
        // list() gives null for a missing folder, and that fails against an empty array, so
        // h5image must exist and be empty.
        assertArrayEquals(new String[0], appDir("h5image").list());
        assertEquals(0, images().size());
    }

    @Test
    public void getBasePictureSavesJpgAndRow() throws Exception {
        open();
        Record row = basePicture();
        assertEquals(List.of("PA_TASK", "T1", "ROLE_PHOTO"), List.of(row.getString("ownerObject"), row.getString("ownerId"), row.getString("ownerType")));
        // imageUrl holds only the file name; ImageUtils.getH5ImagePath turns it into the path
        // where the decoded picture was written.
        byte[] jpg = Files.readAllBytes(new File(ImageUtils.getH5ImagePath(row.getString("imageUrl"), app)).toPath());
        assertEquals(List.of((byte) 0xFF, (byte) 0xD8), List.of(jpg[0], jpg[1]));
    }

    @Test
    public void delPhotoRemovesItsRowAndFile() throws Exception {
        open();
        Record row = basePicture();
        File jpg = new File(ImageUtils.getH5ImagePath(row.getString("imageUrl"), app));
        // delPhoto matches rows by timeStamp: "1" matches none and the row stays, while the row's
        // own timeStamp removes the row and its file.
        page("delPhoto", "1");
        assertEquals(1, images().size());
        page("delPhoto", row.getString("timeStamp"));
        assertEquals(0, images().size());
        assertFalse(jpg.exists());
    }

    @Test
    public void offlineDataAndAvatarAuthAreKept() throws Exception {
        open();
        page("uploadedOfflineData", "1");
        page("setAvatarAuth", "1");
        // Both values are kept as strings in the default preferences; the "0" defaults would show
        // if a call stored nothing.
        assertEquals("1", prefs.getString("uploadedOfflineData", "0"));
        assertEquals("1", prefs.getString("ISSHOWAVATAR", "0"));
    }

    @Test
    public void debugLogIsAppendedToLogFolder() throws Exception {
        open();
        page("saveH5DebugLog", "20250601_h5.log", "first");
        page("saveH5DebugLog", "20250601_h5.log", "second");
        // Each call appends its text and a newline to the named file, so two calls give
        // "first\nsecond\n".
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(new File(appDir("log"), "20250601_h5.log").toPath())));
    }

    @Test
    public void localDataIsStoredReturnedAndDeleted() throws Exception {
        open();
        assertEquals(List.of("javascript:saved('true')"), page("saveH5DataToLocal", "task_7", "{\"a\":1}", "saved"));
        // getH5DataForLocal passes its second argument back before the stored data, and after
        // deleteH5DataForLocal the data is an empty string.
        assertEquals(List.of("javascript:got('u1','{\"a\":1}')"), page("getH5DataForLocal", "task_7", "u1", "got"));
        page("deleteH5DataForLocal", "task_7");
        assertEquals(List.of("javascript:got('u2','')"), page("getH5DataForLocal", "task_7", "u2", "got"));
    }

    @Test
    public void currentLanguageIsTheUsersLanguage() throws Exception {
        open("lisi");
        // The language comes from the signed-in user, so this test logs in as the account set up
        // with EN-US.
        assertEquals(List.of("javascript:lang('EN-US')"), page("getNativeCurrentLanguage", "lang"));
    }

    @Test
    public void openPresionInfoActivityOpensProfile() throws Exception {
        open();
        page("openPresionInfoActivity");
        assertEquals(PresionInfoActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    private List<?> ids(List<String> calls) {
        String url = calls.get(0);
        // Cuts the JSON from between the first "('" and the closing "')" of the first loaded url
        // and returns each element's id; as "4002" compares equal, ids arrive as JSON strings.
        List<?> list = new Gson().fromJson(url.substring(url.indexOf("('") + 2, url.length() - 2), List.class);
        return list.stream().map(m -> ((Map<?, ?>) m).get("id")).toList();
    }

    @Test
    public void offlineLookupsReadTheCache() throws Exception {
        boolean[] done = {false};
        // The subscription is made before the service starts, because events on a publish subject
        // reach only the subscribers already there.
        RxBus.getDefault().toObservable(CacheDeviceResult.class).subscribe(r -> done[0] = true);
        ServiceController<CacheDeviceService> cache = Robolectric.buildService(CacheDeviceService.class).create();
        open();
        cache.startCommand(0, 1);
        waitFor(() -> done[0]);
        cache.destroy();
        // The arguments are project, location, keyword and callback: location 4001 gives 4002 and
        // 4003, and the keyword "roof" without a location narrows the result to 4003.
        assertEquals(List.of("4002", "4003"), ids(page("getOfflineLocations", "3001", "4001", "", "loc")));
        assertEquals(List.of("4003"), ids(page("getOfflineLocations", "3001", "", "roof", "loc")));
        assertEquals(List.of("500001", "500002", "500003"), ids(page("getOfflineDevices", "3001", "4002", "", "dev")));
        assertEquals(List.of("500003"), ids(page("getOfflineDevices", "3001", "", "pump", "dev")));
        // A lookup with no match still calls back, with an empty JSON array.
        assertEquals(List.of("javascript:loc('[]')"), page("getOfflineLocations", "3001", "4003", "", "loc"));
        assertEquals(List.of("javascript:dev('[]')"), page("getOfflineDevices", "3001", "4999", "", "dev"));
    }
}
