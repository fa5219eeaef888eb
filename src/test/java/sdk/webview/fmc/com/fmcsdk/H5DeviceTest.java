/*
 * Tests the device screens that the web page opens through its JsInterface (scanner, GPS, NFC and
 * video), each driven the way the system would drive it. Each test logs in, opens H5Activity via
 * H5PagePlayer, calls a page method with a callback name, drives the started screen or system
 * service by hand, then reads the javascript: callback the page got. Scanning shares one path,
 * scan(), which paints a QR code into a camera preview frame and returns the callback's argument.
 */
package sdk.webview.fmc.com.fmcsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import sdk.webview.fmc.com.fmcsdk.activity.CaptureActivity;
import sdk.webview.fmc.com.fmcsdk.activity.H5ForNfcActivity;
import sdk.webview.fmc.com.fmcsdk.activity.MediaSurfaceActivity;
import sdk.webview.fmc.com.fmcsdk.activity.RtmpVideoActivity;
import sdk.webview.fmc.com.fmcsdk.bean.DeviceBean;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.util.GsonUtil;
import sdk.webview.fmc.com.fmcsdk.view.GetGpsExcDialog;
import sdk.webview.fmc.com.fmcsdk.view.GetGpsView;

/** The scan, GPS, NFC and video screens, each started from the page. */
@RunWith(RobolectricTestRunner.class)
public class H5DeviceTest extends H5PagePlayer {

