/*
 * Bridge object for page JavaScript. Each @JavascriptInterface method hands its arguments,
 * unchanged and in the same order, to the HtmlInterface given to the constructor, which does the
 * actual work. No argument is checked here, so values arrive as JavaScript sent them and may be
 * null or empty. The only extra work is a debug log line in getLongAndLat and gpsAnomalyAlert.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import android.content.Context;

import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class JsInterface {
    private final Context context;

    /**
     * Has to be non-null: every bridge method calls it directly with no null check.
     */
    private JsInterface.HtmlInterface htmlInterface;

    public JsInterface(Context context, HtmlInterface htmlInterface) {
        this.context = context;
        this.htmlInterface = htmlInterface;
    }

    /**
     * First of five takePhoto overloads. The bridge matches methods by name and argument count, so
     * a page may call takePhoto with 6, 7, 8, 9 or 12 arguments. Each longer form only appends
     * parameters to the shorter one.
     */
    @android.webkit.JavascriptInterface
    public void takePhoto(String type, String imagename, String ownerObject, String ownerType,
                          String ownerId, String takePicCallback) {
        htmlInterface.takePhoto(type, imagename, ownerObject, ownerType, ownerId, takePicCallback);
    }

    /**
     * Seven-argument form: the six-argument call plus isUploadImage, forwarded to the matching
     * HtmlInterface overload.
     */
    @android.webkit.JavascriptInterface
    public void takePhoto(String type, String imagename, String ownerObject, String ownerType,
                          String ownerId, String takePicCallback, String isUploadImage) {
        htmlInterface.takePhoto(type, imagename, ownerObject, ownerType, ownerId, takePicCallback, isUploadImage);
    }

    /**
     * Eight-argument form: the seven-argument call plus takePhotoOkCallback, forwarded to the
     * eight-argument HtmlInterface overload.
     */
    @android.webkit.JavascriptInterface
    public void takePhoto(String type, String imagename, String ownerObject, String ownerType, String ownerId,
                          String takePicCallback, String isUploadImage, String takePhotoOkCallback) {
        htmlInterface.takePhoto(type, imagename, ownerObject, ownerType, ownerId, takePicCallback, isUploadImage, takePhotoOkCallback);
    }

    /**
     * 拍照，isHaveAlbum为"1"时也可从相册选择
     *
     * @param type                拍照的类型
     * @param imagename           图片名（未使用）
     * @param ownerObject         图片所属的对象
     * @param ownerType           图片所属的类型
     * @param ownerId             图片所属对象的ID
     * @param takePicCallback     拍照结果回调的JS方法名
     * @param isUploadImage       离线时是否保存图片待上传
     * @param takePhotoOkCallback 拍照完成回调的JS方法名
     * @param isHaveAlbum         为"1"时可从相册选择
     */
    @android.webkit.JavascriptInterface
    public void takePhoto(String type, String imagename, String ownerObject, String ownerType, String ownerId,
                          String takePicCallback, String isUploadImage, String takePhotoOkCallback,
                          String isHaveAlbum) {
        htmlInterface.takePhoto(type, imagename, ownerObject, ownerType, ownerId, takePicCallback, isUploadImage, takePhotoOkCallback,
                isHaveAlbum);
    }

    /**
     * @param type                   拍照的类型
     * @param imagename              图片名（未使用）
     * @param ownerObject            图片所属的对象
     * @param ownerType              图片所属的类型
     * @param ownerId                图片所属对象的ID
     * @param takePicCallback        拍照结果回调的JS方法名
     * @param isUploadImage          离线时是否保存图片待上传
     * @param takePhotoOkCallback    拍照完成回调的JS方法名
     * @param isHaveAlbum            是否可从相册选择图片
     * @param recordVideoCallback    视频上传结果回调的JS方法名
     * @param isCanRecordVideo       是否可以录像
     * @param isHaveRecordVideoAlbum 是否可从相册选择视频
     */
    @android.webkit.JavascriptInterface
    public void takePhoto(String type, String imagename, String ownerObject, String ownerType, String ownerId,
                          String takePicCallback, String isUploadImage, String takePhotoOkCallback,
                          String isHaveAlbum, String recordVideoCallback, String isCanRecordVideo,
                          String isHaveRecordVideoAlbum) {
        // All the flags stay strings; any check against values such as "1" happens in
        // HtmlInterface.
        htmlInterface.takePhoto(type, imagename, ownerObject, ownerType, ownerId, takePicCallback, isUploadImage, takePhotoOkCallback,
                isHaveAlbum, recordVideoCallback, isCanRecordVideo,isHaveRecordVideoAlbum);
    }

    /**
     * callback is the name of the JavaScript function meant to receive the scan result; it is
     * forwarded unchanged.
     */
    @android.webkit.JavascriptInterface
    public void openScan(String callback) {
        htmlInterface.openScan(callback);
    }

    /**
     * Takes no arguments; which screen counts as the index is decided by HtmlInterface.
     */
    @android.webkit.JavascriptInterface
    public void gotoIndex() {
        htmlInterface.gotoIndex();
    }

    @android.webkit.JavascriptInterface
    public void gotoLogin() {
        htmlInterface.gotoLogin();
    }

    /**
     * Only the callback name is passed; this class never reads or returns a token itself.
     */
    @android.webkit.JavascriptInterface
    public void getAccessToken(String callback) {
        htmlInterface.getAccessToken(callback);
    }

    /**
     * The number is forwarded exactly as the page gave it, with no formatting or validation.
     */
    @android.webkit.JavascriptInterface
    public void callPhone(String phoneNumber) {
        htmlInterface.callPhone(phoneNumber);
    }

    @android.webkit.JavascriptInterface
    public void back() {
        htmlInterface.back();
    }

    /**
     * fileSize arrives as text; any parsing of it is left to HtmlInterface.
     */
    @android.webkit.JavascriptInterface
    public void downloadFile(String fileName, String url, String fileSize) {
        htmlInterface.downloadFile(fileName, url, fileSize);
    }


    /**
     * H5Presenter.getBase64SuccessList sets a photo's id to its timeStamp extra, which is the same
     * kind of value this method takes.
     */
    @android.webkit.JavascriptInterface
    public void delPhoto(String timeStamp) {
        htmlInterface.delPhoto(timeStamp);
    }

    /**
     * Argument order differs from takePhoto: here ownerId comes before ownerType. The order is
     * kept unchanged when forwarding.
     */
    @android.webkit.JavascriptInterface
    public void getBasePicture(String ownerObject, String ownerId, String ownerType, String base64) {
        htmlInterface.getBasePicture(ownerObject, ownerId, ownerType, base64);
    }


    /**
     * data is one string passed through whole; its format is left to HtmlInterface.
     */
    @android.webkit.JavascriptInterface
    public void uploadedOfflineData(String data) {
        htmlInterface.uploadedOfflineData(data);
    }

    /**
     * Both the file name and the log text come from the page and are forwarded unchanged.
     */
    @android.webkit.JavascriptInterface
    public void saveH5DebugLog(String fileName, String log) {
        htmlInterface.saveH5DebugLog(fileName, log);
    }

    /**
     * saveH5DataToLocal, getH5DataForLocal and deleteH5DataForLocal share the same string key.
     * Save and get also take a callback name, get additionally carries a uuid, and delete takes
     * only the key.
     */
    @android.webkit.JavascriptInterface
    public void saveH5DataToLocal(String key, String json, String callback) {
        htmlInterface.saveH5DataToLocal(key, json, callback);
    }

    @android.webkit.JavascriptInterface
    public void deleteH5DataForLocal(String key) {
        htmlInterface.deleteH5DataForLocal(key);
    }

    @android.webkit.JavascriptInterface
    public void getH5DataForLocal(String key, String uuid, String callback) {
        htmlInterface.getH5DataForLocal(key, uuid, callback);
    }

    /**
     * Only the callback name crosses the bridge; the language value is produced by HtmlInterface.
     */
    @android.webkit.JavascriptInterface
    public void getNativeCurrentLanguage(String callback) {
        htmlInterface.getNativeCurrentLanguage(callback);
    }

    /**
     * Takes no callback, unlike most query methods here; any reply is up to HtmlInterface.
     */
    @android.webkit.JavascriptInterface
    public void getWorkStatus() {
        htmlInterface.getWorkStatus();
    }

    /**
     * Forwards the reload request; this class holds no WebView of its own.
     */
    @android.webkit.JavascriptInterface
    public void reloadWebview() {
        htmlInterface.reloadWebview();
    }

    @android.webkit.JavascriptInterface
    public void openPresionInfoActivity() {
        htmlInterface.openPresionInfoActivity();
    }

    /**
     * Writes a debug log line before forwarding the callback name; the log is the only work this
     * class adds.
     */
    @android.webkit.JavascriptInterface
    public void getLongAndLat(String callback) {
        XLog.d("bingbing", "getLongAndLat:1 ");
        htmlInterface.getLongAndLat(callback);

    }

    /**
     * Same pattern as getLongAndLat: a debug log line, then the callback name is forwarded.
     */
    @android.webkit.JavascriptInterface
    public void gpsAnomalyAlert(String callback) {
        XLog.d("bingbing", "gpsAnomalyAlert: 1");
        htmlInterface.gpsAnomalyAlert(callback);
    }


    /**
     * The mode string is passed through unchanged; its allowed values are defined by
     * HtmlInterface.
     */
    @android.webkit.JavascriptInterface
    public void setNetworkMode(String mode) {
        htmlInterface.setNetworkMode(mode);
    }


    /**
     * result is forwarded as a plain string without being parsed.
     */
    @android.webkit.JavascriptInterface
    public void initCallback(String result) {
        htmlInterface.initCallback(result);
    }

    /**
     * NFCJS调用
     */
    @android.webkit.JavascriptInterface
    public void openNfc(String callback) {
        htmlInterface.openNfc(callback);
    }

    /**
     * Six stream description strings are forwarded in the same order they arrive.
     */
    @android.webkit.JavascriptInterface
    public void openRtmpVideoActivity(String rtmpId, String rtmpName, String rtmpType, String rtmpAddress, String rtmpStatus, String rtmpUrl) {
        htmlInterface.openRtmpVideoActivity(rtmpId, rtmpName, rtmpType, rtmpAddress, rtmpStatus, rtmpUrl);
    }

    @android.webkit.JavascriptInterface
    public void openSmallVideo(String url) {
        htmlInterface.openSmallVideo(url);
    }

    /**
     * value stays a string; any conversion happens in HtmlInterface.
     */
    @android.webkit.JavascriptInterface
    public void setAvatarAuth(String value) {
        htmlInterface.setAvatarAuth(value);
    }

    /**
     * Only the callback name is sent; the WiFi state comes from HtmlInterface.
     */
    @android.webkit.JavascriptInterface
    public void getWifiStatus(String callback) {
        htmlInterface.getWifiStatus(callback);
    }

    @android.webkit.JavascriptInterface
    public void isHaveOfflineApi(String callback) {
        htmlInterface.isHaveOfflineApi(callback);
    }

    /**
     * Takes parentId where getOfflineDevices takes locationId. Both keep projectId first and the
     * callback name last.
     */
    @android.webkit.JavascriptInterface
    public void getOfflineLocations(String projectId, String parentId, String description, String callback) {
        htmlInterface.getOfflineLocations(projectId, parentId, description, callback);
    }


    @android.webkit.JavascriptInterface
    public void getOfflineDevices(String projectId, String locationId, String description, String callback) {
        htmlInterface.getOfflineDevices(projectId, locationId, description, callback);
    }



    /**
     * Work behind the bridge, supplied by whoever constructs JsInterface. It mirrors the bridge
     * methods one for one, including all five takePhoto overloads. A method added to the bridge
     * therefore needs a matching method here.
     */
    public interface HtmlInterface {
        void takePhoto(String type, String imagename, String ownerObject, String ownerType, String ownerId, String takePicCallback);

        void takePhoto(String type, String imagename, String ownerObject, String ownerType, String ownerId, String takePicCallback, String isUploadImage);

        void takePhoto(String type, String imagename, String ownerObject, String ownerType, String ownerId, String takePicCallback, String isUploadImage, String takePhotoOkCallback);

        void takePhoto(String type, String imagename, String ownerObject, String ownerType, String ownerId,
                       String takePicCallback, String isUploadImage, String takePhotoOkCallback,
                       String isHaveAlbum);

        void takePhoto(String type, String imagename, String ownerObject, String ownerType, String ownerId,
                       String takePicCallback, String isUploadImage, String takePhotoOkCallback,
                       String isHaveAlbum, String recordVideoCallback,
                       String isCanRecordVideo, String isHaveRecordVideoAlbum);


        void openScan(String callback);

        void gotoIndex();

        void gotoLogin();

        void getAccessToken(String callback);

        void callPhone(String phoneNumber);

        void back();

        void downloadFile(String fileName, String url, String fileSize);

        void delPhoto(String timeStamp);

        void getBasePicture(String ownerObject, String ownerId, String ownerType, String base64);

        void uploadedOfflineData(String data);

        void saveH5DebugLog(String fileName, String log);

        void saveH5DataToLocal(String key, String json, String callback);

        void deleteH5DataForLocal(String key);

        void getH5DataForLocal(String key, String uuid, String callback);

        void getNativeCurrentLanguage(String callback);

        void getWorkStatus();

        void reloadWebview();

        void openPresionInfoActivity();

        void getLongAndLat(String callback);

        void gpsAnomalyAlert(String callback);

        void setNetworkMode(String mode);

        void initCallback(String result);

        void openNfc(String callback);

        void openRtmpVideoActivity(String rtmpId, String rtmpName, String rtmpType, String rtmpAddress, String rtmpStatus, String rtmpUrl);

        void openSmallVideo(String url);

        void setAvatarAuth(String value);

        void getWifiStatus(String callback);

        void isHaveOfflineApi(String callback);

        void getOfflineLocations(String projectId, String parentId, String description, String callback);

        void getOfflineDevices(String projectId, String locationId, String description, String callback);

    }
}
