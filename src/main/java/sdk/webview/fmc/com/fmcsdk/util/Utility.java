package sdk.webview.fmc.com.fmcsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.activity.CameraActivity;
import sdk.webview.fmc.com.fmcsdk.activity.CaptureActivity;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.service.UploadImageService;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

/**
 * Shared helpers: manifest values, device data, scan codes, the screens several callers open,
 * logout and the local H5 images.
 */
public class Utility {

    /**
     * The application meta-data value under key, as text, or null when it is absent.
     */
    public static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The device id, or "" when the phone permission is missing or the system refuses it.
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String id = tm == null ? null : tm.getDeviceId();
                return id == null ? "" : id;
            }
        } catch (RuntimeException e) {
            // Android 10 and later throw SecurityException for apps without the privileged permission.
        }
        return "";
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The device code in a scanned text: the value of the first query parameter of a link
     * ("…?id=12&x=y" gives "12"), else the last path segment of a link, else the text itself.
     */
    public static String getScanCode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String code = text.trim();
        int query = code.indexOf('?');
        if (query >= 0) {
            String param = code.substring(query + 1).split("[&#]")[0];
            return param.substring(param.indexOf('=') + 1);
        }
        if (code.contains("://")) {
            String path = code.replaceAll("/+$", "");
            return path.substring(path.lastIndexOf('/') + 1);
        }
        return code;
    }

    /**
     * Opens the scanner for the raw text of a code ("0", the mode without the NFC switch).
     */
    public static void startScanActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("bletooth", "0");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the in-app camera, which writes the photo under imageName.
     */
    public static void startPhotoActivity(Activity activity, int requestCode, String imageName) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("imagename", imageName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Logs out locally: forgets the user and its token, stops the background services, closes
     * every screen and opens the login screen. Server address and settings stay.
     */
    public static void startLoginActivityOrClearData(Context context) {
        UserHelper.clearUserInfo();
        context.stopService(new Intent(context, LocationService.class));
        context.stopService(new Intent(context, UploadImageService.class));
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Replaces every open screen by the H5 home of the saved address and user, marked fromUN in
     * SDK use as FMSdk does.
     */
    public static void startLoginActivityForH5Home(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String url = prefs.getString("base_address_url", "") + "/?accessToken=" + UserHelper.getToken();
        if (prefs.getBoolean("IS_SDK", false)) {
            url += "&fromUN=true";
        }
        AppManager.getAppManager().finishAllActivity();
        startH5(activity, url);
    }

    public static void startForgetPasswordActivityForH5(Activity activity, String url) {
        startH5(activity, url);
    }

    /**
     * Checks the token with the server; a 401 or 403 logs out to the login screen.
     */
    public static void sendHeartBeat(Context context, String token) {
        final Context app = context.getApplicationContext();
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(app).getString("base_address_url", "");
        ApiFactory.getFactory().create(UserApi.class)
                .sendHeartBeat(baseUrl + "/uc/mobile/heartbeat", "XMLHttpRequest", token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("heartbeat failed: " + e.getMessage());
                    }

                    @Override
                    public void onNext(BaseData data) {
                        if (Url.TOKEN_ERROR_STATUS.equals(data.getStatus()) || Url.TOKEN_FORBIDDEN.equals(data.getStatus())) {
                            startLoginActivityOrClearData(app);
                        }
                    }
                });
    }

    /**
     * Deletes an h5_image row (as read through DBManager, with its _id) and its photo files.
     */
    public static void deleteH5Image(Context context, Record record) {
        deleteH5ImageNotUpload(record.getString("imageUrl"), context);
        DBManager.getDBManager(context).delete("h5_image", "_id = ?", new String[]{record.getString("_id")});
    }

    /**
     * Deletes the H5 photo imageName and its thumbnail.
     */
    public static void deleteH5ImageNotUpload(String imageName, Context context) {
        if (!TextUtils.isEmpty(imageName)) {
            FileUtil.deleteOneFile(ImageUtils.getH5ImagePath(imageName, context));
            FileUtil.deleteOneFile(ImageUtils.getH5ImageThumPath(imageName, context));
        }
    }

    private static void startH5(Activity activity, String url) {
        Intent intent = new Intent(activity, H5Activity.class);
        intent.putExtra("h5_title", "");
        intent.putExtra("hideH5Header", false);
        intent.putExtra("h5_url", url);
        activity.startActivity(intent);
    }
}