    /** The scanner's camera sees a QR code of this text. */
    private String scan(String text) throws Exception {
        // Needs the back camera and the camera permission that grant() sets up before
        // CaptureActivity can open its camera.
        grant();
        openH5(login("zhangsan"));
        page.openScan("sc");
        run(next(), CaptureActivity.class, a -> {
            Camera camera = ReflectionHelpers.getField(a, "camera");
            Camera.Size size = camera.getParameters().getPreviewSize();
            // An NV21 preview frame: a width×height luma plane followed by half as many chroma
            // bytes; filling with 255 makes the whole luma plane white.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 255);
            try {
                // The code is a square as tall as the preview, so it fits in the luma plane; each
                // dark module sets its luma byte to 0 at y×width+x.
                BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
                for (int y = 0; y < code.getHeight(); y++)
                    for (int x = 0; x < code.getWidth(); x++) if (code.get(x, y)) frame[y * size.width + x] = 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Delivers the frame as the camera's preview callback, which is where CaptureActivity
            // decodes; run() then waits for it to finish and passes its result to H5Activity.
            shadowOf(camera).invokePreviewCallback(frame);
        });
        return callback("sc");
    }

    @Test
    public void scannedCodeCarriesItsCachedDevice() throws Exception {
        // the device table as CacheDeviceService fills it from the server's asset list
        DeviceBean.RecordsBean device = new Gson().fromJson(new Gson().toJson(server.data().devices.get(0)), DeviceBean.RecordsBean.class);
        // Writes the row with the same columns the device cache uses, including the whole bean as
        // JSON, which is what comes back as assetInfo.
        Record row = new Record("device");
        row.setValue("id", device.getId());
        row.setValue("locationId", device.getLocationId());
        row.setValue("deviceDescription", device.getDescription());
        row.setValue("projId", device.getProjId());
        row.setValue("json", GsonUtil.getGsonInstance().toJson(device));
        // Removes any row with this id first, so the scan finds exactly this one.
        DBManager.getDBManager(app).delete("device", "id=?", new String[]{device.getId()});
        DBManager.getDBManager(app).insert(row);
        // The callback is "<id>?assetInfo=<json>": the scanned URL is reduced to its id parameter
        // and the cached device is appended as JSON.
        String[] result = scan(server.url() + "/asset?id=" + device.getId()).split("\\?assetInfo=");
        assertEquals(device.getId(), result[0]);
        JsonObject info = JsonParser.parseString(result[1]).getAsJsonObject();
        assertEquals("Chiller 1", info.get("description").getAsString());
        assertEquals("4002", info.get("locationId").getAsString());
    }

    @Test
    public void scannedCodeWithoutCachedDevice() throws Exception {
        // a code with a quote in it reaches the page as one JavaScript string
        scan("NO-SUCH-ASSET'7");
        // The argument is read straight off the recorded URL: substring(14, length−1) drops
        // "javascript:sc(" (14 characters) and the closing ")", and what remains must parse as one
        // JSON string holding the quote intact, with an empty assetInfo.
        String url = Pages.urls.stream().filter(u -> u.startsWith("javascript:sc(")).findFirst().get();
        assertEquals("NO-SUCH-ASSET'7?assetInfo=", JsonParser.parseString(url.substring(14, url.length() - 1)).getAsString());
    }

    @Test
    public void fixReachesPanelAndPage() {
        grant();
        String token = login("zhangsan");
        // Login starts LocationService, but Robolectric only records started services, so the test
        // creates the service and runs its start command itself.
        Intent gps = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), gps.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, gps).create().startCommand(0, 1);
        openH5(token);
        ViewGroup frame = h5.findViewById(R.id.web_framlayout);
        // Child 0 of the frame is the web view; the GPS panel is added after it at index 1.
        GetGpsView panel = (GetGpsView) frame.getChildAt(1);
        page.getLongAndLat("g");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix goes through the shadow LocationManager to the running service, and
        // then to both the page's "g" callback and the panel.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        JsonObject json = JsonParser.parseString(callback("g")).getAsJsonObject();
        assertEquals(31.2304, json.get("sLat").getAsDouble(), 1e-9);
        assertEquals(121.4737, json.get("sLon").getAsDouble(), 1e-9);
        assertEquals(h5.getString(R.string.gps_getting_result), ((TextView) panel.findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void noFixGivesPlaceholderAndAlert() {
        // Settings and FMSdk.standard are arranged before the H5 screen opens, and no fix is ever
        // simulated, so the page gets the placeholder coordinates.
        server.data().settings.put("TRAJECTORY_CYCLE", "");
        grant();
        String token = login("zhangsan");
        FMSdk.standard(true, "fmc", "20990101000000", server.url(), app);
        openH5(token);
        assertTrue(((ViewGroup) h5.findViewById(R.id.web_framlayout)).getChildAt(1) instanceof GetGpsView);
        page.getLongAndLat("g");
        JsonObject json = JsonParser.parseString(callback("g")).getAsJsonObject();
        // The placeholders are compared as strings because their exact text, "00.00" and "000.00",
        // is what the page receives.
        assertEquals("00.00", json.get("sLat").getAsString());
        assertEquals("000.00", json.get("sLon").getAsString());
        page.gpsAnomalyAlert("a");
        // With no fix, gpsAnomalyAlert answers "false" and H5Activity shows GetGpsExcDialog.
        assertEquals("false", callback("a"));
        dialog(GetGpsExcDialog.class);
    }

    @Test
    public void nfcTagTextReachesPage() {
        openH5(login("zhangsan"));
        page.openNfc("nfc");
        Intent started = shadowOf(h5).getNextStartedActivity();
        ActivityController<H5ForNfcActivity> nfc = Robolectric.buildActivity(H5ForNfcActivity.class, started).setup();
        // A tag arrives as a new NDEF_DISCOVERED intent on the already-open NFC screen; its text
        // record's payload is what the "nfc" callback receives, after which the screen finishes.
        nfc.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[]{new NdefMessage(NdefRecord.createTextRecord("en", "ASSET-500001"))}));
        assertEquals("ASSET-500001", callback("nfc"));
        assertTrue(nfc.get().isFinishing());
    }

    @Test
    public void videoScreensGetTheirExtras() {
        openH5(login("zhangsan"));
        page.openRtmpVideoActivity("7", "Gate camera", "camera", "rtmp://cam/live", "1", "http://cam/live.flv");
        Intent rtmp = shadowOf(h5).getNextStartedActivity();
        assertEquals(RtmpVideoActivity.class.getName(), rtmp.getComponent().getClassName());
        assertEquals("http://cam/live.flv", rtmp.getStringExtra("rtmpUrl"));
        assertEquals("Gate camera", rtmp.getStringExtra("rtmpName"));
        // Setting up the player with these extras must leave it open; a screen that finished here
        // would mean the extras were rejected.
        assertFalse(Robolectric.buildActivity(RtmpVideoActivity.class, rtmp).setup().get().isFinishing());
        page.openSmallVideo("http://cam/clip.mp4");
        Intent small = shadowOf(h5).getNextStartedActivity();
        assertEquals(MediaSurfaceActivity.class.getName(), small.getComponent().getClassName());
        assertEquals("http://cam/clip.mp4", small.getStringExtra("url"));
    }
}
