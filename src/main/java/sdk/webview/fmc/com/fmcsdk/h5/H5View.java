/*
 * Callbacks for access-token, image-upload, video-upload and password-change results. H5Presenter
 * calls the upload and password ones, and also uses getViewContext, showLoading and ToastMessage
 * from BaseView.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;

public interface H5View extends BaseView {
    void getAccessTokenSuccess(String AccessToken);

    void getAccessTokenOnError();

    void uploadImgForClientOnError(int type);

    void uploadImgForClientSuccess(UploadImage uploadImage, String thumburl);

    void uploadVideoSuccess(String url, String localPath, String id);

    void modifyPasswordSuccess();

    void uploadVideoError(String path);
}
