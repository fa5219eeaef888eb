/*
 * Sends one request to the getCrcSize endpoint with an XMLHttpRequest header, bound to the
 * presenter's lifecycle through the shared transformer. No response data is handled here.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.interfaces.FristView;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class FristPresenter extends BasePresenter<FristView> {

    public void getCrcResult() {
        getApi(UserApi.class)
                .getCrcSize(getDefaultAddress() + "/uc/mobile/getCrcSize", "XMLHttpRequest")
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    // Neither success nor the retry hook reads the result or does any work.
                    @Override
                    public void success(BaseData result) {
                    }

                    @Override
                    public void onRequestAgain() {
                    }
                });
    }

}
