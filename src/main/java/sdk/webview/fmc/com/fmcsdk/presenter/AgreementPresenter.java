/*
 * Loads the privacy-agreement text for a screen. It shows loading, requests the privacy-content
 * settings through the lifecycle-bound transformer, and hands the value of the first returned
 * record to the view.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.CommonApi;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.interfaces.AgreementView;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class AgreementPresenter extends BasePresenter<AgreementView> {
    public void getAgreement() {
        view.showLoading();
        getApi(CommonApi.class).getAgreement(getDefaultAddress()+"/sys/settings/privacyContent")
                .compose(new ResponseTransformer<AgreementBean>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<AgreementBean>(view) {
                    @Override
                    public void success(AgreementBean data) {
                        // Only the first record is used here. LoginPresenter.getAgreement instead
                        // reads several records by their codes.
                        view.agreementContent(data.getRecords().get(0).getValue());

                    }

                    // This retry hook is empty, so a retry request does not fetch the agreement
                    // again.
                    @Override
                    public void onRequestAgain() {

                    }
                });
    }
}
