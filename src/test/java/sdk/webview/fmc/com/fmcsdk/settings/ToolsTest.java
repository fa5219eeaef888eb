/*
 * Drives the settings screen's tool pages under Robolectric, each test reaching them from the SDK
 * page through the profile and settings screens as user zhangsan. The notify guide test checks
 * that the tab views and the pager stay in step whichever side changes, and that the settings
 * button fires the system settings intent. The feedback and log tests check what the server
 * records: empty feedback is refused with a toast, and the chosen log files are sent, deleted from
 * disk and dropped from the list. The NFC test routes the tag's calls through a proxy service, so
 * a scanned QR code can be seen being written as an NDEF record.
 */
package sdk.webview.fmc.com.fmcsdk.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.nfc.*;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;

import sdk.webview.fmc.com.fmcsdk.activity.*;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends ScreenSupport {

    @Test
    public void notifyGuideTabsAndSystemSettings() {
        NotifySettingActivity n = next(click(settings(profile(sdkPage("zhangsan"))), R.id.notify_setting), NotifySettingActivity.class);
        ViewPager pager = n.findViewById(R.id.vpager);
        View huawei = n.findViewById(R.id.tv_huawei), xiaomi = n.findViewById(R.id.tv_xiaomi);
        // The first tab starts selected, matching pager page 0.
        assertTrue(huawei.isSelected());
        click(n, R.id.tv_xiaomi);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(xiaomi.isSelected() && !huawei.isSelected());
        assertTrue(shown(n.findViewById(R.id.view_2)) && !shown(n.findViewById(R.id.view_1)));
        // Changing the page in code checks the other direction: a pager change alone must move the
        // tab selection and the indicator views.
        pager.setCurrentItem(0);
        assertTrue(huawei.isSelected() && !xiaomi.isSelected());
        assertTrue(shown(n.findViewById(R.id.view_1)) && !shown(n.findViewById(R.id.view_2)));
        click(n, R.id.tv_setting);
        started(n, i -> Settings.ACTION_SETTINGS.equals(i.getAction()));
    }

    @Test
    public void feedbackReachesServer() {
        FeedBackActivity f = next(click(settings(profile(sdkPage("zhangsan"))), R.id.rl_feedback), FeedBackActivity.class);
        // An empty text is refused with the input_feed_back toast; feedback.get(0) below holds the
        // later text only if this submit sent nothing.
        click(f, R.id.submit);
        assertEquals(f.getString(R.string.input_feed_back), toast());
        ((TextView) f.findViewById(R.id.text)).setText("The map is slow");
        click(f, R.id.submit);
        assertEquals(f.getString(R.string.submit_ok), toast());
        assertEquals("The map is slow", server.data().feedback.get(0).get("content"));
        assertTrue(f.isFinishing());
    }

    /**
     * Builds each row's view fresh from the adapter and reads its tv_name text, giving the names
     * in adapter order rather than what is on screen.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * Each call builds a new row view, so a check read back here comes from the adapter's own
     * state, not from an earlier view.
     */
    private static CheckBox box(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.cb);
    }

    @Test
    public void chosenLogsReachServerAndLeaveList() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "fmc/fmsdk/log");
        dir.mkdirs();
        // Only the four number-prefixed .log files are expected in the list; 4_d.txt and app.log
        // must be left out.
        for (String name : new String[]{"1_a.log", "2_b.log", "3_c.log", "5_e.log", "4_d.txt", "app.log"}) {
            Files.write(new File(dir, name).toPath(), ("log " + name).getBytes());
        }
        SettingActivity s = settings(profile(sdkPage("zhangsan")));
        UploadLogActivity u = next(click(s, R.id.upload_log), UploadLogActivity.class);
        ListView list = u.findViewById(R.id.listview);
        // The list order need not follow the file names, so later checks index into names instead
        // of naming files.
        List<String> names = rows(list);
        assertEquals(Set.of("1_a.log", "2_b.log", "3_c.log", "5_e.log"), new HashSet<>(names));
        for (int i = 0; i < 3; i++) { // their answers come in any order
            box(list, i).setChecked(true);
        }
        // The upload ends asynchronously, so the test polls until a single row remains.
        click(u, R.id.floating);
        await(() -> list.getCount() == 1);
        assertEquals(names.subList(3, 4), rows(list));
        // Row 0 is now the old fourth row, and it is unchecked, so no check state carried over
        // from the removed rows.
        assertFalse(box(list, 0).isChecked());
        Set<Object> sent = new HashSet<>();
        server.data().uploadLogs.forEach(m -> sent.add(m.get("content")));
        // Each file arrives as one record whose content is its text, "log " plus its name, so the
        // set proves exactly the three checked files were sent.
        assertEquals(Set.of("log " + names.get(0), "log " + names.get(1), "log " + names.get(2)), sent);
        // Sent files are deleted from the log folder, while the unchosen one stays.
        assertTrue(new File(dir, names.get(3)).exists() && !new File(dir, names.get(0)).exists());
    }

    /** The framework's own connect, which Robolectric's tag shadow only flags. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class TagConnect {
        @RealObject
        Object real;

        @Implementation
        protected void connect() {
            // @Direct runs the framework's own connect on the real object instead of this shadow,
            // so the call reaches the tag's service, the proxy built in the test below.
            reflector(Connect.class, real).connect();
        }

        /**
         * Bound by class name because BasicTagTechnology is not public.
         */
        @ForType(className = "android.nfc.tech.BasicTagTechnology")
        interface Connect {
            @Direct
            void connect();
        }
    }

    @Test
    @Config(shadows = TagConnect.class)
    public void scannedCodeIsWrittenToTag() {
        // The NFC feature, hardware and enabled adapter are all set before the activity starts;
        // camera permission is needed later by the scanner.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SettingActivity s = settings(profile(sdkPage("zhangsan")));
        // The activity is rebuilt through a controller from the intent the settings click started,
        // so that newIntent can deliver tag intents to it.
        ActivityController<NFCActivity> c = Robolectric.buildActivity(NFCActivity.class,
                started(click(s, R.id.rl_nfc), of(NFCActivity.class)).intent).setup();
        NFCActivity nfc = c.get();
        List<NdefMessage> written = new ArrayList<>();
        // Proxy tag service: each ndefWrite records its message, the second argument; other calls
        // answer true for boolean, 0 for int, otherwise null.
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, m, args) -> {
                    if (m.getName().equals("ndefWrite")) written.add((NdefMessage) args[1]);
                    return m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) 0 : null;
                });
        Bundle ndef = new Bundle();
        // The single tech entry gets a 1024-byte limit and read-write mode, the Ndef extras read
        // when the tag is opened.
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
                new Tag(new byte[]{1, 2, 3, 4}, new int[]{6}, new Bundle[]{ndef}, 1, 1L, service));
        c.newIntent(tag);
        assertEquals(nfc.getString(R.string.scan_content_is_empty), toast());
        click(nfc, R.id.iv_scan); // the scanner finds nothing: nothing to write
        // An empty scan_result counts as no content, so the tag that follows still writes nothing.
        shadowOf(nfc).receiveResult(started(nfc, of(CaptureActivity.class)).intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", ""));
        assertEquals(nfc.getString(R.string.scan_content_is_empty), toast());
        c.newIntent(tag);
        assertEquals(nfc.getString(R.string.scan_content_is_empty), toast());
        assertTrue(written.isEmpty());

        click(nfc, R.id.iv_scan);
        // The capture screen is given one preview frame holding a QR code for 500001, drawn at the
        // camera's preview size.
        forResult(nfc, CaptureActivity.class, cap -> {
            Camera camera = ReflectionHelpers.getField(cap, "camera");
            Camera.Size size = camera.getParameters().getPreviewSize();
            BitMatrix qr;
            try {
                qr = new QRCodeWriter().encode("500001", BarcodeFormat.QR_CODE, size.width, size.height);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // A 4:2:0 frame: width*height luma bytes, then half that again for chroma; a 640x480
            // preview gives 307200 + 153600 = 460800 bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            for (int i = 0; i < frame.length; i++) {
                // Byte i below width*height is pixel (i % width, i / width): 0 for dark QR modules
                // and 255 for light ones; chroma bytes are the neutral 128.
                frame[i] = i >= size.width * size.height ? (byte) 128 : qr.get(i % size.width, i / size.width) ? 0 : (byte) 255;
            }
            shadowOf(camera).invokePreviewCallback(frame);
        });
        assertEquals("500001", text(nfc, R.id.tv_scan_content));
        c.newIntent(tag);
        assertEquals(nfc.getString(R.string.write_success), toast());
        // The scanned text is written as the payload of the first record of the message.
        assertEquals("500001", new String(written.get(0).getRecords()[0].getPayload()));
    }
}
