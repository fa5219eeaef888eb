/*
 * Uploads one named log file from the app's external log directory and tells the view which file
 * and id finished.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.interfaces.UploadLogView;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class UploadLogPresenter extends BasePresenter<UploadLogView> {
    public void uploadLog(final String fileName,final int id){
        // The directory is the external storage root plus /fmc/ and APP_NAME from the default
        // shared preferences, which falls back to "fmsdk". For fileName "a.log" with no stored
        // name, the file is <external storage>/fmc/fmsdk/log/a.log.
        String sddirr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fmc/"+
                PreferenceManager.getDefaultSharedPreferences(view.getViewContext()).getString("APP_NAME", "fmsdk");
        final File files=new File(sddirr+"/log/"+fileName);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data;charset=utf-8"), files);
        getApi(UserApi.class).uploadLog(getDefaultAddress()+"/uc/mobile//uploadLogs","XMLHttpRequest", UserHelper.getToken(),requestFile)
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData data) {
                        // id is never sent to the server; it only comes back with the file so the
                        // view can match the result to its request.
                        view.uploadLogSuccess(files,id);
                    }
                    @Override
                    public void onError(Throwable e) {
                        // Errors stop at the base subscriber with no upload-specific callback, and
                        // the empty retry hook below means there is no second attempt.
                        super.onError(e);
                    }
                    @Override
                    public void onRequestAgain() {
                    }
                });
    }

}
