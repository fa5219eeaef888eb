/*
 * Background service that empties the pending-photo table. onCreate sets up a single-thread
 * executor that runs uploadPending at a fixed delay, and subscribes to the RxBus logout event.
 * Each onStartCommand queues one extra pass on that same thread, so passes run one after another
 * and never overlap. Inside a pass, each row blocks on the upload call and then the commit call,
 * and the row is deleted only after a successful commit. onDestroy unsubscribes and shuts the
 * executor down; the loop checks for this between rows.
 */
package sdk.webview.fmc.com.fmcsdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.H5UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.NetworkUtils;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.RequestBodyCreator;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBusSubscriber;

/**
 * Uploads the photos left in h5_image (taken offline or off Wi-Fi) like the logout upload does:
 * each file to /file/upload/uploadArray, then its ids to /file/upload/commitToStore under the
 * row's owner; a committed row and its files are removed. A pass runs on every start and every
 * few minutes on one worker thread, and does nothing while offline or, with pref wifi_up set,
 * off Wi-Fi. Stops on the logout event (H5UploadImage "LOGOUT_CLOSE_GPS").
 */
public class UploadImageService extends Service {
    private static final String TAG = "UploadImageService";
    private static final long PERIOD_MINUTES = 5;
    /**
     * A single thread means a pass queued by a start and a periodic pass wait for each other, so
     * the same row is never sent by two passes at once.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private Subscription logout;

    @Override
    public void onCreate() {
        super.onCreate();
        // The first periodic pass runs five minutes after creation. The delay is counted from the
        // end of the previous pass, so a slow pass does not stack runs.
        worker.scheduleWithFixedDelay(this::uploadPending, PERIOD_MINUTES, PERIOD_MINUTES, TimeUnit.MINUTES);
        logout = RxBus.getDefault().toObservable(H5UploadImage.class).subscribe(new RxBusSubscriber<H5UploadImage>() {
            @Override
            public void receive(H5UploadImage event) {
                // Putting the constant first means an event with a null type is ignored rather
                // than throwing.
                if ("LOGOUT_CLOSE_GPS".equals(event.getUploadImageType())) {
                    stopSelf();
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startService call adds one pass. START_NOT_STICKY means the system does not
        // recreate the service after its process is killed, so rows wait for the next explicit
        // start.
        worker.execute(this::uploadPending);
        return START_NOT_STICKY;
    }

    /**
     * One pass over the pending rows. A row whose file is missing or whose step is refused stays
     * for the next pass; a network error ends the pass.
     */
    private void uploadPending() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // && binds tighter than ||, so the pass is skipped when offline, or when wifi_up is on
            // and the device is not on Wi-Fi.
            if (!NetworkUtils.isAvailable(this) || prefs.getBoolean("wifi_up", false) && !NetworkUtils.isWifi(this)) {
                return;
            }
            String base = prefs.getString("base_address_url", "");
            UserApi api = ApiFactory.getFactory().create(UserApi.class);
            for (Record row : DBManager.getDBManager(this).getRecords("h5_image", null)) {
                // After onDestroy calls shutdownNow this turns true, so a pass in progress stops
                // before its next row.
                if (worker.isShutdown()) {
                    return;
                }
                File file = new File(ImageUtils.getH5ImagePath(row.getString("imageUrl"), this));
                if (!file.isFile()) {
                    XLog.d(TAG, "no file for " + row.getString("imageUrl"));
                    continue;
                }
                // The token is read for each row, so a token replaced during a pass is used for
                // the rows that follow.
                String token = UserHelper.getToken();
                UploadImage uploaded = api.uploadImgForClient(base + "/file/upload/uploadArray", "XMLHttpRequest", token,
                        RequestBodyCreator.create(file)).toBlocking().first();
                // An empty record list leaves nothing to commit, so the row is kept.
                if (!"200".equals(uploaded.getStatus()) || uploaded.getRecord() == null || uploaded.getRecord().isEmpty()) {
                    XLog.d(TAG, "uploadArray refused " + row.getString("imageUrl") + ": " + uploaded.getMessage());
                    continue;
                }
                StringBuilder ids = new StringBuilder();
                for (UploadImage.RecordBean image : uploaded.getRecord()) {
                    // The ids are joined with commas; for example, ids 7 and 9 give "7,9".
                    ids.append(ids.length() > 0 ? "," : "").append(image.getId());
                }
                BaseData committed = api.uploadImgForServer(base + "/file/upload/commitToStore", "XMLHttpRequest", token, token,
                        row.getString("ownerId"), row.getString("ownerObject"), row.getString("ownerType"), ids.toString())
                        .toBlocking().first();
                // When a commit is refused, the row and its file stay, so a later pass uploads the
                // file again.
                if ("200".equals(committed.getStatus())) {
                    Utility.deleteH5Image(this, row);
                } else {
                    XLog.d(TAG, "commitToStore refused " + row.getString("imageUrl") + ": " + committed.getMessage());
                }
            }
        } catch (RuntimeException e) {
            // A scheduled task that throws would suppress every later periodic run, so each
            // runtime error is caught here. It ends only this pass.
            XLog.d(TAG, "upload pass ended: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only through start and stop; binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logout.unsubscribe();
        worker.shutdownNow();
    }
}
