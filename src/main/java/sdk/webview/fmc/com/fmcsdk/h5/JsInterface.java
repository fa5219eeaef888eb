package sdk.webview.fmc.com.fmcsdk.h5;

import android.content.Context;

import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class JsInterface {
    private final Context context;

    private JsInterface.HtmlInterface htmlInterface;

    public JsInterface(Context context, HtmlInterface htmlInterface) {
        this.context = context;
        this.htmlInterface = htmlInterface;
    }

    @android.webkit.JavascriptInterface
    public void takePhoto(String title, String actionType, String cameraType, String javaObject,
                          String uploadUrl, String updateSelfServiceCount) {
        htmlInterface.takePhoto(title, actionType, cameraType, javaObject, uploadUrl, updateSelfServiceCount);
    }

    @android.webkit.JavascriptInterface
    public void takePhoto(String title, String actionType, String cameraType, String javaObject,
                          String uploadUrl, String updateSelfServiceCount, String customerId) {
        htmlInterface.takePhoto(title, actionType, cameraType, javaObject, uploadUrl, updateSelfServiceCount, customerId);
    }

    @android.webkit.JavascriptInterface
    public void takePhoto(String title, String actionType, String comment, String cameraType, String javaObject,
                          String uploadUrl, String updateSelfServiceCount, String customerId) {
        htmlInterface.takePhoto(title, actionType, comment, cameraType, javaObject, uploadUrl, updateSelfServiceCount, customerId);
    }

    /**
     * 上传离线图片需要 的路径
     *
     * @param title                  标题
     * @param actionType             按钮点击事件的类型
     * @param comment                拍照时的提示语
     * @param cameraType             拍照相机的类型
     * @param javaObject             H5的对象名
     * @param uploadUrl              上传的URL
     * @param updateSelfServiceCount 更新自动维护的次数
     * @param customerId             客户码
     * @param offlineTaskDataUrl     离线上传上传的URL
     */
    @android.webkit.JavascriptInterface
    public void takePhoto(String title, String actionType, String comment, String cameraType, String javaObject,
                          String uploadUrl, String updateSelfServiceCount, String customerId,
                          String offlineTaskDataUrl) {
        htmlInterface.takePhoto(title, actionType, comment, cameraType, javaObject, uploadUrl, updateSelfServiceCount, customerId,
                offlineTaskDataUrl);
    }

    /**
     * @param title                        标题
     * @param actionType                   按钮点击事件的类型
     * @param comment                      拍照时的提示语
     * @param cameraType                   拍照相机的类型
     * @param javaObject                   H5的对象名
     * @param uploadUrl                    上传的URL
     * @param updateSelfServiceCount       更新自动维护的次数
     * @param customerId                   客户码
     * @param offlineTaskDataUrl           离线上传上传的URL
     * @param offlineTaskDataMethod        离线任务上传的方法
     * @param offlineTaskDataMethodId      标识符
     * @param notificationParamterNameList 通知参数名称列表
     */
    @android.webkit.JavascriptInterface
    public void takePhoto(String title, String actionType, String comment, String cameraType, String javaObject,
                          String uploadUrl, String updateSelfServiceCount, String customerId,
                          String offlineTaskDataUrl, String offlineTaskDataMethod, String offlineTaskDataMethodId,
                          String notificationParamterNameList) {
        htmlInterface.takePhoto(title, actionType, comment, cameraType, javaObject, uploadUrl, updateSelfServiceCount, customerId,
                offlineTaskDataUrl, offlineTaskDataMethod, offlineTaskDataMethodId,notificationParamterNameList);
    }

    @android.webkit.JavascriptInterface
    public void openScan(String javaObject) {
        htmlInterface.openScan(javaObject);
    }

    @android.webkit.JavascriptInterface
    public void gotoIndex() {
        htmlInterface.gotoIndex();
    }

    @android.webkit.JavascriptInterface
    public void gotoLogin() {
        htmlInterface.gotoLogin();
    }

    @android.webkit.JavascriptInterface
    public void getAccessToken(String getAccessTokenObject) {
        htmlInterface.getAccessToken(getAccessTokenObject);
    }

    @android.webkit.JavascriptInterface
    public void callPhone(String phoneNumber) {
        htmlInterface.callPhone(phoneNumber);
    }

    @android.webkit.JavascriptInterface
    public void back() {
        htmlInterface.back();
    }

    @android.webkit.JavascriptInterface
    public void downloadFile(String url, String fileName, String javaObject) {
        htmlInterface.downloadFile(url, fileName, javaObject);
    }


    @android.webkit.JavascriptInterface
    public void delPhoto(String picturePath) {
        htmlInterface.delPhoto(picturePath);
    }

    @android.webkit.JavascriptInterface
    public void getBasePicture(String title, String cameraType, String javaObject, String updateSelfServiceCount) {
        htmlInterface.getBasePicture(title, cameraType, javaObject, updateSelfServiceCount);
    }


    @android.webkit.JavascriptInterface
    public void uploadedOfflineData(String data) {
        htmlInterface.uploadedOfflineData(data);
    }

    @android.webkit.JavascriptInterface
    public void saveH5DebugLog(String message, String bundleIdentifier) {
        htmlInterface.saveH5DebugLog(message, bundleIdentifier);
    }

    @android.webkit.JavascriptInterface
    public void saveH5DataToLocal(String jsonStr1, String jsonStr2, String bundleIdentifier) {
        htmlInterface.saveH5DataToLocal(jsonStr1, jsonStr2, bundleIdentifier);
    }

    @android.webkit.JavascriptInterface
    public void deleteH5DataForLocal(String bundleIdentifier) {
        htmlInterface.deleteH5DataForLocal(bundleIdentifier);
    }

    @android.webkit.JavascriptInterface
    public void getH5DataForLocal(String jsonStr, String bundleIdentifier, String params) {
        htmlInterface.getH5DataForLocal(jsonStr, bundleIdentifier, params);
    }

    @android.webkit.JavascriptInterface
    public void getNativeCurrentLanguage(String data) {
        htmlInterface.getNativeCurrentLanguage(data);
    }

    @android.webkit.JavascriptInterface
    public void getWorkStatus() {
        htmlInterface.getWorkStatus();
    }

    @android.webkit.JavascriptInterface
    public void reloadWebview() {
        htmlInterface.reloadWebview();
    }

    @android.webkit.JavascriptInterface
    public void openPresionInfoActivity() {
        htmlInterface.openPresionInfoActivity();
    }

    @android.webkit.JavascriptInterface
    public void getLongAndLat(String data) {
        XLog.d("bingbing", "getLongAndLat:1 ");
        htmlInterface.getLongAndLat(data);

    }

    @android.webkit.JavascriptInterface
    public void gpsAnomalyAlert(String data) {
        XLog.d("bingbing", "gpsAnomalyAlert: 1");
        htmlInterface.gpsAnomalyAlert(data);
    }


    @android.webkit.JavascriptInterface
    public void setNetworkMode(String url) {
        htmlInterface.setNetworkMode(url);
    }


    @android.webkit.JavascriptInterface
    public void initCallback(String url) {
        htmlInterface.initCallback(url);
    }

    /**
     * NFCJS调用
     */
    @android.webkit.JavascriptInterface
    public void openNfc(String url) {
        htmlInterface.openNfc(url);
    }

    @android.webkit.JavascriptInterface
    public void openRtmpVideoActivity(String title, String javaObject, String taskId, String customerListId, String objId, String jsName) {
        htmlInterface.openRtmpVideoActivity(title, javaObject, taskId, customerListId, objId, jsName);
    }

    @android.webkit.JavascriptInterface
    public void openSmallVideo(String javaObject) {
        htmlInterface.openSmallVideo(javaObject);
    }

    @android.webkit.JavascriptInterface
    public void setAvatarAuth(String javaObject) {
        htmlInterface.setAvatarAuth(javaObject);
    }

    @android.webkit.JavascriptInterface
    public void getWifiStatus(String javaObject) {
        htmlInterface.getWifiStatus(javaObject);
    }

    @android.webkit.JavascriptInterface
    public void isHaveOfflineApi(String url) {
        htmlInterface.isHaveOfflineApi(url);
    }

    @android.webkit.JavascriptInterface
    public void getOfflineLocations(String source, String destination, String javaObject, String sharingLocation) {
        htmlInterface.getOfflineLocations(source, destination, javaObject, sharingLocation);
    }


    @android.webkit.JavascriptInterface
    public void getOfflineDevices(String source, String destination, String description, String javaObject) {
        htmlInterface.getOfflineDevices(source, destination, description, javaObject);
    }



    public interface HtmlInterface {
        void takePhoto(String title, String actionType, String cameraType, String javaObject, String uploadUrl, String updateSelfServiceCount);

        void takePhoto(String title, String actionType, String cameraType, String javaObject, String uploadUrl, String updateSelfServiceCount, String customerId);

        void takePhoto(String title, String actionType, String comment, String cameraType, String javaObject, String uploadUrl, String updateSelfServiceCount, String customerId);

        void takePhoto(String title, String actionType, String comment, String cameraType, String javaObject,
                       String uploadUrl, String updateSelfServiceCount, String customerId,
                       String offlineTaskDataUrl);

        void takePhoto(String title, String actionType, String comment, String cameraType, String javaObject,
                       String uploadUrl, String updateSelfServiceCount, String customerId,
                       String offlineTaskDataUrl, String offlineTaskDataMethod,
                       String offlineTaskDataMethodId, String notificationParamterNameList);


        void openScan(String url);

        void gotoIndex();

        void gotoLogin();

        void getAccessToken(String url);

        void callPhone(String phoneNumber);

        void back();

        void downloadFile(String url, String fileName, String javaObject);

        void delPhoto(String picturePath);

        void getBasePicture(String title, String cameraType, String javaObject, String updateSelfServiceCount);

        void uploadedOfflineData(String data);

        void saveH5DebugLog(String message, String bundleIdentifier);

        void saveH5DataToLocal(String jsonStr1, String jsonStr2, String bundleIdentifier);

        void deleteH5DataForLocal(String bundleIdentifier);

        void getH5DataForLocal(String jsonStr, String bundleIdentifier, String params);

        void getNativeCurrentLanguage(String data);

        void getWorkStatus();

        void reloadWebview();

        void openPresionInfoActivity();

        void getLongAndLat(String data);

        void gpsAnomalyAlert(String data);

        void setNetworkMode(String url);

        void initCallback(String url);

        void openNfc(String url);

        void openRtmpVideoActivity(String title, String javaObject, String taskId, String customerListId, String objId, String jsName);

        void openSmallVideo(String javaObject);

        void setAvatarAuth(String javaObject);

        void getWifiStatus(String javaObject);

        void isHaveOfflineApi(String funcName);

        void getOfflineLocations(String startLat, String startLon, String endLat, String endLon);

        void getOfflineDevices(String startLat, String startLon, String endLat, String endLon);

    }
}
