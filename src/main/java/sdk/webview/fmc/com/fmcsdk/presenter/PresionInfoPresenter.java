/*
 * Handles the network calls for the personal-info screen. Each public method sends one request
 * through UserApi to the default address with the saved token, composes it with a lifecycle-bound
 * ResponseTransformer, and reports the outcome to the PresionInfoView held in view. Images are
 * uploaded in two steps: a multipart upload to uploadArray, then a second call that attaches the
 * first returned file id to an owner. The view hears of success only after that second step. Each
 * retry hook calls the same method again with the same arguments.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.IconBean;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.interfaces.PresionInfoView;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class PresionInfoPresenter extends BasePresenter<PresionInfoView> {

    /**
     * Sends the field name and its new value exactly as given. On success the view gets a toast
     * and the same pair back, so it can update its display without reloading.
     */
    public void modifyUserInfo(final String userinfos, final String value) {
        view.showLoading();
        getApi(UserApi.class).modifyUserInfo(getDefaultAddress()+"/uc/mobile/modifyUserInfo","XMLHttpRequest", UserHelper.getToken(),userinfos,value)
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData data) {
                        view.ToastMessage(R.string.change_success);
                        view.modifyUserInfoSuccess(userinfos, value);
                    }

                    @Override
                    public void onRequestAgain() {
                        modifyUserInfo(userinfos, value);
                    }
                });
    }


    /**
     * Only the old and new passwords go to the server. confirmPassword is carried along only so
     * the retry hook can repeat the call with all three arguments.
     */
    public void modifyPassword(final String oldPassword, final String newPassword, final String confirmPassword) {
        view.showLoading();
        getApi(UserApi.class).modifyPassword(getDefaultAddress()+"/uc/mobile/modifyPassword","XMLHttpRequest", UserHelper.getToken(),oldPassword,newPassword)
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData data) {
                        // The dialog checks the old password against the saved one, so it must
                        // hold the new one for a later change.
                        User user = UserHelper.getSavedUser();
                        user.getRecord().setPassword(newPassword);
                        UserHelper.saveUser(user);
                        view.ToastMessage(R.string.change_success);
                    }

                    @Override
                    public void onRequestAgain() {
                        modifyPassword(oldPassword, newPassword, confirmPassword);
                    }
                });
    }

    /**
     * Uploads the fixed file tempsrcavatar.jpg from the image directory, so the caller must have
     * written the new avatar there before calling.
     */
    public void uploadImgForClient() {
        XLog.i("uploadImgForClient");
        File file = new File(ImageUtils.getImagePath("tempsrcavatar.jpg", view.getViewContext()));
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        getApi(UserApi.class).uploadImgForClient(getDefaultAddress()+"/file/upload/uploadArray","XMLHttpRequest", UserHelper.getToken(),requestFile)
                .compose(new ResponseTransformer<UploadImage>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<UploadImage>(view) {
                    @Override
                    public void success(UploadImage uploadImage) {
                        XLog.i("uploadImgForClientsuccess");
                        // Success here only means the file reached storage. The avatar is not yet
                        // bound to the user; uploadFilesServiceToIcon does that next.
                        uploadFilesServiceToIcon(uploadImage);
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failure in either step ends in uploadImgForClientOnError, so the view
                        // gets the same error callback whichever request broke.
                        view.uploadImgForClientOnError();
                    }
                    @Override
                    public void onRequestAgain() {
                        uploadImgForClient();
                    }
                });
    }

    /**
     * Binds the uploaded file to the current user id with the fixed values PA_STAFF and
     * ROLE_APP_ICON through replaceToStore. get(0) expects the first step to have returned at
     * least one record, and the token fills two parameters of uploadImgForServer.
     */
    private void uploadFilesServiceToIcon(final UploadImage baseData) {
        getApi(UserApi.class).uploadImgForServer(getDefaultAddress()+"/file/upload/replaceToStore","XMLHttpRequest", UserHelper.getToken(),
                UserHelper.getToken(),UserHelper.getUserId(),"PA_STAFF","ROLE_APP_ICON",
                baseData.getRecord().get(0).getId())
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData data) {
                        view.uploadImgForClientSuccess();
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.uploadImgForClientOnError();
                    }
                    @Override
                    public void onRequestAgain() {
                        // Retrying reuses the file id that is already uploaded, so the image is
                        // not sent again.
                        uploadFilesServiceToIcon(baseData);
                    }
                });
    }
    /**
     * Uploads the local copy of the record's imageUrl, resolved with getH5ImagePath, then commits
     * it under the record's own owner fields. pos is passed through untouched so the view can tell
     * which item finished.
     */
    public void uploadDBImg(final Record record,final int pos) {
        File file=new File(ImageUtils.getH5ImagePath(record.getString("imageUrl"),view.getViewContext()));
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        getApi(UserApi.class).uploadImgForClient(getDefaultAddress()+"/file/upload/uploadArray","XMLHttpRequest", UserHelper.getToken(),requestFile)
                .compose(new ResponseTransformer<UploadImage>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<UploadImage>() {
                    @Override
                    public void success(UploadImage uploadImage) {
                        uploadFilesService(record,uploadImage.getRecord().get(0).getId(),pos);
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.uploadDBImgOnError();
                    }

                    @Override
                    public void onNext(UploadImage uploadImage) {
                        super.onNext(uploadImage);
                        // A response that arrives with status "500" is reported as an upload error
                        // after the base class has handled it.
                        if(uploadImage.getStatus().equals("500")){
                            view.uploadDBImgOnError();
                        }
                    }

                    @Override
                    public void onRequestAgain() {
                        uploadDBImg(record,pos);
                    }
                });
    }

    /**
     * Commits the file id under the record's ownerId, ownerObject and ownerType. The view then
     * gets the record itself back, not a server result.
     */
    private void uploadFilesService(final Record uploadImage,String id,int pos) {
        XLog.d("bingbing : P","uploadFilesService");
        getApi(UserApi.class).uploadImgForServer(getDefaultAddress()+"/file/upload/commitToStore","XMLHttpRequest", UserHelper.getToken(),
                UserHelper.getToken(),uploadImage.getString("ownerId"),uploadImage.getString("ownerObject"),uploadImage.getString("ownerType"),
                id)
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData data) {
                        view.uploadDBImgsuccess(uploadImage,pos);
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.uploadDBImgOnError();
                    }
                    @Override
                    public void onRequestAgain() {
                        // The retry repeats only the commit with the same id, so the file is not
                        // uploaded a second time.
                        uploadFilesService(uploadImage,id,pos);
                    }
                });
    }


    public void logout() {
        view.showLoading();
        getApi(UserApi.class).logout(getDefaultAddress()+"/logout","XMLHttpRequest", UserHelper.getToken())
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData data) {
                        // Success only shows a toast; nothing in this method clears the saved user
                        // or token.
                        view.ToastMessage(view.getViewContext().getString(R.string.logout_ok));
                    }
                    @Override
                    public void onError(Throwable e) {
                        // Errors go no further than the base subscriber, so the view gets no
                        // logout-specific callback.
                        super.onError(e);
                    }
                    @Override
                    public void onRequestAgain() {
                        logout();
                    }
                });
    }

    public void getIconUrl() {
        // Appends the user id straight into the query string. On success the view receives the
        // record of the returned IconBean.
        getApi(UserApi.class).getIconUrl(getDefaultAddress()+"/uc/user/profilePhoto?id=" + UserHelper.getUserId(),"XMLHttpRequest", UserHelper.getToken())
                .compose(new ResponseTransformer<IconBean>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<IconBean>(view) {
                    @Override
                    public void success(IconBean baseData) {
                        view.getIconUrlSuccess(baseData.getRecord());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.getIconUrlError();
                    }

                    @Override
                    public void onRequestAgain() {
                        getIconUrl();
                    }
                });
    }
}
