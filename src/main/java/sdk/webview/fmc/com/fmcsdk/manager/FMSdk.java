/*
 * Static entry point of the embedded web SDK. init stores the context that every other method
 * needs, sets up preferences, networking and the X5 web core. call opens the login screen or an H5
 * page, or validates a token through getUserInfo, then getSystemSettingInfo, which starts the
 * background services. push and gotoMainAct check the token with a heartbeat request before
 * opening a page. State is shared through static fields and the default SharedPreferences key
 * base_address_url, which prefixes every request URL. Callbacks receive 200 on success, 401 on a
 * non-success status and 500 on a request error.
 */
package sdk.webview.fmc.com.fmcsdk.manager;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;
import com.zaldalio.uniplugin.ifmmodule.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.MyTaskNum;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.service.UploadImageService;
import sdk.webview.fmc.com.fmcsdk.util.NetworkUtils;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.RetrofitFactory;

public class FMSdk {
    /**
     * Server status string compared against each response's getStatus(); any other value counts as
     * failure.
     */
    private static final String SUCCESS_STATUS = "200";
    /**
     * Set only by init; each other method that reads it, directly or through startH5 and
     * startService, depends on init having run first.
     */
    private static Context contexts;
    /**
     * Kept so stopAllService can stop the services later; they are replaced on each startService
     * call.
     */
    private static Intent gpsIntent;
    private static Intent uploadImageIntent;
    /**
     * Stored callbacks, replaced on every push, gotoMainAct or call, and read later by the
     * asynchronous response handlers.
     */
    private static PushCallBack pushCallBack;
    private static GotoMainBack gotoMainBack;
    private static LoginFMCallBack loginFMCallBack;
    /**
     * URL built by push and opened by sendHeartBeat when type is 0.
     */
    private static String loadUrl;
    /**
     * Process-wide watermark flag exposed through the static getter and setter below.
     */
    private static boolean isAddWaterMark;
    private static FMSdk instance;
    private String messageUrl;
    private String messageTitle;
    private String messageSubtitle;
    private String messageId;
    private String messageReceipt;
    private String messageType;

    public FMSdk() {

    }

