/*
 * Hosts a web page in an embedded WebView and acts as its native bridge: the page calls the
 * JsInterface methods implemented here, each of which stores the page's callback name in a field
 * and posts a message to the main-thread handler, which answers by loading
 * "javascript:callback(...)" into the view. init does the startup work, then posts MSG_INIT_UI,
 * which builds the WebView and registers the connectivity, Wi-Fi and signal listeners. Camera,
 * album, scan, video and NFC requests leave through startActivityForResult or RxBus and come back
 * through onActivityResult, presenter callbacks or bus subscriptions, which again post to the
 * handler. Network changes reach the page as onNetworkOnline/onNetworkOffline, filtered by
 * networkMode and by transition flags. onDestroy unregisters receivers, bus subscriptions and the
 * phone listener, and stops the services init started.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;
import com.zaldalio.uniplugin.ifmmodule.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.bean.DeviceBean;
import sdk.webview.fmc.com.fmcsdk.bean.NFCResult;
import sdk.webview.fmc.com.fmcsdk.bean.PhotoBase64Bean;
import sdk.webview.fmc.com.fmcsdk.bean.PhotoUploadBean;
import sdk.webview.fmc.com.fmcsdk.bean.RecordError;
import sdk.webview.fmc.com.fmcsdk.bean.ReportSelectLocBean;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.UploadVideDataBean;
import sdk.webview.fmc.com.fmcsdk.camera.BitmapUtils;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.h5.H5Presenter;
import sdk.webview.fmc.com.fmcsdk.h5.H5View;
import sdk.webview.fmc.com.fmcsdk.h5.H5WebViewClient;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.h5.X5WebView;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.service.UploadImageService;
import sdk.webview.fmc.com.fmcsdk.util.CheckUtil;
import sdk.webview.fmc.com.fmcsdk.util.Constant;
import sdk.webview.fmc.com.fmcsdk.util.DateUtil;
import sdk.webview.fmc.com.fmcsdk.util.DownloadFileManager;
import sdk.webview.fmc.com.fmcsdk.util.FileUtil;
import sdk.webview.fmc.com.fmcsdk.util.GsonUtil;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.JpushUtils;
import sdk.webview.fmc.com.fmcsdk.util.NetworkUtils;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBusSubscriber;
import sdk.webview.fmc.com.fmcsdk.view.AvatarSelectDialog;
import sdk.webview.fmc.com.fmcsdk.view.ChangePasswordDialog;
import sdk.webview.fmc.com.fmcsdk.view.GPSCustomDialog;
import sdk.webview.fmc.com.fmcsdk.view.GetGpsEvent;
import sdk.webview.fmc.com.fmcsdk.view.GetGpsSuccEvent;
import sdk.webview.fmc.com.fmcsdk.view.GetGpsView;
import sdk.webview.fmc.com.fmcsdk.view.GetLongAndLatEvent;
import sdk.webview.fmc.com.fmcsdk.view.ScreenSaver;
import sdk.webview.fmc.com.fmcsdk.view.ShowMediaDialog;

/**
 * Implements three roles at once: the WebView client reports load errors here, the JavaScript
 * bridge calls the HtmlInterface methods, and H5Presenter reports back through the H5View methods.
 * Anything that must touch webView is routed through the handler, so one main-thread switch
 * serialises all script injections.
 */
public class H5Activity extends BaseActivity<H5View, H5Presenter> implements H5WebViewClient.OnReceivedErrorListener, JsInterface.HtmlInterface, H5View {
    /**
     * applyPermissionsForSdk checks only the first four entries but requests the whole array, so
     * fine location is asked for only when one of those four is missing.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private X5WebView webView;
    FrameLayout webFramlayout;
    TitleBar titlebar;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; TAKEPIC_H5
     * and OPEN_ABLUM both lead on to IMAGEEDIT_OK, which then runs the upload or base64 path.
     */
    private static final int SCAN_CODE = 9;
    public static final int TAKEPIC_H5 = 14;
    public static final int RECORDVIDEO_H5 = 15;
    public static final int ABLUM_VIDEO = 16;
    private static final int IMAGEEDIT_OK = 19;
    private static final int OPEN_ABLUM = 24;
    /**
     * When this is "1", handleTakePic returns the thumbnail as base64 to the page instead of
     * uploading the image; any other value takes the upload path.
     */
    private String takePhotoType = "1";
    /**
     * Callback fields hold the name of the page's JavaScript function; a bridge method stores it
     * and the handler reads it later, so a second request of the same kind before the first is
     * answered replaces the name both answers use.
     */
    private String takePicCallback;
    private String takePhotoOkCallback;
    private String scanCallback;
    private Intent uploadImageIntent;
    private String h5Url;
    private String title = "";
    private String ownerObject;
    private String ownerId;
    private String ownerType;
    private String getAccessTokenCallback;
    private String getH5DataForLocalCallback;
    private String saveH5DataToLocalCallBack;
    private String currentLanguageCallback;
    private String offlineLocationsCallback;
    private String offlineLocationsProjId;
    private String offlineLocationsParentId;
    private String offlineLocationsDescription;
    private String offlineDevicesCallback;
    private String offlineDevicesProjId;
    private String offlineDevicesLocationId;
    private String offlineDevicesDescription;
    private String recordVideoCallback;
    /**
     * Kept so onRequestPermissionsResult, request code 1, can reopen the media chooser with the
     * same three flags once permissions are granted.
     */
    private String[] mediaOptions;
    /**
     * Every RxBus subscription made by this activity is added here so a single unsubscribe in
     * onDestroy stops them all.
     */
    private final CompositeSubscription busSubscriptions = new CompositeSubscription();
    private String wifiCallback;
    private String isH5Home;
    private String isHaveOfflineCallback;
    /**
     * Read after an upload fails or is skipped: "true" in any letter case keeps the image as an
     * h5_image row, any other value deletes the local file.
     */
    private String offlineIsUploadImage = "true";
    private boolean signalRecovery;
    private String gpsExcCallback;
    /**
     * Becomes true once and is never reset, on GPS success, on the 30-second timeout or on a page
     * GPS-exception query, so GetGpsEvent is sent at most once per activity instance.
     */
    private volatile boolean gpsExcFlag = false;
    /**
     * Message codes for the handler below; each case turns bridge data into a script call or a UI
     * change on the main thread.
     */
    private static final int MSG_INIT_UI = 110;
    private static final int SHOW_DIALOG = 111;
    private static final int HIDE_DIALOG = 112;
    private static final int TAKEPIC_SUCCESS = 113;
    private static final int TAKEPHOTO_EDITIMAGE_SUCCESS = 114;
    private static final int SCAN_SUCCESS = 115;
    private static final int TAKEPIC_UPLOAD = 116;
    private static final int TAKEPIC_FOR_URL_SUCCESS = 117;
    private static final int GET_ACCESSTOKEN_SUCCESS = 118;
    private static final int ONKEYDOWN_SUCCESS = 119;
    private static final int NETWORK_ONLINE = 120;
    private static final int ONE_CLICK = 121;
    private static final int DOUBLE_CLICK = 122;
    private static final int CLEAR_STORAGE = 123;
    private static final int SET_CURRENT_LANGUAGE = 124;
    private static final int SAVE_H5DATA_TO_LOCAL = 125;
    private static final int GET_H5DATA_FOR_LOCAL = 126;
    private static final int NETWORK_OFFLINE = 127;
    private static final int RELOAD_URL = 128;
    private static final int GET_LOCATION_SUCCESS = 129;
    private static final int INIT_CALLBACK_HTMLT_RESULT = 130;
    private static final int NFC_SUCCESS = 131;
    private static final int IS_BACKGROUND = 132;
    private static final int RECORD_VIDEO_FOR_URL_SUCCESS = 133;
    private static final int WIFI_STATUS = 134;
    private static final int GET_LOCATION_EXC = 135;
    private static final int GET_OFFLINE_LOCATIONS = 136;
    private static final int GET_OFFLINE_DEVICES = 137;
    private static final int IS_HAVE_OFFLINE_API = 138;
    /**
     * Handle of the last database used by saveImageDataToDB and uploadVideoError; each of them
     * begins and ends its own transaction on it.
     */
    private SQLiteDatabase db;
    Button btSave;
    Button btSearch;
    EditText edittextSearch;
    LinearLayout llSearch;
    private String imageName = "";
    /**
     * Times of the two most recent back presses, compared in onKeyDown to detect a double tap.
     */
    long mCurTime;
    long mLastTime;
    private String gpsCallback;
    private GetGpsView getGpsView;
    /**
     * Type of the last connected network, reset to -1 on disconnect so the next connection of any
     * type passes the repeat check; it is static, so it outlives this instance and is shared with
     * later ones.
     */
    private static int lastType = -1;

