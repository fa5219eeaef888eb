/*
 * Runs the login request and the setup that follows it. login checks its input and posts a
 * multipart form, and its success hands the access token to getUserInfo. getUserInfo goes straight
 * to setUserInfo, or, when the cached agreement is custom, first checks through getUserAgreement
 * (and possibly insertArgeement) that the user has accepted the current agreement version.
 * setUserInfo saves the user and starts three separate requests. Only the success of
 * getSystemSettingInfo calls view.loginSuccess. Results are kept in shared preferences,
 * PreferencesHelper and UserHelper.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaldalio.uniplugin.ifmmodule.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.CommonApi;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementEntity;
import sdk.webview.fmc.com.fmcsdk.bean.IconBean;
import sdk.webview.fmc.com.fmcsdk.bean.LoginInfo;
import sdk.webview.fmc.com.fmcsdk.bean.LoginParamBean;
import sdk.webview.fmc.com.fmcsdk.bean.ModfiyPassword;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.bean.UserAgreement;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.interfaces.LoginView;
import sdk.webview.fmc.com.fmcsdk.util.DESCoder;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class LoginPresenter extends BasePresenter<LoginView> {
    /**
     * Device identifier sent in the login attachment. It starts as "" and is reset on every login
     * call.
     */
    private String imei = "";
    private String ciphertext;
    private String username;
    private String password;

    /**
     * @param username 用户名
     * @param passwords 用户密码
     */
    public void login(final Context context, String username, final String passwords) {
        // An empty username stops the call with a toast before any password check, so only one
        // message shows at a time.
        if (TextUtils.isEmpty(username)) {
            view.ToastMessage(R.string.msg_login_usernameisnull);
            return;
        }
        // An empty password only shows a toast. Because the request sits in the else branch, no
        // request is made.
        if (TextUtils.isEmpty(passwords)) {
            view.ToastMessage(R.string.msg_login_psdisnull);
        } else {
            this.username = username;
            // The field keeps the encoded form, while the request map below carries the password
            // parameter as given.
            password = new String(DESCoder.encodeToBase64(passwords));
            view.showLoading();
            // When Utility.getIMEI returns empty, the id falls back to the username plus "pad", so
            // "user1" becomes "user1pad".
            if (TextUtils.isEmpty(Utility.getIMEI(view.getViewContext()))) {
                this.imei = username + "pad";
            } else {
                this.imei = Utility.getIMEI(view.getViewContext());
            }
            Map<String, String> params = new HashMap<>();
            // The device details are serialized with Gson into one JSON string, sent as the
            // "attachment" form part next to username and password.
            LoginParamBean paramBean = new LoginParamBean();
            paramBean.setClientType("1");
            paramBean.setImei(imei);
            paramBean.setBrand(Build.BRAND);
            paramBean.setOs("android");
            paramBean.setOsVersion(Build.VERSION.RELEASE);
            paramBean.setVersion("1.0");
            Gson gson = new Gson();
            String json = gson.toJson(paramBean);
            params.put("username", username);
            params.put("password", passwords);
            params.put("attachment", json);

            Map<String, RequestBody> bodymap = new HashMap<>();

            // Each form value is wrapped in a multipart/form-data RequestBody under the same key.
            // A null value would be sent as "" instead of failing in RequestBody.create.
            for (String key : params.keySet()) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"),
                        params.get(key) == null ? "" : params.get(key));
                bodymap.put(key, requestBody);
            }
            Log.e("userLogin2",getDefaultAddress() + "/uc/login");

            // This subscriber is built without the view, and hideLoading is called by hand in each
            // failure path below.
            getApi(UserApi.class)
                    .userLogin2(getDefaultAddress() + "/uc/login", "XMLHttpRequest", "1",bodymap)
                    .compose(new ResponseTransformer<LoginInfo>(bindToLifeCycle()))
                    .subscribe(new ResponseSubscriber<LoginInfo>() {
                        @Override
                        public void success(LoginInfo result) {
                            // The next step needs the access token from the login record. The raw
                            // password is passed along so it can be stored on the user record.
                            getUserInfo(context,result.getRecord().getAccessToken(), passwords);
                        }

                        // The server's error message is shown as a toast and loading is hidden, so
                        // the chain ends here.
                        @Override
                        public boolean operationError(LoginInfo result, String errorCode, String errmsg) {
                            Toast.makeText(view.getViewContext(), errmsg, Toast.LENGTH_SHORT).show();
                            view.hideLoading();
                            Log.d("userLogin2", "operationError: "+errmsg);

                            return true;
                        }

                        // The view hooks run before super.onError, so the screen reacts even if
                        // the base handler does more.
                        @Override
                        public void onError(Throwable e) {
                            view.connentError();
                            view.hideLoading();
                            super.onError(e);
                            Log.d("userLogin2", "onError: "+e.getMessage());

                        }

                        // This retry hook is empty, so a retry does not post the login form again.
                        @Override
                        public void onRequestAgain() {

                        }
                    });

        }
    }

    /**
     * Fetches the user profile with the token. On success it decides whether an agreement check
     * must happen before the user is saved.
     */
    public void getUserInfo(final Context context,String accessToken, final String passwords) {
        getApi(UserApi.class).getUserInfo(getDefaultAddress() + "/uc/user/getUserInfo", "XMLHttpRequest", accessToken)
                .compose(new ResponseTransformer<User>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<User>() {
                    @Override
                    public void success(User baseData) {
                        // The password is placed on the record here so that UserHelper.saveUser in
                        // setUserInfo stores it with the user.
                        baseData.getRecord().setPassword(passwords);
                        // An agreement counts as custom only when a cached AgreementBean exists
                        // and its isCustom is 1, which LoginPresenter.getAgreement sets when the
                        // server returns more than one record. Any other state saves the user
                        // right away.
                        AgreementBean data = PreferencesHelper.getData(AgreementBean.class);
                        if(data!=null){
                            if(data.getIsCustom()==1){
                                getUserAgreement(context,accessToken,passwords,baseData);
                            }else {
                                setUserInfo(context,baseData, accessToken);
                            }
                        }else{
                            setUserInfo(context,baseData, accessToken);
                        }
                    }
                    @Override
                    public void onRequestAgain() {
                        // A retry repeats the profile request with the same token and password.
                        getUserInfo(context,accessToken,passwords);
                    }

                    @Override
                    public boolean operationError(User result, String errorCode, String errmsg) {
                        Toast.makeText(view.getViewContext(), errmsg, Toast.LENGTH_SHORT).show();
                        view.hideLoading();
                        Log.d("getUserInfo", "operationError: "+errmsg);

                        return true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.connentError();
                        view.hideLoading();
                        super.onError(e);
                        Log.d("getUserInfo", "onError: "+e.getMessage());

                    }
                });
    }

    /**
     * Finishes the login once the profile is known. The cache-clearing thread is started and left
     * to run while the token is stored, the user saved and the follow-up requests sent on the
     * calling thread.
     */
    private void setUserInfo(final Context context,final User baseData, String accessToken) {
        if (baseData !=null){
            // Database deletes and preference reads run off the calling thread. The rest of this
            // method does not wait for them to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long time=System.currentTimeMillis();
                    User.Record record = baseData.getRecord();
                    if (record!=null){
                        String loginId = record.getLoginId();
                        if (!TextUtils.isEmpty(loginId)) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            // Only a non-empty last login name that differs from the new loginId
                            // triggers clearing. With no stored name, nothing is deleted.
                            String lastName = preferences.getString("last_login_name", "");
                            // A different user logged in: drop the previous user's cached data
                            if (!TextUtils.isEmpty(lastName) && !loginId.equals(lastName)) {
                                try {
                                    // Every row in the device and location tables is removed,
                                    // since the null selection matches all rows.
                                    DBManager.getDBManager(context).delete("device", null, null);
                                    DBManager.getDBManager(context).delete("location", null, null);
                                    // Removing the cache time and setting is_can_cache to 1 leaves
                                    // the other code to fill the device cache again for the new
                                    // user.
                                    preferences.edit().remove("last_cache_device_time").apply();
                                    preferences.edit().putInt("is_can_cache", 1).apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Logs how many milliseconds the clearing check took, measured from the start
                    // of run.
                    Log.d("bingbing", "run:clear " + (System.currentTimeMillis() - time));
                }
            }).start();
        }
        // The token comes from the login response, not the profile response, so it is put on the
        // record before the user is saved.
        baseData.getRecord().setAccessToken(accessToken);
        Log.d("LoginPresenter", "setUserInfo:accessToken saved");
        UserHelper.saveUser(baseData);
        // These three requests are sent one after another without waiting. Their callbacks may
        // arrive in any order, and only the system-settings callback ends the login.
        getPwdLevel(accessToken);
        getpwdEnforced(accessToken,baseData.getRecord().getUserId());
        getSystemSettingInfo(accessToken);
        // The user's default language is matched without regard to case against the codes in the
        // multi_language_code array. The matching index and code are stored as "lang" and
        // "lang_code".
        String defaultLang = baseData.getRecord().getDefaultLang();
        if (!TextUtils.isEmpty(defaultLang)) {
            XLog.i(defaultLang);
            String[] stringArray = view.getViewContext().getResources().getStringArray(R.array.multi_language_code);
            // For example, with codes {"zh","en"} and defaultLang "EN", i = 1 matches, so lang = 1
            // and lang_code = "en" are saved. With no match, nothing is written.
            for (int i = 0; i < stringArray.length; i++) {
                if (stringArray[i].equalsIgnoreCase(defaultLang)) {
                    getSharedPrefs().edit().putInt("lang", i).putString("lang_code", stringArray[i]).apply();
                }
            }
        }
    }

    /**
     * Asks the server for the user's last agreement log. It then either saves the user, records
     * acceptance first, or tells the view that the agreement differs.
     */
    private void getUserAgreement(final Context context,final String accessToken, final String passwords, final User baseData) {
        getApi(UserApi.class).getUserAgreement(getDefaultAddress() + "/pa/staff/findLastOperateLog","XMLHttpRequest",accessToken,Long.parseLong(baseData.getRecord().getUserId()),1)
                .compose(new ResponseTransformer<UserAgreement>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<UserAgreement>() {
                    @Override
                    public void success(UserAgreement result) {
                        // When no cached agreement exists, no branch runs and the view is not
                        // notified.
                        AgreementBean data = PreferencesHelper.getData(AgreementBean.class);
                        if(data!=null){
                            // A cached agreement with empty content needs no acceptance, so the
                            // user is saved directly.
                            if (TextUtils.isEmpty(data.getContent())){
                                setUserInfo(context,baseData,accessToken);
                            }else {
                                // LOOK_AGREEMENT defaults to false. Only a true value lets the
                                // code record acceptance without sending the user back to the
                                // agreement.
                                boolean look_agreement = getSharedPrefs().getBoolean("LOOK_AGREEMENT", false);
                                // No earlier log means the user has never accepted. This is
                                // handled the same way as a version mismatch below.
                                if (result.getRecord()==null){
                                    if(look_agreement){
                                        insertArgeement(context,accessToken,baseData,0);
                                    }else {
                                        view.AgreementDiffer();
                                    }
                                }else{
                                    // The log's remark holds the version written by
                                    // insertArgeement, so a match means the cached version was
                                    // already accepted.
                                    if(data.getVersion().equals(result.getRecord().getRemark())){
                                        setUserInfo(context,baseData,accessToken);
                                    }else {
                                        if(look_agreement){
                                            insertArgeement(context,accessToken,baseData,0);
                                        }else {
                                            view.AgreementDiffer();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // On either failure, only loading is hidden and the login stops without saving
                    // the user.
                    @Override
                    public boolean operationError(UserAgreement result, String errorCode, String errmsg) {
                        view.hideLoading();
                        return true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        super.onError(e);
                    }

                    @Override
                    public void onRequestAgain() {

                    }
                });
    }

    /**
     * Records that the user accepted the cached agreement version, then goes on to login or back
     * to the agreement. The flag i picks which: 0 calls setUserInfo, any other value calls
     * AgreementDiffer. Every call shown passes 0.
     */
    private void insertArgeement(final Context context,final String accessToken,final User baseData,final int i) {
        Gson gson = new Gson();
        AgreementBean data = PreferencesHelper.getData(AgreementBean.class);
        AgreementEntity entity = new AgreementEntity();
        // The remark is set to the cached version, which is what getUserAgreement later compares
        // against.
        entity.setRemark(data.getVersion());
        entity.setModifyContent("AGREEMENT");
        entity.setStaffId(Long.parseLong(baseData.getRecord().getUserId()));
        entity.setId(0);
        entity.setOrgId(0);
        entity.setModifyBy(1);
        String entityStr = gson.toJson(entity);
        // The serialized entity is wrapped as {"entity": ...} before being sent. The header
        // argument separately declares application/json.
        String json = "{\"entity\":"+entityStr+"}";
        //创建一个RequestBody（参数1：数据类型 参数2传递的json串）
        RequestBody requestBody = RequestBody.create(MediaType.parse("raw"),json);
        getApi(UserApi.class).insertArgeement(getDefaultAddress() + "/pa/staff/addStaffOperationLog","XMLHttpRequest",accessToken,"application/json",requestBody)
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>() {
                    @Override
                    public void success(BaseData result) {
                        // With i == 0, setUserInfo runs and loading is hidden. The login then goes
                        // on through the system-settings request.
                        if(i==0){
                            setUserInfo(context,baseData,accessToken);
                        }else{
                            view.AgreementDiffer();
                        }
                        view.hideLoading();

                    }

                    @Override
                    public boolean operationError(BaseData result, String errorCode, String errmsg) {
                        view.hideLoading();
                        return true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        super.onError(e);
                    }

                    @Override
                    public void onRequestAgain() {

                    }
                });
    }


    /**
     * Fetches the system settings. It downloads the start-page and about-page images, saves the
     * settings, sets the login flags and reports login success. This is the only callback in the
     * chain that calls loginSuccess.
     */
    private void getSystemSettingInfo(final String accessToken) {
        getApi(UserApi.class).getSystemSettingInfo(getDefaultAddress() + "/uc/mobile/sett", "XMLHttpRequest", accessToken)
                .compose(new ResponseTransformer<SystemSetting>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<SystemSetting>() {
                    @Override
                    public void success(SystemSetting result) {
                        // Each image setting is a JSON string with a "url" field. An empty setting
                        // or an empty url skips that download.
                        String app_start_page_img = result.getRecord().getAPP_START_PAGE_IMG();
                        String about_page_img = result.getRecord().getABOUT_PAGE_IMG();
                        try {
                            if (!TextUtils.isEmpty(app_start_page_img)) {
                                JSONObject jsonObject = new JSONObject(app_start_page_img);
                                String url = jsonObject.optString("url");
                                if (!TextUtils.isEmpty(url)) {
                                    // The saved name comes from the file name without its
                                    // extension: "/files/a/start.png" becomes "start.png", then
                                    // "start", which is saved as "start_StartBG".
                                    String substring = url.substring(url.lastIndexOf("/") + 1);
                                    String[] substrings = substring.split("\\.");
                                    String urlAddress;
                                    // A url starting with "http" is used as is. Any other url is
                                    // treated as a path on the default server and gets the default
                                    // address in front.
                                    if (url.startsWith("http")) {
                                        urlAddress = url;
                                    } else {
                                        urlAddress = getDefaultAddress() + url;
                                    }
                                    ImageUtils.downloadImage(view.getViewContext(), urlAddress, substrings[0] + "_StartBG", getSharedPrefs());
                                }
                            }
                            // The about-page image follows the same naming, with the suffix
                            // "_AboutBG".
                            if (!TextUtils.isEmpty(about_page_img)) {
                                JSONObject jsonObject = new JSONObject(about_page_img);
                                String url = jsonObject.optString("url");
                                if (!TextUtils.isEmpty(url)) {
                                    String substring = url.substring(url.lastIndexOf("/") + 1);
                                    String[] substrings = substring.split("\\.");
                                    String urlAddress;
                                    if (url.startsWith("http")) {
                                        urlAddress = url;
                                    } else {
                                        urlAddress = getDefaultAddress() + url;
                                    }
                                    ImageUtils.downloadImage(view.getViewContext(), urlAddress, substrings[0] + "_AboutBG", getSharedPrefs());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The settings and flags are saved before loginSuccess, so the screen that
                        // opens next can read fmc_islogin, image_size and the saved SystemSetting.
                        PreferencesHelper.saveData(result);
                        SharedPreferences sharedPrefs = getSharedPrefs();
                        sharedPrefs.edit().putString("firstOpen", "noFirstOpen").apply();
                        sharedPrefs.edit().putBoolean("fmc_islogin", true).apply();
                        sharedPrefs.edit().putString("image_size", result.getRecord().getCOMPRESSION_SIZE()).apply();
                        // loginSuccess does not wait for the image downloads or the password
                        // requests started in setUserInfo.
                        view.loginSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.connentError();
                        view.hideLoading();
                        super.onError(e);
                    }

                    @Override
                    public boolean operationError(SystemSetting result, String errorCode, String errmsg) {
                        Toast.makeText(view.getViewContext(), errmsg, Toast.LENGTH_SHORT).show();
                        view.hideLoading();
                        return true;
                    }

                    @Override
                    public void onRequestAgain() {
                        // A retry repeats only the settings request with the same token. The user
                        // is already saved at this point.
                        getSystemSettingInfo(accessToken);
                    }
                });
    }

    //员工是否强制修改密码接口判断
    private void getpwdEnforced(final String accessToken, final String userId) {
        // The userId string is parsed to a long. The result is stored under PSD_MODIFY for other
        // screens to read, and login success does not depend on it.
        getApi(UserApi.class)
                .getpwdEnforced(getDefaultAddress() + "/pa/common/staff/pwdEnforced", "XMLHttpRequest", accessToken, Long.parseLong(userId))
                .compose(new ResponseTransformer<ModfiyPassword>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<ModfiyPassword>() {
                    @Override
                    public void success(ModfiyPassword result) {
                        XLog.i("getpwdEnforced--" + result.getRecord().getPwdEnforced());
                        getSharedPrefs().edit().putString("PSD_MODIFIY", result.getRecord().getPwdEnforced()).apply();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    // This retry hook is empty, so a retry leaves PSD_MODIFY unchanged.
                    @Override
                    public void onRequestAgain() {

                    }
                });
    }

    //获取密码等级
    private void getPwdLevel(final String accessToken) {
        // Stores the server's password-level record under psd_level. Nothing in this class waits
        // on it.
        getApi(UserApi.class).getPwdLevel(getDefaultAddress() + "/pa/common/staff/getPwdLevel", "XMLHttpRequest", accessToken)
                .compose(new ResponseTransformer<IconBean>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<IconBean>() {
                    @Override
                    public void success(IconBean result) {
                        XLog.i("getPwdLevel--" + result.toString());
                        getSharedPrefs().edit().putString("psd_level", result.getRecord()).apply();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onRequestAgain() {

                    }
                });
    }


    /**
     * Fetches the privacy settings and turns them into one AgreementBean for the view. isCustom 1
     * marks a multi-record custom agreement, and isCustom 2 marks a single-record one with fixed
     * titles.
     */
    public void getAgreement(){
        getApi(CommonApi.class).getAgreement(getDefaultAddress()+"/sys/settings/privacyContent")
                .compose(new ResponseTransformer<AgreementBean>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<AgreementBean>(view) {
                    @Override
                    public void success(AgreementBean data) {
                        // A null or empty record list is passed to the view without setting
                        // isCustom or content.
                        if (data.getRecords()==null || data.getRecords().size()==0){
                            view.agreementContent(data);
                            return;
                        }
                        // More than one record is read by code. For example, records
                        // PRIVACY_CONTENT and PRIVACY_VERSION fill content and version, and codes
                        // not listed are ignored.
                        if(data.getRecords().size()>1){
                            data.setIsCustom(1);//定制协议
                            for (AgreementBean.RecordsBean bean : data.getRecords()) {
                                if (bean.getCode().equals("PRIVACY_CONTENT")){
                                    data.setContent(bean.getValue());
                                }else if(bean.getCode().equals("PRIVACY_VERSION")){
                                    data.setVersion(bean.getValue());
                                }else if(bean.getCode().equals("PRIVACY_NAME")){
                                    data.setTitle(bean.getValue());
                                }else if(bean.getCode().equals("PRIVACY_NAME_EN")){
                                    data.setTitle_en(bean.getValue());
                                }else if(bean.getCode().equals("PRIVACY_NAME_OTH")){
                                    data.setTitle_ch(bean.getValue());
                                }
                            }
                        }else{
                            // With exactly one record, its value becomes the content and built-in
                            // titles fill the three title fields. No version is set.
                            data.setIsCustom(2);
                            data.setContent(data.getRecords().get(0).getValue());
                            data.setTitle("用户隐私协议");
                            data.setTitle_ch("用戶隱私協定");
                            data.setTitle_en("the user privacy agreement");
                        }
                        view.agreementContent(data);
                    }

                    // This retry hook is empty, so a retry does not fetch the agreement again.
                    @Override
                    public void onRequestAgain() {

                    }
                });
    }
}
