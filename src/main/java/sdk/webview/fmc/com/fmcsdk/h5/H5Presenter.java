/*
 * Sends the H5 screen's network requests and turns their results into beans for the bound H5View.
 * Each request method builds its URL from getDefaultAddress() and sends the UserHelper token and
 * the "XMLHttpRequest" string. The observable goes through a lifecycle-bound ResponseTransformer,
 * and a ResponseSubscriber handles the reply. Upload methods return silently when the file is
 * missing. The getUploadImageSuccessList, getUploadVideoSuccessList and getBase64SuccessList
 * helpers only assemble result objects and send nothing.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.DailyLoginTime;
import sdk.webview.fmc.com.fmcsdk.bean.NewVervion;
import sdk.webview.fmc.com.fmcsdk.bean.PhotoBase64Bean;
import sdk.webview.fmc.com.fmcsdk.bean.PhotoUploadBean;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.UploadVideDataBean;
import sdk.webview.fmc.com.fmcsdk.bean.UploadVideoBean;
import sdk.webview.fmc.com.fmcsdk.util.DateUtil;
import sdk.webview.fmc.com.fmcsdk.util.UpdateApkManager;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class H5Presenter extends BasePresenter<H5View> {
    /**
     * Device id sent by dailyLoginTime. Each call resets it to the IMEI, or to "pad" when
     * Utility.getIMEI returns an empty value.
     */
    private String imei = "";

    /**
     * Uploads one image file as a multipart body. On success the view gets the whole response plus
     * the first record's thumbnail URL; on error it gets code 0. A path with no file returns
     * before any request, so the view gets no callback at all.
     */
    public void uploadImgForClient(final String path) {

        File imageTypeFile = new File(path);
        if (!imageTypeFile.exists()) {
            return;
        }
        MediaType imageTypeFileType = MediaType.parse("multipart/form-data");
        RequestBody imageTypeFileBody = RequestBody.create(imageTypeFileType, imageTypeFile);
        getApi(UserApi.class).uploadImgForClient(getDefaultAddress() + "/file/upload/uploadArray", "XMLHttpRequest", UserHelper.getToken(), imageTypeFileBody)
                .compose(new ResponseTransformer<UploadImage>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<UploadImage>(view) {
                    @Override
                    public void success(UploadImage returnData) {
                        XLog.d("bingbing", "success:returnData " + returnData.getRecord().toString());
                        XLog.d("bingbing", "success:returnData " + returnData.getRecord().get(0).getThumburl());
                        view.uploadImgForClientSuccess(returnData, returnData.getRecord().get(0).getThumburl());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.uploadImgForClientOnError(0);
                    }

                    // A retry repeats the whole method with the same path, including the existence
                    // check and building a fresh request body.
                    @Override
                    public void onRequestAgain() {
                        uploadImgForClient(path);
                    }
                });

    }

    /**
     * Copies the first record of an upload response into a PhotoUploadBean with type 2, code 1 and
     * the photo-taken message. Later records are dropped, so the record list holds exactly one
     * RecordBean.
     */
    public PhotoUploadBean getUploadImageSuccessList(UploadImage uploadImage) {
        PhotoUploadBean photoUploadBean = new PhotoUploadBean();
        photoUploadBean.setType(Integer.parseInt("2"));
        photoUploadBean.setCode(1);
        photoUploadBean.setMsg("拍照成功");
        List<PhotoUploadBean.RecordBean> recordBeanList = new ArrayList<>();
        PhotoUploadBean.RecordBean recordBean = new PhotoUploadBean.RecordBean();
        recordBean.setType(uploadImage.getRecord().get(0).getType());
        XLog.d("bingbingH5p", "getUploadImageSuccessList:id " + uploadImage.getRecord().get(0).getId());
        recordBean.setId(uploadImage.getRecord().get(0).getId());
        recordBean.setSuffix(uploadImage.getRecord().get(0).getSuffix());
        recordBean.setThumburl(uploadImage.getRecord().get(0).getThumburl());
        recordBean.setUrl(uploadImage.getRecord().get(0).getUrl());
        recordBeanList.add(recordBean);
        photoUploadBean.setRecord(recordBeanList);
        return photoUploadBean;
    }

    /**
     * Packs a video result tagged type "3" from the server url, message, local path and id exactly
     * as given; no field is checked.
     */
    public UploadVideDataBean getUploadVideoSuccessList(String msg, String url, String localUrl, String id) {
        UploadVideDataBean uploadVideDataBean = new UploadVideDataBean();
        uploadVideDataBean.setUrl(url);
        uploadVideDataBean.setMsg(msg);
        uploadVideDataBean.setType("3");
        uploadVideDataBean.setLocalUrl(localUrl);
        uploadVideDataBean.setId(id);
        return uploadVideDataBean;
    }

    /**
     * Reads the result, fileSize, timeStamp and code extras into a PhotoBase64Bean of type "1"
     * holding a single DataBean. A type of "1" selects the photo-taken message and any other value
     * the offline-upload message. Under Bundle defaults, missing long or int extras read as 0 and
     * a missing result as null.
     */
    public PhotoBase64Bean getBase64SuccessList(Bundle extras, String type) {
        String cutBitmapString = extras.getString("result");
        long fileSize = extras.getLong("fileSize");
        long timeStamp = extras.getLong("timeStamp");
        int code = extras.getInt("code");
        PhotoBase64Bean photoBase64Bean = new PhotoBase64Bean();
        photoBase64Bean.setCode(String.valueOf(code));
        if (type.equals("1")) {
            photoBase64Bean.setMsg("拍照成功");
        } else {
            photoBase64Bean.setMsg("图片离线上传中");
        }
        photoBase64Bean.setType("1");
        List<PhotoBase64Bean.DataBean> photoBase64Been = new ArrayList<>();
        PhotoBase64Bean.DataBean dataBean = new PhotoBase64Bean.DataBean();
        dataBean.setContent(cutBitmapString);
        dataBean.setSize(String.valueOf(fileSize));
        // The item id is the capture timestamp as text, e.g. 42L becomes "42".
        dataBean.setId(String.valueOf(timeStamp));
        photoBase64Been.add(dataBean);
        photoBase64Bean.setData(photoBase64Been);
        return photoBase64Bean;
    }

    /**
     * Requests the newest Android version and passes the reply, with the same activity, to
     * compareServison. A retry repeats the request.
     */
    public void checkAppVersion(final Activity activity) {

        getApi(UserApi.class).checkNewVersion(getDefaultAddress() + "/uc/mobile/getNewVersion", "XMLHttpRequest", UserHelper.getToken(), "android")
                .compose(new ResponseTransformer<NewVervion>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<NewVervion>(view) {
                    @Override
                    public void success(NewVervion newVervion) {
                        compareServison(newVervion, activity);

                    }

                    @Override
                    public void onRequestAgain() {
                        checkAppVersion(activity);
                    }
                });

    }

    /**
     * Starts an APK download only when the time stored under FMC_VERSION_TIME is earlier than the
     * server's versionId, comparing both as DateUtil.dateToStamp values. With no stored time the
     * method returns and no download starts.
     */
    private void compareServison(NewVervion newVervion, Activity activity) {

        XLog.i(newVervion.getRecord().getApkurl());

        String agoTime = PreferenceManager.getDefaultSharedPreferences(view.getViewContext())
                .getString("FMC_VERSION_TIME", "");
        if (TextUtils.isEmpty(agoTime)) {
            return;
        }
        if (DateUtil.dateToStamp(agoTime) < DateUtil.dateToStamp(newVervion.getRecord().getVersionId())) {
            String apkurl = newVervion.getRecord().getApkurl();
            // A relative apkurl gets the server address in front, e.g. "/apk/a.apk" becomes
            // getDefaultAddress() + "/apk/a.apk". Anything starting with "http" is used unchanged.
            if (!apkurl.startsWith("http")) {
                apkurl = getDefaultAddress() + apkurl;
            }
            UpdateApkManager apkManager = new UpdateApkManager();
            apkManager.downloadApk(activity, apkurl, newVervion.getRecord().getVersionId());
        }

    }

    /**
     * Uploads a local video only if the file exists and its duration can be read and is under
     * 11000 ms; the two duration failures each show a toast. On success the view gets the server
     * url, the local path and the server id. On error it gets only the local path.
     */
    public void uploadVideo(final String path) {

        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // The retriever is released in finally even when reading metadata throws. A
        // RuntimeException only leaves duration null, and the check below turns that into the
        // upload-failure toast.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String duration = null;
        try {
            mmr.setDataSource(path);
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            XLog.i(e.getMessage());
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                XLog.i(e.getMessage());
            }
        }
        if (duration == null) {//读不出时长
            Toast.makeText(view.getViewContext(), view.getViewContext().getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
            return;
        }
        // The duration is in milliseconds: 10999 is uploaded, while 11000 or more shows the
        // too-long toast.
        int durationMs = Integer.parseInt(duration);
        if (durationMs >= 11000) {//时长不小于11秒
            Toast.makeText(view.getViewContext(), view.getViewContext().getResources().getString(R.string.video_long_time), Toast.LENGTH_SHORT).show();
            return;
        }
        MediaType imageTypeFileType = MediaType.parse("multipart/form-data");
        RequestBody imageTypeFileBody = RequestBody.create(imageTypeFileType, file);
        getApi(UserApi.class).uploadVideo(getDefaultAddress() + "/file/upload/uploadVideoFile", "XMLHttpRequest", UserHelper.getToken(), imageTypeFileBody)
                .compose(new ResponseTransformer<UploadVideoBean>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<UploadVideoBean>(view) {
                    @Override
                    public void success(UploadVideoBean uploadVideoBean) {
                        view.uploadVideoSuccess(uploadVideoBean.getRecord().getUrl(), path, uploadVideoBean.getRecord().getId());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.uploadVideoError(path);
                    }

                    @Override
                    public void onRequestAgain() {
                        uploadVideo(path);
                    }
                });

    }

    /**
     * Records a login for the current user with the device id, brand and OS release. On success
     * the current date from DateUtil is saved under login_time in the shared preferences. Errors
     * go only to the base onError, and a retry request does nothing.
     */
    public void dailyLoginTime() {

        if (TextUtils.isEmpty(Utility.getIMEI(view.getViewContext()))) {
            imei = "pad";
        } else {
            imei = Utility.getIMEI(view.getViewContext());
        }
        // This object is only written to the log. The request below sends the same values as
        // separate arguments, but passes "true" in the position where the object holds an empty
        // string.
        DailyLoginTime dailyLoginTime = new DailyLoginTime(UserHelper.getUserId(), "1",
                UserHelper.getToken(), "1", imei, Build.BRAND, "android",
                Build.VERSION.RELEASE, "1.0", "", "");

        XLog.i(dailyLoginTime.toString());
        getApi(UserApi.class).dailyLoginTime(getDefaultAddress() + "/uc/user/addLoginHistory", UserHelper.getToken(), "XMLHttpRequest",
                UserHelper.getUserId(), "1", UserHelper.getToken(), "1", imei, Build.BRAND, "android",
                Build.VERSION.RELEASE, "1.0", "true", "")
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>() {
                    @Override
                    public void success(BaseData baseData) {
                        XLog.i("当前时间：" + DateUtil.getCurrentDate());
                        getSharedPrefs().edit().putString("login_time", DateUtil.getCurrentDate()).apply();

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
     * Shows loading, then sends the old and new password. On success it tells the view and shows
     * the change-success message. againPassword is not sent; it is only passed along when the
     * request is repeated.
     */
    public void modifyPassword(final String oldPassword, String newPassword, String againPassword) {
        view.showLoading();
        getApi(UserApi.class).modifyPassword(getDefaultAddress() + "/uc/mobile/modifyPassword", "XMLHttpRequest", UserHelper.getToken(), oldPassword, newPassword)
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData loginResult) {
                        view.modifyPasswordSuccess();
                        view.ToastMessage(R.string.change_success);
                    }

                    @Override
                    public void onRequestAgain() {
                        modifyPassword(oldPassword, newPassword, againPassword);
                    }
                });

    }
}