    /**
     * "1" is offline mode set by the page; while it holds, the connectivity receiver and
     * getNetworkState send nothing, and getWorkStatus always reports offline.
     */
    private String networkMode = "0";
    /**
     * Set by the GPS success subscription; the 30-second timeout reads it to decide whether to
     * raise GetGpsEvent.
     */
    public static volatile boolean gpsGetFlag = false;
    private ScreenSaver screenSaver;
    /**
     * Set to true when a location request finds an empty stored position and falls back to waiting
     * for GetLongAndLatEvent.
     */
    public static boolean getLongAndLatFlag = false;
    /**
     * Stays "false" until the page calls initCallback; a load error shows the reload dialog only
     * while it still equals "false".
     */
    private String initHtmleCallbackResult = "false";
    private ChangePasswordDialog changePasswordDialog;
    private String nfcCallback;
    private PhoneStateListener myPhoneListener;
    /**
     * Raw signal readings: gprsDbm and asu from the phone listener, wifiRssi and wifiStrength from
     * the Wi-Fi receiver; getNetworkState uses wifiRssi and signalLevel.
     */
    private int gprsDbm;
    private int wifiStrength;
    private int wifiRssi;
    private int asu;
    /**
     * A true flag means that state is news to the page. The start values make the first strong
     * reading silent and the first weak one reported, so the page is assumed to start online.
     */
    private boolean wifiSignalStrongFlag = false;
    private boolean wifiSignalWeakFlag = true;
    private boolean mobileSignalStrongFlag = false;
    private boolean mobileSignalWeakFlag = true;
    /**
     * Updated by the connectivity receiver from the network type name; getNetworkState uses it to
     * choose between the Wi-Fi RSSI test and the mobile level test.
     */
    private String connectType = "MOBILE";
    /**
     * Mobile signal level read by reflection in the phone listener; it keeps its last value if
     * that call fails.
     */
    private int signalLevel = 4;
    private TelephonyManager telephonyManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // recreate destroys this instance, so onDestroy unregisters and stops services, and a new
        // instance runs init against the intent just set.
        this.setIntent(intent);
        XLog.i("onNewIntent", this);
        recreate();//以新的intent重建页面，init不在已初始化的实例上再运行一次

    }
    /**
     * Whether the last reported state was connected; NETWORK_ONLINE is sent by the receiver only
     * on a change from false to true.
     */
    private boolean isConnect = true;
    private Intent foregroundIntent;
    private Intent gpsIntent;
    /**
     * Set whenever IS_GPS is "1", even without a trajectory cycle; onDestroy stops the location
     * service only when this is set and gpsIntent exists.
     */
    private boolean isGPSOpen;


    /**
     * Reads settings and intent extras, starts services and checks only when standard is set, then
     * defers WebView creation to the handler. findview must run first because every later step
     * uses the bound views.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        findview();
        if (standard) {
            SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
            if (systemSetting != null) {
                SystemSetting.RecordBean record = systemSetting.getRecord();
                if (record != null) {
                    String IS_GPS = record.getIS_GPS();
                    if (!TextUtils.isEmpty(IS_GPS)){
                        if (IS_GPS.equals("1")){
                            // The location service runs only when a trajectory cycle is
                            // configured; the cycle text is passed unchanged as the "gpsTime"
                            // extra.
                            if (!TextUtils.isEmpty(record.getTRAJECTORY_CYCLE())){
                                gpsIntent = new Intent(getApplicationContext(), LocationService.class);
                                gpsIntent.putExtra("gpsTime", record.getTRAJECTORY_CYCLE());
                                startService(gpsIntent);
                            }
                            isGPSOpen = true;
                        }
                    }
                }
            }
            uploadImageIntent = new Intent(getApplicationContext(),UploadImageService.class);
            startService(uploadImageIntent);
            JpushUtils jpushUtils=new JpushUtils();
            jpushUtils.startPush(H5Activity.this);
            presenter.checkAppVersion(H5Activity.this);
            // dailyLoginTime is called when no date is stored or the stored date differs from
            // DateUtil.getCurrentDate(); a stored date equal to today skips it.
            String loginTime = sharedPrefs.getString("login_time", "");
            XLog.i("当前时间1：" + loginTime);
            if (TextUtils.isEmpty(loginTime)) {
                presenter.dailyLoginTime();

            } else {
                if (!loginTime.equals(DateUtil.getCurrentDate())) {
                    presenter.dailyLoginTime();
                }
            }
            // Reset to false on every standard start, whatever the last session left.
            sharedPrefs.edit().putBoolean("LOOK_AGREEMENT", false).apply();
            String PSD_MODIFIY = sharedPrefs.getString("PSD_MODIFIY", "0");
            // A stored "1" opens the forced password dialog; modifyPasswordSuccess writes "0" back
            // so later starts skip it.
            if (PSD_MODIFIY.equals("1")){//为1要修改密码
                modifiyPassword();
            }

        }
        if (savedInstanceState != null) {
            // Restores the name of the photo in progress, so a camera or editor result that
            // arrives after the activity was rebuilt still points at the right file.
            imageName = savedInstanceState.getString("imageName");
        }
        boolean hideH5Header = getIntent().getBooleanExtra("hideH5Header", false);
        title = getIntent().getStringExtra("h5_title");
        h5Url = getIntent().getStringExtra("h5_url");
        // A true hideH5Header extra shows the native title bar with h5_title; false or missing
        // hides it.
        if (hideH5Header) {
            titlebar.setVisibility(View.VISIBLE);
            titlebar.setTitle(title);
        } else {
            titlebar.setVisibility(View.GONE);
        }
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Build.VERSION.SDK is a string, so it is parsed; on API 11 and above the window gets
            // hardware acceleration, and a parse failure is only printed.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // WebView creation, receiver registration and the phone listener happen in MSG_INIT_UI on
        // a later main-thread turn, about 10 ms after init returns.
        handler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);

        // Subscribes to NFC and video-error events at once, before the WebView exists.
        receiveNfcResult();
        if (!standard) {
            // Without standard, permissions are requested up front instead of when a feature needs
            // them.
            applyPermissionsForSdk();
        }

    }

    /**
     * On Android 6.0 and above checks the first four permissions and, if any is missing, requests
     * all five with code 321; onRequestPermissionsResult has no case for 321, so nothing follows
     * the user's answer.
     */
    private void applyPermissionsForSdk() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]);
            int phonePermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[1]);
            int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[2]);
            int locationPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[3]);
            if (writePermission == PackageManager.PERMISSION_GRANTED && phonePermission == PackageManager.PERMISSION_GRANTED
                    && cameraPermission == PackageManager.PERMISSION_GRANTED && locationPermission == PackageManager.PERMISSION_GRANTED) {

            } else {
                ActivityCompat.requestPermissions(this, permissions, 321);
            }
        }


    }

    /**
     * Shows a forced password dialog: confirm passes the three entries to the presenter, whose
     * success comes back through modifyPasswordSuccess; cancel calls
     * Utility.startLoginActivityOrClearData.
     */
    private void modifiyPassword() {
        changePasswordDialog = new ChangePasswordDialog(H5Activity.this);
        changePasswordDialog.show();
        changePasswordDialog.forcePasswordChange(true);
        changePasswordDialog.setClicklistener(new ChangePasswordDialog.ClickListenerInterface() {
            @Override
            public void doConfirm(String oldPsd, String newPsd, String sureNewPsd) {
                presenter.modifyPassword(oldPsd, newPsd, sureNewPsd);
            }

            @Override
            public void doCancel() {
                Utility.startLoginActivityOrClearData(H5Activity.this);
            }
        });
    }

    @Override
    public void modifyPasswordSuccess() {
        // Clearing the flag stops init from forcing the dialog again on the next start.
        sharedPrefs.edit().putString("PSD_MODIFIY", "0").apply();
        if (changePasswordDialog!=null){
            changePasswordDialog.dismiss();
        }
    }

    /**
     * On GetGpsSuccEvent, while the GPS badge exists, marks success, shows the check icon and,
     * when no timeout or exception has fired yet, stops the 30-second timer. Setting gpsExcFlag
     * here also keeps a later timeout or page query from raising GetGpsEvent.
     */
    private void notifyGps(){
        busSubscriptions.add(RxBus.getDefault().toObservable(GetGpsSuccEvent.class)
                .subscribe(new RxBusSubscriber<GetGpsSuccEvent>() {
                    @Override
                    public void receive(GetGpsSuccEvent getGpsSuccEvent) {
                        if (null != getGpsView) {
                            gpsGetFlag = true;
                            getGpsView.setPcText(R.string.gps_getting_result);
                            getGpsView.setTextAndHide(R.string.icon_check);
                            if (!gpsExcFlag) {
                                gpsExcFlag = true;
                                if (null != screenSaver) {
                                    screenSaver.stop();
                                }
                            }
                        }
                    }
                }));
    }

    private void initWebViewSetting() {
        // The view fills webFramlayout; the GPS badge is added after it, so it sits on top in the
        // same frame.
        webView = new X5WebView(this, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        webFramlayout.addView(webView, params);
        addGpsViewByOption();

        webView.setWebViewClient(new H5WebViewClient(webView, this,context));
        webView.setWebChromeClient(new WebChromeClient());
        // The bridge object is exposed to page script under the name "android"; its calls arrive
        // in the HtmlInterface methods of this class.
        webView.addJavascriptInterface(new JsInterface(this, this), "android");
        // A title equal to this fixed string turns on the search bar: Search loads whatever was
        // typed, and Save stores non-empty text under "h5_test". In that mode h5Url is not loaded.
        if (title.equals("输入测试地址")) {
            llSearch.setVisibility(View.VISIBLE);
            btSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(getText(edittextSearch));
                }
            });
            btSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(getText(edittextSearch))) {
                        sharedPrefs.edit().putString("h5_test", getText(edittextSearch)).apply();
                    }

                }
            });
        } else {
            XLog.i(h5Url);

            boolean openStartMode = sharedPrefs.getBoolean("open_start_mode", false);
            if (openStartMode){
                XLog.d("jdoe","initWebViewSetting:h5Url "+h5Url);
                // The suffix starts with "&", so it joins a query the URL already has, e.g.
                // "page?x=1" becomes "page?x=1&isdebug=true".
                webView.loadUrl(h5Url+"&isdebug=true");
            }else {
                XLog.d("jdoe","initWebViewSetting:h5Url11 "+h5Url);
                webView.loadUrl(h5Url);
            }

            // Clears any offline mode and posts NETWORK_ONLINE, so the page starts with an online
            // notice.
            setNetworkMode("0");
        }

        notifyGps();
    }

    /**
     * The GPS badge is added only when system settings exist and IS_GPS is exactly "1"; missing
     * settings or any other value skip it.
     */
    private void addGpsViewByOption() {
        SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
        if (null != systemSetting) {
            SystemSetting.RecordBean recordBean = systemSetting.getRecord();
            if (null != recordBean) {
                String IS_GPS = recordBean.getIS_GPS();
                if (!TextUtils.isEmpty(IS_GPS)) {
                    if (IS_GPS.equals("1")) {//开启gps
                        addGpsView();
                    }
                }
            }
        }
    }

    private void addGpsView() {
        // A stored position means one was already found, so no badge and no timeout timer are
        // created.
        String lonLatDesc = sharedPrefs.getString("LON_LAT_DESC", "");
        if (!TextUtils.isEmpty(lonLatDesc)) {
            return;
        }

        getGpsView = new GetGpsView(this);
        // Removing the badge nulls getGpsView, which makes the success subscription ignore later
        // events.
        getGpsView.setRemoveListener(new GetGpsView.RemoveListener() {
            @Override
            public void remove() {
                if (null != webFramlayout && null != getGpsView) {
                    webFramlayout.removeView(getGpsView);
                    getGpsView = null;
                }
            }
        });
        SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
        if (null != systemSetting) {
            SystemSetting.RecordBean recordBean = systemSetting.getRecord();
            if (null != recordBean) {
                String mobile_FONT_COLOR = recordBean.getMOBILE_FONT_COLOR();
                if (!TextUtils.isEmpty(mobile_FONT_COLOR)) {
                    // Color.parseColor throws IllegalArgumentException for a malformed color
                    // string, and nothing here catches it.
                    getGpsView.setDialogBackgroud(Color.parseColor(mobile_FONT_COLOR));
                }
            }
        }
        DisplayMetrics readDpMetrics = getResources().getDisplayMetrics();
        // The badge sits bottom-right, 50 dp above the bottom edge, a quarter of the screen wide
        // and a sixteenth tall; on a 1080 x 2340 screen that is 270 x 146 pixels.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
        flp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        flp.bottomMargin = GetGpsView.dp2px(50, readDpMetrics);
        flp.width = readDpMetrics.widthPixels / 4;
        flp.height = readDpMetrics.heightPixels / 16;
        webFramlayout.addView(getGpsView, flp);
        // After 30 000 ms with neither success nor exception, marks the exception state and raises
        // GetGpsEvent once; the timer stops in every case.
        screenSaver = new ScreenSaver(30000);
        screenSaver.setOnTimeOutListener(new ScreenSaver.OnTimeOutListener() {
            @Override
            public void onTimeOut(ScreenSaver saver) {
                if (!gpsGetFlag && !gpsExcFlag) {
                    gpsExcFlag = true;
                    RxBus.getDefault().send(new GetGpsEvent());
                }
                saver.stop();
            }
        });
        screenSaver.start();
    }

    @Override
    public void isBackground(int state) {
        // The int is boxed into msg.obj and the handler sends it to appScreenStatus as a quoted
        // string, e.g. state 1 becomes appScreenStatus('1').
        Message message = handler.obtainMessage(IS_BACKGROUND);
        message.obj = state;
        message.sendToTarget();
    }

    @Override
    protected H5Presenter createPresenter() {
        return new H5Presenter();
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity,
     * the main thread; bridge calls from the page and background threads post here before touching
     * the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT_UI:
                    initWebViewSetting();
                    // Both receivers and the phone listener are registered only here, after the
                    // WebView exists, because their handlers post script calls into it.
                    registerReceiver(mConnectivityChanged,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    context.registerReceiver(wifiConnectivityChanged, intentFilter);
                    getPhoneState(context);
                    break;
                case SHOW_DIALOG:
                    showLoading();
                    break;
                case HIDE_DIALOG:
                    hideLoading();
                    break;
                case TAKEPIC_SUCCESS:
                    hideLoading();
                    Bundle bundle = (Bundle) msg.obj;
                    // The presenter turns the bundle from handleTakePic or
                    // uploadImgForClientOnError into a bean; its JSON is wrapped in single quotes
                    // inside the script call.
                    PhotoBase64Bean photoSuccessBean = presenter.getBase64SuccessList(bundle, takePhotoType);
                    Gson gson = new Gson();
                    String json = gson.toJson(photoSuccessBean);
                    webView.loadUrl("javascript:" + takePicCallback + "('" + json + "')");
                    break;
                case TAKEPHOTO_EDITIMAGE_SUCCESS:
                    Bundle takephotoInfo = (Bundle) msg.obj;
                    // Same bean building as TAKEPIC_SUCCESS but sent to takePhotoOkCallback, and
                    // the loader is left as it is.
                    PhotoBase64Bean photoOkSuccessBean = presenter.getBase64SuccessList(takephotoInfo, takePhotoType);
                    Gson gson_ = new Gson();
                    String json_ = gson_.toJson(photoOkSuccessBean);
                    webView.loadUrl("javascript:" + takePhotoOkCallback + "('" + json_ + "')");
                    break;
                case SCAN_SUCCESS:
                    String scanCode = (String) msg.obj;

                    XLog.i("NFC通过扫码返回的内容:"+scanCode);
                    // The reply is the code plus "?assetInfo=" plus the stored JSON of a device
                    // row whose id equals the code; e.g. code A1 with row JSON {"n":1} gives
                    // A1?assetInfo={"n":1}. An unknown code gives just A1?assetInfo=, and a null
                    // code becomes null?assetInfo=.
                    String result = scanCode+"?assetInfo=";
                    if (!TextUtils.isEmpty(scanCode)) {
                        Record record = DBManager.getDBManager(H5Activity.this).getRecord("device", "id = " + DatabaseUtils.sqlEscapeString(scanCode));
                        if (null != record) {
                            String json1 = record.getString("json");
                            if (!TextUtils.isEmpty(json1)) {
                                result = result+json1;
                            }
                        }
                    }
                    // Gson turns the reply into a quoted, escaped string literal, so the script
                    // argument is a valid JavaScript string.
                    webView.loadUrl("javascript:" + scanCallback + "(" + GsonUtil.getGsonInstance().toJson(result) + ")");
                    break;
                case TAKEPIC_UPLOAD:
                    String result_pic = (String) msg.obj;
                    XLog.d("jdoe:TAKEPIC_UPLOAD ",result_pic);
                    // The presenter uploads the full-size file; its answer arrives in
                    // uploadImgForClientSuccess or uploadImgForClientOnError, and the loader stays
                    // shown until one of those results is handled.
                    presenter.uploadImgForClient(result_pic);
                    break;
                case TAKEPIC_FOR_URL_SUCCESS:
                    hideLoading();
                    Bundle info = (Bundle) msg.obj;
                    String jsonstr = info.getString("json");
                    webView.loadUrl("javascript:" + takePicCallback + "('" + jsonstr + "')");
                    break;
                case GET_ACCESSTOKEN_SUCCESS:
                    String access_token = (String) msg.obj;
                    webView.loadUrl("javascript:" + getAccessTokenCallback + "('" + access_token + "')");
                    break;
                case ONKEYDOWN_SUCCESS:
                    webView.loadUrl("javascript:onNativeGoBack()");
                    break;

                case ONE_CLICK:
                    // A single back press is forwarded to the page's onNativeGoBack; onKeyDown
                    // removes this message when a second press turns it into a double tap.
                    handler.sendEmptyMessage(ONKEYDOWN_SUCCESS);
                    break;

                case DOUBLE_CLICK:
                    exit();
                    break;

                case NETWORK_ONLINE:
                    // Counts offline-to-online notices for the log only.
                    reconnectCount++;
                    XLog.i("从断网到有网通知H5"+reconnectCount);
                    webView.loadUrl("javascript:onNetworkOnline()");
                    break;

                case CLEAR_STORAGE:
                    webView.loadUrl("javascript:clearCacheForApp()");
                    // The flag is reset right after the page is told, so one set flag clears
                    // storage once.
                    sharedPrefs.edit().putBoolean("clearLocalStorage", false).apply();
                    break;

                case SET_CURRENT_LANGUAGE:
                    // Falls back to "zh-CN" when no language code is stored.
                    String shareLangCode= sharedPrefs.getString("lang_code","zh-CN");
                    XLog.i("langCode---"+shareLangCode);
                    webView.loadUrl("javascript:" + currentLanguageCallback + "('" + shareLangCode + "')");
                    break;
                case SAVE_H5DATA_TO_LOCAL:
                    String saveresult = (String) msg.obj;
                    webView.loadUrl("javascript:" + saveH5DataToLocalCallBack + "('" + saveresult + "')");
                    break;
                case GET_H5DATA_FOR_LOCAL:
                    Bundle dataBundle = (Bundle) msg.obj;
                    String getDataResult = dataBundle.getString("json");
                    String uuid = dataBundle.getString("uuid");

                    XLog.i("回调了:" + getH5DataForLocalCallback + uuid + "--" + getDataResult);
                    // The page gets two arguments, the uuid it sent unchanged and the stored
                    // value, which is "" when the key is missing.
                    webView.loadUrl("javascript:" + getH5DataForLocalCallback + "('" + uuid + "','" + getDataResult + "')");
                    break;
                case NETWORK_OFFLINE:
                    XLog.i("从有网到断网通知H5");
                    webView.loadUrl("javascript:onNetworkOffline()");
                    break;

                case RELOAD_URL:
                    // Reloads h5Url from the intent, not a URL typed in the search bar.
                    webView.clearView();
                    webView.loadUrl(h5Url);
                    break;

                case GET_LOCATION_SUCCESS:
                    // The stored position, or a fixed default JSON when none exists, is sent at
                    // once; only an empty stored string takes the else branch, which waits for a
                    // GetLongAndLatEvent instead.
                    String gpsStr = sharedPrefs.getString("LON_LAT_DESC", "{\"sLon\":\"000.00\", \"sLat\":\"00.00\", \"Position\":\"暂未定位成功\"}");
                    XLog.d("jdoe", "GET_LOCATION_SUCCESS handleMessage:gpsStr "+gpsStr);
                    if (null != gpsStr && !gpsStr.equals("")) {
                        if (null != webView) {
                            webView.loadUrl("javascript:" + gpsCallback + "('" + gpsStr + "')");
                        }
                    } else {
                        getLongAndLatNotify();
                        getLongAndLatFlag = true;
                    }
                    break;
                case GET_LOCATION_EXC:
                    Log.d("jdoe", "GET_LOCATION_EXC handleMessage:LocationService.gpsExcFlag "+gpsExcFlag);
                    if (null != webView) {
                        // Passes the current flag as a bare true or false literal, then raises
                        // GetGpsEvent if that has not happened yet.
                        webView.loadUrl("javascript:" + gpsExcCallback + "(" + gpsExcFlag + ")");
                    }
                    if (!gpsExcFlag) {
                        gpsExcFlag = true;
                        RxBus.getDefault().send(new GetGpsEvent());
                    }
                    break;
                case INIT_CALLBACK_HTMLT_RESULT:
                    // After a load error the reload dialog appears only while the page has not
                    // reported init; each error can open another dialog.
                    if (initHtmleCallbackResult.equals("false")) {
                        final GPSCustomDialog dialog = new GPSCustomDialog(H5Activity.this, "当前无网络或网络异常,系统未加载成功,请在有网络时重试");
                        dialog.show();
                        dialog.setConfirmText("重新加载");
                        dialog.setClicklistener(new GPSCustomDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                reloadWebview();
                                dialog.dismiss();

                            }

                            @Override
                            public void doCancel() {
                                dialog.dismiss();
                            }
                        });

                    }
                    break;
                case NFC_SUCCESS:
                    String nfcResult = (String) msg.obj;
                    XLog.i("NFC直接返回的内容:"+nfcResult);
                    // The NFC code is JSON-quoted like the scan reply but carries no asset lookup.
                    webView.loadUrl("javascript:" + nfcCallback + "(" + GsonUtil.getGsonInstance().toJson(nfcResult) + ")");
                    break;
                case IS_BACKGROUND:
                    int screenStatus = (Integer) msg.obj;
                    if (null != webView) {
                        webView.loadUrl("javascript:appScreenStatus('" + screenStatus + "')");
                    }
                    break;
                case WIFI_STATUS:
                    String wifiResult = (String) msg.obj;
                    webView.loadUrl("javascript:" + wifiCallback + "('" + wifiResult + "')");
                    break;
                case RECORD_VIDEO_FOR_URL_SUCCESS:
                    Bundle videoInfo = (Bundle) msg.obj;
                    String videoStr = videoInfo.getString("json");
                    webView.loadUrl("javascript:" + recordVideoCallback + "('" + videoStr + "')");
                    break;
                case GET_OFFLINE_LOCATIONS:
                    // Offline lookups read the fields stored by the bridge call at handling time,
                    // so back-to-back calls both use the latest arguments.
                    getOffLocations(offlineLocationsProjId, offlineLocationsParentId, offlineLocationsDescription);
                    break;
                case GET_OFFLINE_DEVICES:
                    getOfflineDevices(offlineDevicesProjId, offlineDevicesLocationId, offlineDevicesDescription);
                    break;
                case IS_HAVE_OFFLINE_API:
                    // Always answers true.
                    webView.loadUrl("javascript:" + isHaveOfflineCallback + "(" + true + ")");
                    break;

            }
        }
    };
    /**
     * Tracks connectivity broadcasts: connectType is updated even in offline mode, a disconnect
     * always posts NETWORK_OFFLINE, and a connection posts NETWORK_ONLINE only after a disconnect.
     * A missing NetworkInfo throws at getType and the empty catch drops that broadcast.
     */
    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                // 是否联网
                boolean connected = false;

                // 网络信息
                NetworkInfo curNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                if ((curNetworkInfo != null) && curNetworkInfo.isConnected()) {
                    connected = true;
                }
                // 网络类型
                int curnettype = curNetworkInfo.getType();
                String typeName = curNetworkInfo.getTypeName();

                if (typeName.equals("WIFI")){
                    connectType = "WIFI";
                }else {
                    connectType = "MOBILE";
                }

                if (networkMode.equals("1")) {
                    return;
                }
                if (!connected) {//断网
                    handler.sendEmptyMessage(NETWORK_OFFLINE);
                    XLog.i("NETWORK_OFFLINE网络" + isConnect);
                    lastType = -1;
                    isConnect = false;

                } else {//有网

                    // A broadcast repeating the last connected type is ignored; a switch from
                    // Wi-Fi to mobile without a disconnect updates lastType but sends nothing,
                    // because isConnect is still true.
                    if (lastType == curnettype) {
                        return;
                    }
                    lastType = curnettype;
                    if (!isConnect) {
                        handler.sendEmptyMessage(NETWORK_ONLINE);
                        XLog.i("NETWORK_ONLINE网络" + isConnect);
                        isConnect = true;
                    }


                }

            } catch (Exception e) {

            }
        }
    };
    /**
     * Number of NETWORK_ONLINE notices handled, used in a log line.
     */
    int reconnectCount = 0;

    @Override
    public void reloadWebview() {
        handler.sendEmptyMessage(RELOAD_URL);

    }

    /**
     * When a page finishes loading, image blocking in the WebView settings is turned off.
     */
    public class WebChromeClient extends com.tencent.smtt.sdk.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                webView.getSettings().setBlockNetworkImage(false);
            }
            super.onProgressChanged(view, newProgress);
        }
    }


    @Override
    public void openRtmpVideoActivity(String rtmpId, String rtmpName, String rtmpType, String rtmpAddress, String rtmpStatus, String rtmpUrl) {

        Intent intent = new Intent();
        intent.putExtra("rtmpId", rtmpId);
        intent.putExtra("rtmpName", rtmpName);
        intent.putExtra("rtmpType", rtmpType);
        intent.putExtra("rtmpAddress", rtmpAddress);
        intent.putExtra("rtmpStatus", rtmpStatus);
        intent.putExtra("rtmpUrl", rtmpUrl);

        intent.setClass(H5Activity.this, RtmpVideoActivity.class);
        startActivity(intent);


    }

    /**
     * "1" posts NETWORK_OFFLINE, any other value posts NETWORK_ONLINE, every call, even when the
     * mode does not change; isConnect and lastType are not touched.
     */
    @Override
    public void setNetworkMode(String mode) {
        this.networkMode = mode;
        if (networkMode.equals("1")) {
            handler.sendEmptyMessage(NETWORK_OFFLINE);
        } else {
            handler.sendEmptyMessage(NETWORK_ONLINE);
        }
    }

    @Override
    public void takePhoto(final String type, String imagename, final String ownerObject, final String ownerType, final String ownerId,
                          String takePicCallback) {
        XLog.d("jdoeH5","takePhoto:1 ");
        takePhotoType = type;
        this.takePicCallback = takePicCallback;
        this.ownerObject = ownerObject;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyPermissions();
        } else {
            nativeTakePhoto();
        }

    }


    @Override
    public void takePhoto(String type, String imagename, String ownerObject, String ownerType, String ownerId, String takePicCallback, String isUploadImage) {
        XLog.d("jdoeH5","takePhoto:2 ");
        offlineIsUploadImage = isUploadImage;
        takePhotoType = type;
        this.takePicCallback = takePicCallback;
        this.ownerObject = ownerObject;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyPermissions();
        } else {
            nativeTakePhoto();
        }

    }

    @Override
    public void takePhoto(String type, String imagename, String ownerObject, String ownerType, String ownerId, String takePicCallback,
                          String isUploadImage, String takePhotoOkCallback) {
        XLog.d("jdoeH5","takePhoto:3 ");
        offlineIsUploadImage = isUploadImage;
        takePhotoType = type;
        this.takePicCallback = takePicCallback;
        this.ownerObject = ownerObject;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.takePhotoOkCallback = takePhotoOkCallback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyPermissions();
        } else {
            nativeTakePhoto();
        }

    }

    @Override
    public void takePhoto(String type, String imagename, String ownerObject, String ownerType, String ownerId, String takePicCallback,
                          String isUploadImage, String takePhotoOkCallback, String isHaveAlbum) {
        offlineIsUploadImage = isUploadImage;
        takePhotoType = type;
        this.takePicCallback = takePicCallback;
        this.ownerObject = ownerObject;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.takePhotoOkCallback = takePhotoOkCallback;
        XLog.d("jdoeH5","takePhoto:4 "+isUploadImage);
        XLog.d("jdoeH5","takePhoto:4 "+type);
        XLog.d("jdoeH5","takePhoto:4 "+takePicCallback);
        XLog.d("jdoeH5","takePhoto:4 "+ownerObject);
        XLog.d("jdoeH5","takePhoto:4 "+ownerId);
        XLog.d("jdoeH5","takePhoto:4 "+ownerType);
        XLog.d("jdoeH5","takePhoto:4 "+takePhotoOkCallback);
        // With "1" a camera-or-album chooser opens first, and permissions are checked only when
        // the camera is chosen.
        if ("1".equals(isHaveAlbum)) {
            showAlbumDialog();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                applyPermissions();
            } else {
                nativeTakePhoto();
            }
        }
    }

    @Override
    public void takePhoto(String type, String imagename, String ownerObject, String ownerType, String ownerId, String takePicCallback, String isUploadImage, String takePhotoOkCallback,
                          String isHaveAlbum, String recordVideoCallback, String isCanRecordVideo, String isHaveRecordVideoAlbum) {
        XLog.d("jdoeH5","takePhoto:5 ");
        offlineIsUploadImage = isUploadImage;
        takePhotoType = type;
        this.takePicCallback = takePicCallback;
        this.ownerObject = ownerObject;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.takePhotoOkCallback = takePhotoOkCallback;
        this.recordVideoCallback = recordVideoCallback;
        mediaOptions = new String[]{isHaveAlbum, isCanRecordVideo, isHaveRecordVideoAlbum};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                /**
                 * 检查是否有相应的权限
                 */
                List<String> needRequestPermissonList = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissonList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissonList.add(Manifest.permission.CAMERA);
                }
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissonList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissonList.add(Manifest.permission.RECORD_AUDIO);
                }
                /**
                 * 请求权限
                 */
                if (!needRequestPermissonList.isEmpty()) {
                    ActivityCompat.requestPermissions(
                            this, // 上下文
                            needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), // 需要请求的权限数组
                            1   // 请求码
                    );
                } else { // 全部权限都已获取
                    selectMedia(isHaveAlbum, isCanRecordVideo, isHaveRecordVideoAlbum);
                }

            }
        } else {
            selectMedia(isHaveAlbum, isCanRecordVideo, isHaveRecordVideoAlbum);
        }
    }

    /**
     * Each choice closes the dialog and starts its own flow: camera through nativeTakePhoto, image
     * pick through OPEN_ABLUM, in-app recording through RECORDVIDEO_H5, video pick through
     * ABLUM_VIDEO; the three flags decide which choices the dialog offers.
     */
    private void selectMedia(final String isHaveAlbum, final String isCanRecordVideo, final String isHaveRecordVideoAlbum) {
        final ShowMediaDialog showMediaDialog = new ShowMediaDialog(this, isHaveAlbum, isCanRecordVideo, isHaveRecordVideoAlbum);
        showMediaDialog.setClicklistener(new ShowMediaDialog.ClickListenerInterface() {
            @Override
            public void takePhoto() {
                nativeTakePhoto();
                showMediaDialog.dismiss();
            }

            @Override
            public void selectAlubm() {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, OPEN_ABLUM);
                showMediaDialog.dismiss();
            }

            @Override
            public void recordVideo() {
                Intent intent = new Intent();
                intent.setClass(H5Activity.this, RecordVideoActivity.class);
                startActivityForResult(intent, RECORDVIDEO_H5);
                showMediaDialog.dismiss();
            }

            @Override
            public void selectVideo() {
                Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentAlbum, ABLUM_VIDEO);
                showMediaDialog.dismiss();
            }
        });
        showMediaDialog.show();
    }

    /**
     * Camera-or-album chooser for the four-argument takePhoto; the camera branch requests missing
     * permissions with code 2, which takes the photo once all are granted.
     */
    private void showAlbumDialog() {
        final AvatarSelectDialog avatarSelectDialog = new AvatarSelectDialog(this);
        avatarSelectDialog.show();
        avatarSelectDialog.setClicklistener(new AvatarSelectDialog.ClickListenerInterface() {
            @Override
            public void takePhoto() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> needRequestPermissonList = new ArrayList<>();
                    if (ContextCompat.checkSelfPermission(H5Activity.this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        needRequestPermissonList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (ContextCompat.checkSelfPermission(H5Activity.this,
                            Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        needRequestPermissonList.add(Manifest.permission.CAMERA);
                    }
                    if (ContextCompat.checkSelfPermission(H5Activity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        needRequestPermissonList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (ContextCompat.checkSelfPermission(H5Activity.this,
                            Manifest.permission.RECORD_AUDIO) !=
                            PackageManager.PERMISSION_GRANTED) {
                        needRequestPermissonList.add(Manifest.permission.RECORD_AUDIO);
                    }
                    /**
                     * 请求权限
                     */
                    if (!needRequestPermissonList.isEmpty()) {
                        ActivityCompat.requestPermissions(
                                H5Activity.this, // 上下文
                                needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), // 需要请求的权限数组
                                2   // 请求码
                        );
                    } else { // 全部权限都已获取
                        nativeTakePhoto();
                    }
                } else {
                    nativeTakePhoto();
                }

                avatarSelectDialog.dismiss();
            }

            @Override
            public void selectAlubm() {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, OPEN_ABLUM);
                avatarSelectDialog.dismiss();

            }
        });
    }


    @Override
    public void openScan(String callback) {
        // The scanner's answer comes back in onActivityResult under SCAN_CODE and is sent to this
        // callback.
        this.scanCallback = callback;
        Intent intent = new Intent(context, CaptureActivity.class);
        //二维码模块的标记
        intent.putExtra("bletooth", "1");
        startActivityForResult(intent, SCAN_CODE);
    }

    @Override
    public void back() {
        finish();
    }

    @Override
    public void gotoLogin() {
        // Does nothing unless standard is set.
        if (standard) {
            startLogin();
        }
    }

    @Override
    public void gotoIndex() {
        reloadWebview();
    }

    @Override
    public void getAccessToken(String callback) {
        this.getAccessTokenCallback = callback;
        // The token is read now and delivered from the handler.
        Message msg = handler.obtainMessage(GET_ACCESSTOKEN_SUCCESS);
        msg.obj = UserHelper.getToken();
        msg.sendToTarget();
    }

    @Override
    public void getAccessTokenSuccess(String token) {

    }

    @Override
    public void getAccessTokenOnError() {

    }

    @Override
    public void callPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    @Override
    public void downloadFile(String fileName, String url, String fileSize) {
        String downloadUrl ;
        // A URL not starting with "http", which covers https, is taken as relative and prefixed
        // with the stored base address; e.g. "/files/a.pdf" becomes base + "/files/a.pdf".
        if (!url.startsWith("http")) {
            downloadUrl = sharedPrefs.getString("base_address_url", "") + url;
        } else {
            downloadUrl = url;
        }
        new DownloadFileManager().showDownloadDialog(context, fileName, downloadUrl, fileSize);
    }



    @Override
    public void delPhoto(String timeStamp) {
        // Scans every h5_image row and deletes each one whose timeStamp text equals the argument,
        // so duplicates all go and no match deletes nothing.
        List<Record> h5_images = DBManager.getDBManager(this).getRecords("h5_image", null);
        for (Record h5_image : h5_images) {
            if (h5_image.getString("timeStamp").equals(timeStamp)) {
                Utility.deleteH5Image(context, h5_image);
            }
        }
    }

    @Override
    public void getBasePicture(String ownerObject, String ownerId, String ownerType, String base64) {
        // Writes the decoded image to a new jpg file and records it in h5_image with the current
        // time, but only if the file was actually created.
        String imageName = ImageUtils.getImageName(this) + ".jpg";
        String imagePath = ImageUtils.getH5ImagePath(imageName, this);
        ImageUtils.base64ToImage(base64, imagePath);
        if (new File(imagePath).exists()) {
            saveImageDataToDB(ownerId, ownerObject, ownerType, imageName, System.currentTimeMillis());
        }
    }

    @Override
    public void uploadedOfflineData(String data) {
        XLog.i(data+":uploadedOfflineData");
        // Replaces any earlier value; nothing here reads it back.
        sharedPrefs.edit().putString("uploadedOfflineData", data).apply();
    }

    @Override
    public void saveH5DebugLog(String filename, String log) {
        XLog.H5Log(filename,log,context);
    }


    @Override
    public void getH5DataForLocal(String key, String uuid, String callback) {
        this.getH5DataForLocalCallback = callback;
        Message msg = handler.obtainMessage(GET_H5DATA_FOR_LOCAL);
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        // Page data lives in its own private preferences file "h5_data", apart from sharedPrefs.
        bundle.putString("json", getSharedPreferences("h5_data", MODE_PRIVATE).getString(key, ""));
        msg.obj = bundle;
        msg.sendToTarget();
    }

    @Override
    public void saveH5DataToLocal(String key, String json, String callback) {
        this.saveH5DataToLocalCallBack = callback;
        Message msg = handler.obtainMessage(SAVE_H5DATA_TO_LOCAL);
        // commit writes synchronously and returns whether it succeeded, so the page's callback
        // receives "true" or "false".
        msg.obj = String.valueOf(getSharedPreferences("h5_data", MODE_PRIVATE).edit().putString(key, json).commit());
        msg.sendToTarget();
    }

    @Override
    public void deleteH5DataForLocal(String key) {
        getSharedPreferences("h5_data", MODE_PRIVATE).edit().remove(key).commit();
    }

    @Override
    public void onreceivedSuccess(String result) {
        // When the clearLocalStorage flag is set, posts CLEAR_STORAGE, which tells the page and
        // resets the flag.
        boolean clearLocalStorage = sharedPrefs.getBoolean("clearLocalStorage", false);
        if (clearLocalStorage) {
            handler.sendEmptyMessage(CLEAR_STORAGE);
        }

    }


    @Override
    public void getNativeCurrentLanguage(String callback) {
        this.currentLanguageCallback = callback;
        handler.sendEmptyMessage(SET_CURRENT_LANGUAGE);
    }

    @Override
    public void getWorkStatus() {
        // No network, or offline mode, always reports offline; otherwise getNetworkState reports
        // the current signal class.
        if (NetworkUtils.isAvailable(this)) {
            if (networkMode.equals("1")) {

                handler.sendEmptyMessage(NETWORK_OFFLINE);
            } else {
                // The page asked, so it hears the state even when unchanged.
                wifiSignalStrongFlag = wifiSignalWeakFlag = mobileSignalStrongFlag = mobileSignalWeakFlag = true;
                getNetworkState();
            }


        } else {
            handler.sendEmptyMessage(NETWORK_OFFLINE);

        }
    }

    @Override
    public void openPresionInfoActivity() {

        Intent intent = new Intent();
        intent.setClass(H5Activity.this, PresionInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void getLongAndLat(String callback) {
        Log.d("jdoe", "getLongAndLat: ");
        // The position is read and sent from the handler.
        this.gpsCallback = callback;
        handler.sendEmptyMessage(GET_LOCATION_SUCCESS);
    }

    @Override
    public void gpsAnomalyAlert(String callback) {
        Log.d("jdoe", "gpsAnomalyAlert: ");
        // The answer carries the current exception flag, and the handler raises GetGpsEvent if it
        // had not yet fired.
        this.gpsExcCallback = callback;
        handler.sendEmptyMessage(GET_LOCATION_EXC);

    }

    /**
     * Each call adds another subscription, so after n empty-position requests one event triggers n
     * identical replies; each reply uses the callback name current at that moment.
     */
    private void getLongAndLatNotify() {
        busSubscriptions.add(RxBus.getDefault().toObservable(GetLongAndLatEvent.class)
                .subscribe(new RxBusSubscriber<GetLongAndLatEvent>() {
                    @Override
                    public void receive(GetLongAndLatEvent getLongAndLatEvent) {
                        String gpsStr = sharedPrefs.getString("LON_LAT_DESC", "{\"sLon\":\"000.00\", \"sLat\":\"00.00\", \"Position\":\"暂未定位成功\"}");
                        if (null != webView) {
                            webView.loadUrl("javascript:" + gpsCallback + "('" + gpsStr + "')");
                        }
                    }
                }));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Every load error is forwarded; whether a dialog appears depends on
        // initHtmleCallbackResult at handling time.
        handler.sendEmptyMessage(INIT_CALLBACK_HTMLT_RESULT);

    }

    @Override
    public void initCallback(String result) {
        // Only the exact string "false" keeps the reload dialog enabled; "true" or any other value
        // turns it off.
        this.initHtmleCallbackResult = result;

    }


    @Override
    public void openNfc(String callback) {
        this.nfcCallback = callback;
        // With scanToOpenNfc false, the NFC screen's NFCResult is routed to NFC_SUCCESS instead of
        // the scan path.
        Intent intent = new Intent(context, H5ForNfcActivity.class);
        intent.putExtra("scanToOpenNfc", false);
        startActivity(intent);
    }

    @Override
    public void getWifiStatus(String callback) {
        this.wifiCallback = callback;
        Message msg = handler.obtainMessage(WIFI_STATUS);
        // "0" means connected over Wi-Fi, "1" anything else, including no connection.
        if (NetworkUtils.isWifi(context)) {
            msg.obj = "0";
        } else {
            msg.obj = "1";
        }
        msg.sendToTarget();
    }

    @Override
    public void getOfflineLocations(String projectId, String parentId, String description, String callback) {
        offlineLocationsCallback = callback;
        offlineLocationsProjId = projectId;
        offlineLocationsParentId = parentId;
        offlineLocationsDescription = description;
        handler.sendEmptyMessage(GET_OFFLINE_LOCATIONS);

    }

    /**
     * Builds the WHERE clause for the local location table. With no description and both ids:
     * projId and parentId match. With a description: projId match and description LIKE; e.g.
     * project "7" and "pump" give projId = '7' AND description like '%pump%'. With neither, no
     * query runs and the page gets no answer.
     */
    private void getOffLocations(String projectId, String parentId, String description) {

        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(description) && !TextUtils.isEmpty(projectId) && !TextUtils.isEmpty(parentId)) {
            // sqlEscapeString wraps each value in single quotes and doubles any quote inside it,
            // so the text cannot end the literal.
            sb.append("projId").append(" = ").append(DatabaseUtils.sqlEscapeString(projectId)).append(" AND ").append("parentId").append(" = ").append(DatabaseUtils.sqlEscapeString(parentId));
        } else if (!TextUtils.isEmpty(description)) {
            // String.valueOf turns a null project id into the text "null", which is then matched
            // literally.
            sb.append("projId").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(projectId))).append(" AND ").append("description").append(" like ").append(DatabaseUtils.sqlEscapeString("%" + description + "%"));

        }

        if (!TextUtils.isEmpty(sb)) {
            List<Record> records = DBManager.getDBManager(this).getRecords("location", sb.toString());
            if (!CheckUtil.isEmpty(records)) {
                List<ReportSelectLocBean.RecordsBean> list = new ArrayList<>();

                for (Record local : records) {
                    if (null != local) {
                        String json = local.getString("json");
                        if (!TextUtils.isEmpty(json)) {
                            ReportSelectLocBean.RecordsBean locationBean = GsonUtil.getGsonInstance().fromJson(json, ReportSelectLocBean.RecordsBean.class);
                            list.add(locationBean);
                        }
                    }
                }

                // Rows found but none with JSON give an empty list, and then the page gets no
                // callback; no rows at all gives '[]'.
                if (!CheckUtil.isEmpty(list)) {
                    String result = GsonUtil.getGsonInstance().toJson(list);
                    webView.loadUrl("javascript:" + offlineLocationsCallback + "('" + result + "')");
                }
            } else {
                webView.loadUrl("javascript:" + offlineLocationsCallback + "('[]')");
            }
        }

    }

    @Override
    public void getOfflineDevices(String projectId, String locationId, String description, String callback) {

        offlineDevicesCallback = callback;
        offlineDevicesProjId = projectId;
        offlineDevicesLocationId = locationId;
        offlineDevicesDescription = description;
        handler.sendEmptyMessage(GET_OFFLINE_DEVICES);

    }

    /**
     * Same pattern as the location lookup, for devices: a location id alone selects; otherwise a
     * description matches deviceDescription within the project; with neither, no query and no
     * callback.
     */
    private void getOfflineDevices(String projectId, String locationId, String description) {

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(locationId)) {
            sb.append("locationId").append(" = ").append(DatabaseUtils.sqlEscapeString(locationId));
        } else if (!TextUtils.isEmpty(description)) {
            sb.append("projId").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(projectId))).append(" AND ").append("deviceDescription").append(" like ").append(DatabaseUtils.sqlEscapeString("%" + description + "%"));

        }

        if (!TextUtils.isEmpty(sb)) {
            List<Record> records = DBManager.getDBManager(this).getRecords("device", sb.toString());
            if (!CheckUtil.isEmpty(records)) {
                List<DeviceBean.RecordsBean> list = new ArrayList<>();

                for (Record local : records) {
                    if (null != local) {
                        String json = local.getString("json");
                        if (!TextUtils.isEmpty(json)) {
                            DeviceBean.RecordsBean deviceBean = GsonUtil.getGsonInstance().fromJson(json, DeviceBean.RecordsBean.class);
                            list.add(deviceBean);
                        }
                    }
                }

                if (!CheckUtil.isEmpty(list)) {
                    String result = GsonUtil.getGsonInstance().toJson(list);
                    webView.loadUrl("javascript:" + offlineDevicesCallback + "('" + result + "')");
                }
            } else {
                webView.loadUrl("javascript:" + offlineDevicesCallback + "('[]')");
            }
        }
    }

    @Override
    public void isHaveOfflineApi(String callback) {
        this.isHaveOfflineCallback = callback;
        handler.sendEmptyMessage(IS_HAVE_OFFLINE_API);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera shot that succeeds goes to the editor under the same imageName; a cancelled
        // shot ends the flow with nothing sent to the page.
        if (requestCode == TAKEPIC_H5) { //back from camera
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(H5Activity.this,
                        ImageEditActivity.class);
                intent.putExtra("imageName", imageName);
                startActivityForResult(intent, IMAGEEDIT_OK);
            }

        } else if (requestCode == SCAN_CODE) { //back from scan bar code
            if (data != null) {
                String result = data.getStringExtra("scan_result");

                boolean isScan = data.getBooleanExtra("isscan", false);
                String code="";
                // When the isscan extra is false the raw result goes through Utility.getScanCode;
                // when true it is used as is.
                if (!isScan) {
                    code = Utility.getScanCode(result);
                } else {
                    code = result;
                }


                Message msg = handler.obtainMessage(SCAN_SUCCESS);
                msg.obj = code;
                msg.sendToTarget();
            }

        } else if (requestCode == IMAGEEDIT_OK) {
            // Only result code 10 continues: the optional ok-callback is sent, then handleTakePic;
            // any other code deletes the full-size image file.
            if (resultCode == 10) {
                XLog.d("jdoeH : takePhotoOkCallback",takePhotoOkCallback);
                if (!TextUtils.isEmpty(takePhotoOkCallback)) {
                    takePhotoEditImageOkCallBack();
                }
                handleTakePic();
            } else {
                FileUtil.deleteOneFile(ImageUtils.getH5ImagePath(imageName, this));
            }

        } else if (requestCode == OPEN_ABLUM) { // 打开相册操作返回

            if (data == null) {
                return;
            }
            // A picked image gets a new name, its file path is read from MediaStore's DATA column,
            // and it is decoded and saved as a jpg at quality 100 under that name, so the editor
            // works on a copy. A missing path ends the flow silently.
            imageName = ImageUtils.getImageName(this) + ".jpg";
            XLog.d("jdoeH:imageName",imageName);
            Uri targetUri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(targetUri, proj, null,
                    null, null);
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(proj[0]);
            String path = index < 0 ? null : cursor.getString(index);
            cursor.close();
            if (path == null) {
                return;
            }
            Bitmap temp = BitmapFactory.decodeFile(path);
            BitmapUtils.saveJPGE_After(context, temp, imageName, 100);
            Intent intentAfterAblum = new Intent(H5Activity.this,
                    ImageEditActivity.class);
            intentAfterAblum.putExtra("imageName", imageName);
            startActivityForResult(intentAfterAblum, IMAGEEDIT_OK);

        } else if (requestCode == RECORDVIDEO_H5) {
            if (data != null) {
                final String vUrl = data.getStringExtra("RECORD_VIDEO_OK");
                // The recorder returns a local file path, which the presenter uploads; the result
                // arrives in uploadVideoSuccess or uploadVideoError.
                presenter.uploadVideo(vUrl);
            }

        } else if (requestCode == ABLUM_VIDEO) { // 打开相册操作返回
            if (data == null) {
                return;
            }
            Uri targetUri = data.getData();
            // Images.Media.DATA is MediaStore's shared "_data" column, so it also resolves a video
            // URI to its file path.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(targetUri, proj, null,
                    null, null);
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(proj[0]);
            String videoUrl = index < 0 ? null : cursor.getString(index);
            cursor.close();
            if (videoUrl == null) {
                return;
            }
            presenter.uploadVideo(videoUrl);
        }
    }

    /**
     * Sends the edited image's thumbnail, size, code 2 and the current time to
     * takePhotoOkCallback; its message is queued before the loader and result that handleTakePic
     * posts next. Any exception is only printed.
     */
    private void takePhotoEditImageOkCallBack() {
        try {
            String base64 = FileUtil.encodeBase64FileToThum(imageName, this);
            long fileSize = FileUtil.getFileSize(ImageUtils.getH5ImageThumPath(imageName, this));
            Message msg = handler.obtainMessage(TAKEPHOTO_EDITIMAGE_SUCCESS);

            long currentTime = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putString("result", base64);
            bundle.putLong("fileSize", fileSize);
            bundle.putInt("code", 2);
            bundle.putLong("timeStamp", currentTime);
            msg.obj = bundle;
            msg.sendToTarget();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loader, then does file work on a new thread. Type "1" returns the thumbnail as
     * base64. Otherwise the image is uploaded only when a network exists and, if "wifi_up" is set,
     * only over Wi-Fi; every other case goes to uploadImgForClientOnError with code 2, which keeps
     * or deletes the image locally. An exception hides the loader.
     */
    public void handleTakePic() {
        handler.sendEmptyMessage(SHOW_DIALOG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (takePhotoType.equals("1")) {
                        String base64 = FileUtil.encodeBase64FileToThum(imageName, H5Activity.this);
                        long fileSize = FileUtil.getFileSize(ImageUtils.getH5ImageThumPath(imageName, H5Activity.this));
                        Message msg = handler.obtainMessage(TAKEPIC_SUCCESS);
                        Bundle bundle = new Bundle();
                        bundle.putString("result", base64);
                        bundle.putLong("fileSize", fileSize);
                        bundle.putInt("code", 2);
                        msg.obj = bundle;
                        msg.sendToTarget();
                    } else {

                        if (NetworkUtils.isAvailable(context)) {
                            boolean wifi_up = sharedPrefs.getBoolean("wifi_up", false);
                            XLog.d("jdoe : wifi_up",String.valueOf(wifi_up));
                            if (wifi_up) {
                                if (!NetworkUtils.isWifi(context)) {
                                    uploadImgForClientOnError(2);
                                } else {
                                    XLog.d("jdoe","wuwang");
                                    sendUploadToHandler();
                                }
                            } else {
                                sendUploadToHandler();
                            }
                        } else {
                            uploadImgForClientOnError(2);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(HIDE_DIALOG);
                }

            }
        }).start();

    }

    private void sendUploadToHandler() {
        try {
            // The upload uses the full-size image path, not the thumbnail used for the base64
            // replies.
            String imageUrl = ImageUtils.getH5ImagePath(imageName, H5Activity.this);
            Message msg = handler.obtainMessage(TAKEPIC_UPLOAD);
            msg.obj = imageUrl;
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so init can restore the file name if the activity is rebuilt while the camera or
        // editor is open.
        outState.putString("imageName", imageName);
        XLog.i("onSaveInstanceState---" + imageName, context);

        super.onSaveInstanceState(outState);
    }

    //    拍照的核心代码
    public void nativeTakePhoto() {
        // A fresh name is made for every shot and kept in imageName, which links the camera, the
        // editor, base64 encoding, upload and the database row; CameraActivity gets it as the
        // "imagename" extra.
        imageName = ImageUtils.getImageName(this) + ".jpg";
        Intent intent = new Intent(H5Activity.this,
                CameraActivity.class);
        intent.putExtra("imagename", imageName);

        startActivityForResult(intent, TAKEPIC_H5);
    }

    @Override
    public void uploadImgForClientSuccess(UploadImage image, String imagePath) {
        // After a good upload the full-size local file is deleted and the presenter's bean goes to
        // takePicCallback through the handler, which also hides the loader.
        FileUtil.deleteOneFile(ImageUtils.getH5ImagePath(imageName, this));
        PhotoUploadBean photoUploadSuccessList = presenter.getUploadImageSuccessList(image);
        sendJsonToH5(photoUploadSuccessList);
    }


    @Override
    public void uploadImgForClientOnError(int code) {
        // Runs on the handleTakePic thread when there is no usable network. The thumbnail is sent
        // with the given code before the database write; if encoding throws, nothing is sent and
        // nothing is saved.
        try {
            String base64 = FileUtil.encodeBase64FileToThum(imageName, this);
            long fileSize = FileUtil.getFileSize(ImageUtils.getH5ImageThumPath(imageName, this));
            Message msg = handler.obtainMessage(TAKEPIC_SUCCESS);
            long currentTime = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putString("result", base64);
            bundle.putLong("fileSize", fileSize);
            bundle.putInt("code", code);
            bundle.putLong("timeStamp", currentTime);
            msg.obj = bundle;
            msg.sendToTarget();
            if (offlineIsUploadImage.equalsIgnoreCase("true")) {

                saveImageDataToDB(ownerId, ownerObject, ownerType, imageName, currentTime);
            } else {
                Utility.deleteH5ImageNotUpload(imageName, H5Activity.this);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Inserts one h5_image row inside a transaction; an exception is dropped and endTransaction
     * without setTransactionSuccessful rolls the insert back.
     */
    public void saveImageDataToDB(String ownerId, String ownerObject, String ownerType, String imageName, long time) {
        try {
            DBManager dbManager = DBManager.getDBManager(context);
            db = dbManager.getDB();
            db.beginTransaction();
            Record record = new Record("h5_image");
            record.setValue("ownerId", ownerId);
            record.setValue("ownerObject", ownerObject);
            record.setValue("ownerType", ownerType);
            record.setValue("imageUrl", imageName);
            record.setValue("timeStamp", time);
            dbManager.insert(record);
            db.setTransactionSuccessful();

        } catch (Exception e) {

        } finally {
            if (null != db) {
                db.endTransaction();
            }

        }
    }

    @Override
    public void openSmallVideo(String url) {
        // Passes the URL as the only extra to MediaSurfaceActivity.
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(H5Activity.this, MediaSurfaceActivity.class);
        startActivity(intent);
    }


    //    把网站返回的数据给网站调用
    private void sendJsonToH5(PhotoUploadBean photoUploadBean) {
        // The JSON is built on the calling thread; the handler sends it to takePicCallback and
        // hides the loader.
        Gson gson = new Gson();
        String json = gson.toJson(photoUploadBean);
        Message msg = handler.obtainMessage(TAKEPIC_FOR_URL_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        msg.obj = bundle;
        msg.sendToTarget();
    }


    private void exit() {
        // Confirming posts the page's go-back notice and finishes the activity; cancelling just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remind);
        builder.setMessage(R.string.dialog_suretoexit);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(ONKEYDOWN_SUCCESS);
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. With IS_SDK every press goes to the page. Otherwise a second
        // press within 300 ms cancels the pending single press and shows the exit dialog; e.g.
        // presses at 0 and 250 ms give the dialog, presses at 0 and 400 ms give two page notices,
        // each sent 310 ms after its press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (sharedPrefs.getBoolean("IS_SDK", false)) {
                    handler.sendEmptyMessage(ONE_CLICK);
                } else {
                    mLastTime = mCurTime;
                    mCurTime = System.currentTimeMillis();
                    if (mCurTime - mLastTime < 300) {
                        // Zeroing both times keeps a third quick press from counting as another
                        // double tap.
                        mCurTime = 0;
                        mLastTime = 0;
                        handler.removeMessages(ONE_CLICK);
                        handler.sendEmptyMessage(DOUBLE_CLICK);
                    } else {
                        handler.sendEmptyMessageDelayed(ONE_CLICK, 310);
                    }
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XLog.i("H5onDestory");
        // Both receivers were registered in MSG_INIT_UI, so this relies on that message having
        // run.
        unregisterReceiver(mConnectivityChanged);
        unregisterReceiver(wifiConnectivityChanged);
        busSubscriptions.unsubscribe();
        // LISTEN_NONE detaches the signal listener before both references are dropped.
        if (null!=myPhoneListener&&null!=telephonyManager) {
            telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_NONE);
            myPhoneListener = null;
            telephonyManager = null;
        }
        if (null!=uploadImageIntent){
            stopService(uploadImageIntent);
        }
        if (isGPSOpen){
            if (null!=gpsIntent){
                stopService(gpsIntent);
            }
        }
    }

    /**
     * 获取手机网络连接的信号强度
     */

    public void getPhoneState(Context context) {

        // Listens for signal-strength changes. getLevel is called by reflection into signalLevel
        // and keeps its old value if the call fails; the GSM ASU is turned into dBm as -113 + 2 *
        // asu, e.g. 15 gives -83. Each change then runs getNetworkState.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        myPhoneListener = new PhoneStateListener() {

            /**得到服务状态*/

            @Override

            public void onServiceStateChanged(ServiceState serviceState) {

                super.onServiceStateChanged(serviceState);

            }

            /**移动网络电话信号强度发生改变时*/

            public void onSignalStrengthsChanged(SignalStrength ss) {
                try {


                    Class SignalStrengthClass = SignalStrength.class;
                    Method method = SignalStrengthClass.getDeclaredMethod("getLevel");
                    signalLevel = (int) method.invoke(ss);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                asu = ss.getGsmSignalStrength();
                gprsDbm = -113 + 2 * asu;
                getNetworkState();

                super.onSignalStrengthsChanged(ss);

            }

        };

        telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

    }


    /**
     * Reacts to RSSI, Wi-Fi state and network state broadcasts; the context is kept so getWifiInfo
     * can reach the Wi-Fi service.
     */
    private BroadcastReceiver wifiConnectivityChanged = new BroadcastReceiver() {

        Context mContext;


        public void onReceive(Context context, Intent intent) {

            this.mContext = context;

            getWifiInfo();

        }

        /**

         * 获取当前Wifi信息

         */

        private void getWifiInfo() {

            WifiManager wifiManager = (WifiManager) mContext.getSystemService(WIFI_SERVICE);

            WifiInfo mWifiInfo = wifiManager.getConnectionInfo();

            //获取信号强度RSSI(ReceivedSignalStrength)

            if (null!=mWifiInfo.getBSSID()){
                int rssi = mWifiInfo.getRssi();

                wifiRssi = rssi;

                // calculateSignalLevel with 4 levels maps the RSSI to a value from 0 to 3.
                wifiStrength = WifiManager.calculateSignalLevel(mWifiInfo.getRssi(), 4);

                getNetworkState();


            }

        }

    };


    public void getNetworkState() {

        if (networkMode.equals("1")) {
            return;
        }
        // Wi-Fi from Constant.DEFAULT_VALUE_WIFI dBm up, mobile from level DEFAULT_VALUE_MOBLIE up
        // is strong (online). A set *StrongFlag / *WeakFlag means that state is news to the page.
        boolean strong;
        if (connectType.equals("WIFI")) {
            strong = wifiRssi >= Constant.DEFAULT_VALUE_WIFI;
            // Trace from the start values on Wi-Fi: a strong reading returns at once; a weak one
            // sends OFFLINE and arms the strong flag; more weak readings return; the next strong
            // one sends ONLINE and re-arms the weak flag.
            if (!(strong ? wifiSignalStrongFlag : wifiSignalWeakFlag)) {
                return;
            }
            wifiSignalStrongFlag = !strong;
            wifiSignalWeakFlag = strong;
        } else {
            strong = signalLevel >= Constant.DEFAULT_VALUE_MOBLIE;
            if (!(strong ? mobileSignalStrongFlag : mobileSignalWeakFlag)) {
                return;
            }
            mobileSignalStrongFlag = !strong;
            mobileSignalWeakFlag = strong;
        }
        handler.sendEmptyMessage(strong ? NETWORK_ONLINE : NETWORK_OFFLINE);
    }




    /**
     * NFC results opened from a scan go to the scan reply with its asset lookup, direct NFC
     * results go to nfcCallback; a RecordError shows a toast and closes the recording screen.
     */
    private void receiveNfcResult() {
        busSubscriptions.add(RxBus.getDefault().toObservable(NFCResult.class)
                .subscribe(new RxBusSubscriber<NFCResult>() {
                    @Override
                    public void receive(NFCResult nfcResult) {
                        if (nfcResult.isScanToOpenNfc()) { //扫码调用的NFC
                            Message msg = handler.obtainMessage(SCAN_SUCCESS);
                            msg.obj = nfcResult.getCode();
                            msg.sendToTarget();
                        } else { //直接调用NFC
                            Message msg = handler.obtainMessage(NFC_SUCCESS);
                            msg.obj = nfcResult.getCode();
                            msg.sendToTarget();
                        }

                    }
                }));

        busSubscriptions.add(RxBus.getDefault().toObservable(RecordError.class)
                .subscribe(new RxBusSubscriber<RecordError>() {
                    @Override
                    public void receive(RecordError error) {
                        Toast.makeText(context, context.getResources().getString(R.string.record_error), Toast.LENGTH_SHORT).show();
                        AppManager.getAppManager().finishActivity(RecordVideoActivity.class);

                    }
                }));
    }

    /**
     * app动态可权限
     */
    private void applyPermissions() {
        // 如果是6.0以上的手机
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /**
             * 检查是否有相应的权限
             */
            List<String> needRequestPermissonList = new ArrayList<>();
            // Collects whichever of storage write, camera, storage read and audio are missing; if
            // any are, they are requested with code 2 and the photo waits for the grant, otherwise
            // the camera opens at once. On versions before 6.0 this does nothing, and callers open
            // the camera directly there.
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(H5Activity.this,
                    Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(Manifest.permission.RECORD_AUDIO);
            }
            /**
             * 请求权限
             */
            if (needRequestPermissonList.size() > 0) {
                ActivityCompat.requestPermissions(
                        this, // 上下文
                        needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), // 需要请求的权限数组
                        2   // 请求码
                );
            } else { // 全部权限都已获取
                nativeTakePhoto();
            }
        }
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 reopens the media chooser and code 2 opens the camera, only when every result is
        // granted; a denial shows a toast for code 1 and stays silent for code 2, and other codes
        // are ignored. An empty results array passes the loop, so the action goes ahead.
        switch (requestCode) {
            case 1:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "权限被拒绝将无法调用相机", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                selectMedia(mediaOptions[0], mediaOptions[1], mediaOptions[2]);
                break;
            case 2:
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                nativeTakePhoto();
                break;
        }
    }

    @Override
    public void setAvatarAuth(String value) {
        // Stores the page's value under "ISSHOWAVATAR" unchanged.
        sharedPrefs.edit().putString("ISSHOWAVATAR", value).apply();
    }

    @Override
    public void uploadVideoSuccess(String url, String localPath, String id) {
        // The bean carries a fixed success message, the remote URL, local path and id, and goes to
        // recordVideoCallback through the handler.
        UploadVideDataBean uploadVideDataBean = presenter.getUploadVideoSuccessList("视频上传成功", url, localPath, id);
        Gson gson = new Gson();
        String json = gson.toJson(uploadVideDataBean);
        Message msg = handler.obtainMessage(RECORD_VIDEO_FOR_URL_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        msg.obj = bundle;
        msg.sendToTarget();
        ToastMessage(getResources().getString(R.string.upload_success));

    }

    @Override
    public void uploadVideoError(String videoUrl) {
        // The failure bean uses an empty URL and id "-1"; the video is then kept as an h5_videos
        // row with an empty remote URL, tagged with the owner fields of the latest takePhoto call.
        UploadVideDataBean uploadVideDataBean = presenter.getUploadVideoSuccessList("视频上传失败", "", videoUrl, "-1");
        Gson gson = new Gson();
        String json = gson.toJson(uploadVideDataBean);
        Message msg = handler.obtainMessage(RECORD_VIDEO_FOR_URL_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        msg.obj = bundle;
        msg.sendToTarget();
        ToastMessage(getResources().getString(R.string.upload_failure));
        try {
            DBManager dbManager = DBManager.getDBManager(context);
            db = dbManager.getDB();
            // Same transaction pattern as saveImageDataToDB, except that the exception message is
            // logged.
            db.beginTransaction();
            Record record = new Record("h5_videos");
            record.setValue("ownerId", ownerId);
            record.setValue("ownerObject", ownerObject);
            record.setValue("ownerType", ownerType);
            record.setValue("videoUrl", "");
            record.setValue("videoLocalUrl", videoUrl);
            record.setValue("timeStamp", System.currentTimeMillis());
            dbManager.insert(record);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            XLog.i(e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }

        }
    }

    public void findview() {
        // Binds the frame that hosts the WebView and GPS badge, the title bar, and the search bar
        // used only in test-address mode.
        webFramlayout = findViewById(R.id.web_framlayout);
        titlebar = findViewById(R.id.titlebar);

        llSearch = findViewById(R.id.ll_search);
        edittextSearch = findViewById(R.id.edittext_search);
        btSearch = findViewById(R.id.bt_search);
        btSave = findViewById(R.id.bt_save);


    }


    private void startLogin() {
        // Sends a heartbeat with the current token through Utility.
        Utility.sendHeartBeat(context, UserHelper.getToken());
    }
}