    /**
     * Must be called before any other method here, since they all read contexts and the network
     * factories it sets up.
     */
    public static void init(Context context) {

        contexts = context;

        PreferencesHelper.init(context);
        RetrofitFactory.init("http://192.168.200.29/",context);

        // X5 core loading is asynchronous; the result is only logged and does not gate any other
        // method.
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean x5Loaded) {
                if (x5Loaded) {
                    Log.i("FMSdk", "X5加载成功");
                } else {
                    Log.i("FMSdk", "X5加载失败");
                }
            }
        });
    }

    public static boolean isIsAddWaterMark() {
        return isAddWaterMark;
    }

    public static void setIsAddWaterMark(boolean isAddWaterMark) {
        FMSdk.isAddWaterMark = isAddWaterMark;
    }

    // 启动后台上传图片服务 开启位置上传服务
    private static void startService() {
        // Reads the settings saved by getSystemSettingInfo; if none are saved, only the upload
        // service starts.
        SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
        if (systemSetting != null) {
            SystemSetting.RecordBean record = systemSetting.getRecord();
            if (record != null) {
                String is_gps = record.getIS_GPS();//是否开启GPS
                // The GPS service starts only when IS_GPS equals "1" and a trajectory cycle is
                // present, which is passed to it as the gpsTime extra.
                if (!TextUtils.isEmpty(is_gps) && is_gps.equals("1")) {
                    if (!TextUtils.isEmpty(record.getTRAJECTORY_CYCLE())) {
                        // 实例化Intent
                        gpsIntent = new Intent(contexts, LocationService.class);
                        gpsIntent.putExtra("gpsTime", record.getTRAJECTORY_CYCLE());
                        // 启动Service
                        contexts.startService(gpsIntent);
                    }
                }
            }
        }
        // 实例化Intent
        uploadImageIntent = new Intent(contexts, UploadImageService.class);
        // 启动Service
        contexts.startService(uploadImageIntent);
    }

    /**
     * Opens H5Activity with the URL and an empty title, with the header left visible.
     */
    private static void startH5(String url) {
        Intent intent = new Intent();
        intent.putExtra("h5_title", "");
        intent.putExtra("hideH5Header", false);
        intent.putExtra("h5_url", url);
        intent.setClass(contexts, H5Activity.class);
        // NEW_TASK is needed because contexts may not be an Activity, and starting an activity
        // from a non-Activity context requires this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contexts.startActivity(intent);
    }

    /**
     * 拉取h5页面
     */
    public static void call(Map<String, String> loginParams, LoginFMCallBack callBack) {
        //FMC sdk接入
        PreferenceManager.getDefaultSharedPreferences(contexts).edit().putBoolean("IS_SDK", true).apply();
        // Stored before any request so the later user-info and settings handlers can report status
        // to it.
        loginFMCallBack = callBack;
        String url = "";
        // A null map behaves like a missing url: the stored base address is used instead.
        if (loginParams != null) {
            url = loginParams.get("url");
        }
        if (TextUtils.isEmpty(url)) {
            String baseUrl = PreferenceManager.getDefaultSharedPreferences(contexts).getString("base_address_url", "");
            // With no stored base address the login screen is shown instead of an H5 page.
            if (TextUtils.isEmpty(baseUrl)) {
                Intent intent = new Intent();
                intent.setClass(contexts, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contexts.startActivity(intent);
            } else {
                // An existing H5Activity is finished first so the new page does not stack on an
                // old one.
                if (AppManager.isActivityExist(H5Activity.class)) {
                    AppManager.getAppManager().finishActivity(H5Activity.class);
                }
                startH5(baseUrl + "/?" + "accessToken=" + UserHelper.getToken() + "&fromUN=true");
            }
        } else {
            String token = loginParams.get("token");
            // The given url becomes the base address even when the token check below fails.
            PreferenceManager.getDefaultSharedPreferences(contexts).edit().putString("base_address_url", url).apply();
            if (TextUtils.isEmpty(token)) {
                Toast.makeText(contexts, "token不能为空", Toast.LENGTH_SHORT).show();
            } else {
                //获取用户信息
                getUserInfo(token);
            }

        }
    }

    /**
     * Stops the services using the context stored by init.
     */
    public static void onDestroy() {
        stopAllService(contexts);
    }


    /**
     * 根据token获取用户信息
     *
     * @param accessToken
     */
    public static void getUserInfo(final String accessToken) {
        // The base address must already be stored, as call does before this runs; otherwise the
        // request path has no host.
        final String baseUrl = PreferenceManager.getDefaultSharedPreferences(contexts).getString("base_address_url", "");
        ApiFactory.getFactory().create(UserApi.class).getUserInfo(baseUrl + "/uc/user/getUserInfo", "XMLHttpRequest", accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loginFMCallBack != null) {
                            loginFMCallBack.loginStatus(500);
                        }
                    }

                    @Override
                    public void onNext(User user) {
                        // Only status "200" continues; any other status reports 401, and a request
                        // failure reports 500.
                        if (user.getStatus().equals(SUCCESS_STATUS)) {
                            user.getRecord().setAccessToken(accessToken);
                            //获取系统设置
                            getSystemSettingInfo(accessToken);
                            //保存用户信息
                            UserHelper.saveUser(user);
                            //获取系统默认语言
                            String defaultLang = user.getRecord().getDefaultLang();
                            if (!TextUtils.isEmpty(defaultLang)) {
                                XLog.i(defaultLang);
                                String[] languageCode = contexts.getResources().getStringArray(R.array.multi_language_code);
                                // The loop does not stop at a match, so it keeps the last matching
                                // entry. For a code array [a, b, c] and defaultLang "b", it stores
                                // lang=1 and lang_code "b". With no match, nothing is written.
                                for (int i = 0; i < languageCode.length; i++) {
                                    if (languageCode[i].equals(defaultLang)) {
                                        PreferenceManager.getDefaultSharedPreferences(contexts).edit().putInt("lang", i).putString("lang_code", languageCode[i]).apply();
                                    }
                                }
                            }
                        } else {
                            if (loginFMCallBack != null) {
                                loginFMCallBack.loginStatus(401);
                            }
                        }
                    }
                });
    }

    /**
     * 获取基础系统设置
     *
     * @param accessToken
     */
    public static void getSystemSettingInfo(String accessToken) {
        final String baseUrl = PreferenceManager.getDefaultSharedPreferences(contexts).getString("base_address_url", "");
        ApiFactory.getFactory().create(UserApi.class).getSystemSettingInfo(baseUrl + "/uc/mobile/sett", "XMLHttpRequest", accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SystemSetting>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loginFMCallBack != null) {
                            loginFMCallBack.loginStatus(500);
                        }
                        NetworkUtils.exceptionToast(contexts, e);
                    }

                    @Override
                    public void onNext(SystemSetting data) {
                        // On success the settings are saved before startService runs, because
                        // startService reads them back from PreferencesHelper.
                        if (data.getStatus().equals(SUCCESS_STATUS)) {
                            PreferencesHelper.saveData(data);
                            if (loginFMCallBack != null) {
                                loginFMCallBack.loginStatus(200);
                            }
                            // Services start only after a successful settings response, so a
                            // failed login never starts them.
                            startService();
                        } else {
                            if (loginFMCallBack != null) {
                                loginFMCallBack.loginStatus(401);
                            }
                        }
                    }
                });
    }

    /**
     * The callback receives the task total on status 200, 401 on any other status, and 500 on a
     * request error, which also shows an error toast.
     */
    public static void getMessageCount(String accessToken, TaskCountCallBack callBack) {
        String baseAddressUrl = PreferenceManager.getDefaultSharedPreferences(contexts).getString("base_address_url", "");
        //获取任务条数
        ApiFactory.getFactory().create(UserApi.class).getMyTaskNum(baseAddressUrl + "/uc/wf/task/total", accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyTaskNum>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            callBack.getMessageCountError(500);
                        }
                        NetworkUtils.exceptionToast(contexts, e);
                    }

                    @Override
                    public void onNext(MyTaskNum data) {
                        if (data.getStatus().equals(SUCCESS_STATUS)) {
                            if (callBack != null) {
                                callBack.getMessageCountSuccess(data.getRecord().getTotal());
                            }
                        } else {
                            if (callBack != null) {
                                callBack.getMessageCountError(401);
                            }
                        }
                    }
                });
    }

    /**
     * 推送消息的跳转
     *
     * @param msg
     * @param callBack
     */
    public static void push(String msg, PushCallBack callBack) {
        // Replaces any earlier push callback, even when the message is rejected below and no
        // request is made.
        pushCallBack = callBack;
        String baseAddressUrl = PreferenceManager.getDefaultSharedPreferences(contexts).getString("base_address_url", "");
        String messageUrl;
        String token = "";
        if (!TextUtils.isEmpty(msg)) {
            try {
                //创建JSONObject 对象
                JSONObject jsonObject = new JSONObject(msg);
                //获得url
                messageUrl = jsonObject.optString("url");
                //获得token
                token = jsonObject.optString("token");
                if (TextUtils.isEmpty(token)) {
                    Toast.makeText(contexts, "token不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(messageUrl)) {
                    Toast.makeText(contexts, "没有找到指定的跳转页面", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Relative URLs are joined to the base address with a slash. Every "#accessToken#"
                // placeholder is replaced by the token. For base B, url "page?t=#accessToken#" and
                // token T, loadUrl becomes "B/page?t=T".
                if (!messageUrl.startsWith("http")) {
                    loadUrl = baseAddressUrl + "/" + messageUrl.replace("#accessToken#", token);
                } else {
                    loadUrl = messageUrl.replace("#accessToken#", token);
                }
            } catch (JSONException e) {
                // A message that is not valid JSON shows a toast and returns without a heartbeat
                // request, so the callback is never called.
                e.printStackTrace();
                Toast.makeText(contexts, "没有找到指定的msg", Toast.LENGTH_SHORT).show();
                return;
            }
            // The page is opened only after the heartbeat confirms the token, with type 0
            // selecting loadUrl.
            sendHeartBeat(0, token);
        } else {
            Toast.makeText(contexts, "没有找到指定的msg", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 关闭sdk跳转进来的页面 返回主界面
     **/
    public static void gotoMainAct(String accessToken, GotoMainBack callBack) {
        gotoMainBack = callBack;
        // Offline, the task list opens directly without checking the token. Online, the heartbeat
        // decides whether it opens.
        if (NetworkUtils.isAvailable(contexts)) {
            sendHeartBeat(1, accessToken);
        } else {
            String baseAddressUrl = PreferenceManager.getDefaultSharedPreferences(contexts).getString("base_address_url", "");
            startH5(baseAddressUrl + "/h5/mytask/?accessToken=" + accessToken + "&fromUN=true");
        }
    }


    /**
     * Type 0 comes from push and type 1 from gotoMainAct. The type picks which callback gets 500
     * on error and which page opens on success.
     */
    private static void sendHeartBeat(int type, String token) {
        final String baseUrl = PreferenceManager.getDefaultSharedPreferences(contexts).getString("base_address_url", "");
        ApiFactory.getFactory().create(UserApi.class).sendHeartBeat(baseUrl + "/uc/mobile/heartbeat", "XMLHttpRequest", token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (type == 0 && pushCallBack != null) {
                            pushCallBack.pushStatus(500);
                        } else if (type == 1 && gotoMainBack != null) {
                            gotoMainBack.gotoMainStatus(500);
                        }
                        NetworkUtils.exceptionToast(contexts, e);
                    }

                    @Override
                    public void onNext(BaseData data) {
                        // A 401 or 403 status reports 401 to both stored callbacks that are not
                        // null, whatever the type.
                        if (data.getStatus().equals("401") || data.getStatus().equals("403")) {
                            XLog.i("推送消息token过期.");
                            if (pushCallBack != null) {
                                pushCallBack.pushStatus(401);
                            }
                            if (gotoMainBack != null) {
                                gotoMainBack.gotoMainStatus(401);
                            }
                        } else if (data.getStatus().equals(SUCCESS_STATUS)) {
                            if (AppManager.isActivityExist(H5Activity.class)) {
                                AppManager.getAppManager().finishActivity(H5Activity.class);
                            }
                            // For type 0, "&fromUN=true" is appended to loadUrl, so that URL
                            // should already contain a query string.
                            if (type == 0) {
                                startH5(loadUrl + "&fromUN=true");
                            } else if (type == 1) {
                                startH5(baseUrl + "/h5/mytask/?accessToken=" + token + "&fromUN=true");
                            }
                        } else {
                            Toast.makeText(contexts, "当前网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Only intents created by startService are stopped; if it never ran, both fields are null and
     * nothing happens.
     */
    public static void stopAllService(Context context) {
        if (FMSdk.gpsIntent != null) {
            Log.i("FmsSdk", "关闭定时服务");
            context.stopService(gpsIntent);
        }
        if (FMSdk.uploadImageIntent != null) {
            context.stopService(uploadImageIntent);
        }
    }

    /**
     * Public wrapper that lets callers start the services without going through the login flow.
     */
    public static void startServices() {
        startService();
    }

    /**
     * 此方法设置自己项目是否为标准版本FMC应用 一定要传true和false 不可为空 默认是非标准版本
     */
    public static void standard(boolean standard, String app_name, String fmc_version_time, String baseAddress, Context context) {
        // Marks the host as not using the SDK entry point, reversing the flag that call sets.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_SDK", false).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("APP_NAME", app_name).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("standard", standard).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("FMC_VERSION_TIME", fmc_version_time).apply();
        // A base address is written only when none is stored, so an address saved earlier by call
        // keeps priority.
        if (TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString("base_address_url", ""))) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("base_address_url", baseAddress).apply();
        }
    }

    /**
     * Opens the task list page without a heartbeat check, appending the token and a fragment to
     * the stored base address.
     */
    public static void gotoTaskListAct(String token) {
        String baseAddressUrl = PreferenceManager.getDefaultSharedPreferences(contexts).getString("base_address_url", "");
        startH5(baseAddressUrl + "/h5/mytask/?accessToken=" + token + "#/myTask&fromUN=true");
    }

    public interface PushCallBack {
        void pushStatus(int statuscode);
    }

    public interface TaskCountCallBack {
        void getMessageCountSuccess(int total);

        void getMessageCountError(int code);
    }


    public interface GotoMainBack {
        void gotoMainStatus(int statuscode);
    }

    public interface LoginFMCallBack {
        void loginStatus(int statuscode);
    }
}
