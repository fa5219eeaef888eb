/*
 * Tests the settings screen reached from the profile: stored switches and their effect on the page
 * and on photo uploads, ringtone choice from a fake media provider, language change, cache
 * clearing, behaviour after the screen is closed, and the offline data download. Each test logs in
 * by SDK, opens profile then settings, and drives them by taps, dialogs and started activities.
 * Checks read preferences, the URLs the page loads, the local database and the fake server.
 */
package sdk.webview.fmc.com.fmcsdk.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.database.*;
import android.media.MediaPlayer;
import android.net.*;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import sdk.webview.fmc.com.fmcsdk.activity.*;
import sdk.webview.fmc.com.fmcsdk.bean.CacheDeviceResult;
import sdk.webview.fmc.com.fmcsdk.bean.CacheDeviceResultShowDialog;
import sdk.webview.fmc.com.fmcsdk.bean.DDTypeBean;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.service.CacheDeviceService;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.view.GetGpsEvent;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenSupport {

    @Test
    public void switchesAreStoredAndTakeEffect() {
        H5Activity h5 = sdkPage("zhangsan");
        SettingActivity s = settings(profile(h5));
        int[] ids = {R.id.more_sound, R.id.more_vibrate, R.id.more_wifi_up, R.id.open_uplaod_log};
        String[] keys = {"sound", "vibrate", "wifi_up", "open_start_mode"};
        // Each switch starts off; one tap stores true under its key, and a second tap on vibrate
        // stores false.
        for (int i = 0; i < ids.length; i++) {
            click(s, ids[i]);
            assertTrue(keys[i], prefs.getBoolean(keys[i], false));
        }
        click(s, R.id.more_vibrate);
        assertFalse(prefs.getBoolean("vibrate", true));

        // With the switches on, a newly opened page loads its URL with isdebug=true appended.
        String url = server.url() + "/?accessToken=" + token + "&fromUN=true";
        page(url);
        assertTrue(Pages.urls.contains(url + "&isdebug=true"));

        // On mobile data with wifi_up on, a task photo from camera and editor is kept in h5_image
        // for T6 and nothing reaches the server, though the page still gets its callback.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        js(h5).takePhoto("2", "", "PA_TASK", "TASK_PHOTO", "T6", "cb");
        forResult(h5, CameraActivity.class, c -> click(c, R.id.btn_shutter));
        forResult(h5, ImageEditActivity.class, e -> click(e, R.id.ok_btn));
        await(() -> Pages.urls.stream().anyMatch(u -> u.startsWith("javascript:cb(")));
        assertEquals(1, DBManager.getDBManager(app).getRecords("h5_image", "ownerId = 'T6'").size());
        assertTrue(server.data().uploads.isEmpty());
    }

    /** The system's ringtones: one internal ringtone, "Bell". */
    public static class Ringtones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            if (uri.toString().contains("internal")) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    row[i] = cols[i].equals("_id") ? "1" : "Bell";
                }
                c.addRow(row);
            }
            return c;
        }

        /**
         * The remaining provider methods do nothing; the tests only query.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void chosenSoundIsStoredAndNamedDefaultsPlayFromRaw() {
        // Every media player the app creates is collected in creation order, and every source
        // reports a length of 1000 ms so playback can start.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Registers the provider under the media authority, so the ringtone list sees one internal
        // entry.
        Robolectric.setupContentProvider(Ringtones.class, "media");
        SettingActivity s = settings(profile(sdkPage("zhangsan")));
        click(s, R.id.rl_new_task_sound);
        forResult(s, SoundSettingAcitivity.class, t -> {
            // Picking the first row starts playback, and a ringing call pauses it.
            shadowOf((ListView) t.findViewById(R.id.sound_ringtone_listview)).performItemClick(0);
            idle(0);
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
            shadowOf((TelephonyManager) t.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
            assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(0)).getState());
            click(t, R.id.sound_sure_button);
        });
        assertEquals("Bell", text(s, R.id.tv_new_sound));
        // The pick is stored as the internal audio URI with the row's id 1 appended.
        assertEquals("content://media/internal/audio/media/1", prefs.getString("sound_new_url", ""));
        click(s, R.id.rl_message_notice_sound);
        forResult(s, SoundSettingAcitivity.class, t -> {
            // Choosing the default item plays the bundled raw sound, stores its android.resource
            // URI and shows the default label.
            click(t, R.id.sound_item_rl);
            click(t, R.id.sound_sure_button);
        });
        String raw = "android.resource://" + app.getPackageName() + "/" + R.raw.msgnotify;
        assertEquals(Uri.parse(raw), shadowOf(players.get(1)).getSourceUri());
        assertEquals(raw, prefs.getString("sound_message_url", ""));
        assertEquals(s.getString(R.string.sound_default), text(s, R.id.tv_message_sound));

        // the screen turns after a pick: the pick stays
        click(s, R.id.rl_grab_task_sound);
        // The controller is kept so the screen can be recreated after the pick, as on a rotation.
        ActivityController<SoundSettingAcitivity> g = Robolectric.buildActivity(SoundSettingAcitivity.class,
                started(s, of(SoundSettingAcitivity.class)).intent).setup();
        shadowOf((ListView) g.get().findViewById(R.id.sound_ringtone_listview)).performItemClick(0);
        click(g.recreate().get(), R.id.sound_sure_button);
        assertEquals("content://media/internal/audio/media/1", prefs.getString("sound_grab_url", ""));
        assertEquals("Bell", prefs.getString("sound_grab_name", ""));
    }

    @Test
    public void languageChangesOnServerScreensAndPage() {
        SettingActivity s = settings(profile(sdkPage("zhangsan")));
        // Waits until DDTypeBean data has been stored before the language dialog is opened.
        await(() -> PreferencesHelper.getData(DDTypeBean.class) != null);
        ListView list = dialog(click(s, R.id.setting_switch_language_ll)).findViewById(R.id.listview);
        // Three languages are offered; picking the second sets EN-US on the server user and starts
        // a new page.
        assertEquals(3, list.getCount());
        shadowOf(list).performItemClick(1);
        H5Activity h5 = next(s, H5Activity.class);
        assertEquals("EN-US", server.data().user("zhangsan").defaultLang);
        idle(50);
        // The page then reads the new language through its bridge callback.
        js(h5).getNativeCurrentLanguage("lang");
        idle(0);
        assertTrue(Pages.urls.contains("javascript:lang('EN-US')"));
        // Screens opened afterwards show English texts.
        SettingActivity en = settings(profile(h5));
        assertEquals("Settings", text(en, R.id.tv_title));
        assertEquals("English", text(en, R.id.tv_lang_hint));
    }

    @Test
    public void clearCacheEmptiesItAndTellsThePage() throws Exception {
        // A 2048-byte file in the cache directory keeps the shown size from starting with 0.0
        // before clearing.
        File junk = new File(app.getCacheDir(), "junk.bin");
        Files.write(junk.toPath(), new byte[2048]);
        SettingActivity s = settings(profile(sdkPage("zhangsan")));
        assertFalse(text(s, R.id.tv_data).startsWith("0.0"));
        dialog(click(s, R.id.rl_clear)).findViewById(R.id.confirm).performClick();
        assertEquals(s.getString(R.string.clean_success), toast());
        assertFalse(junk.exists());
        assertTrue(text(s, R.id.tv_data).startsWith("0.0"));
        // Clearing sends the user to a new page; when it finishes loading, it is told to clear its
        // storage and the clearLocalStorage flag is set to false.
        H5Activity home = next(s, H5Activity.class);
        idle(50);
        shadowOf(web(home)).getWebViewClient().onPageFinished(web(home), Pages.urls.get(0));
        idle(0);
        assertTrue(Pages.urls.contains("javascript:clearCacheForApp()"));
        assertFalse(prefs.getBoolean("clearLocalStorage", true));
    }

    @Test
    public void closedScreenLeavesClearingAndBus() throws Exception {
        PresionInfoActivity p = profile(sdkPage("zhangsan"));
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class,
                started(click(p, R.id.iv_right), of(SettingActivity.class)).intent).setup();
        List<Throwable> crashes = new ArrayList<>();
        // Uncaught exceptions from any thread are collected during the 1.5 s of real time the
        // clearing may still run, and the earlier handler is restored even if the steps throw.
        Thread.UncaughtExceptionHandler given = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            dialog(click(c.get(), R.id.rl_clear)).findViewById(R.id.confirm).performClick();
            c.pause().stop().destroy(); // left within the clearing's second
            Thread.sleep(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(given);
        }
        assertEquals(List.of(), crashes);
        // With old dialogs reset, bus events must log nothing under RxBus, and any dialog the GPS
        // event shows must belong to a screen other than the closed one.
        ShadowDialog.reset();
        RxBus.getDefault().send(new CacheDeviceResultShowDialog());
        RxBus.getDefault().send(new CacheDeviceResult());
        RxBus.getDefault().send(new GetGpsEvent());
        idle(0);
        assertEquals(List.of(), ShadowLog.getLogsForTag("RxBus"));
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) { // the GPS dialog of the open screens only
            assertNotSame(c.get(), ((ContextWrapper) d.getContext()).getBaseContext());
        }
    }

    /**
     * Collects the id of every row in a table; a sorted set makes the comparison ignore order and
     * duplicates.
     */
    private static Set<String> ids(String table) {
        Set<String> ids = new TreeSet<>();
        for (Record r : DBManager.getDBManager(RuntimeEnvironment.getApplication()).getRecords(table, null)) {
            ids.add(r.getString("id"));
        }
        return ids;
    }

    @Test
    public void offlineDataFillsDeviceAndLocation() {
        SettingActivity s = settings(profile(sdkPage("zhangsan")));
        dialog(click(s, R.id.rl_clear)).findViewById(R.id.confirm).performClick(); // loading shown once without a message
        assertEquals(s.getString(R.string.clean_success), toast());
        // The download row appears only after the clearing completes.
        await(() -> shown(s.findViewById(R.id.rl_download_offline)));
        click(s, R.id.rl_download_offline);
        // Runs the service the tap started, from its own intent, through create and one start
        // command.
        ServiceController<CacheDeviceService> c = Robolectric.buildService(CacheDeviceService.class,
                shadowOf(s).getNextStartedService()).create().startCommand(0, 1);
        // Completion shows a toast, while the settings screen's loading dialog carries the
        // download message.
        assertEquals(s.getString(R.string.cache_device_complete), toast());
        assertEquals(s.getString(R.string.cache_device), ((TextView) s.loadingDialog.findViewById(R.id.tv)).getText().toString());
        c.destroy();
        // The devices and locations the fake server serves end up as rows in their tables.
        assertEquals(Set.of("500001", "500002", "500003", "500004", "500011", "500012", "500013"), ids("device"));
        assertEquals(Set.of("4001", "4002", "4003", "4011", "4012"), ids("location"));
    }
}
