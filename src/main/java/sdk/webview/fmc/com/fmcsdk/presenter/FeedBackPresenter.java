/*
 * Sends the user's feedback text to the feedback endpoint along with the token held by UserHelper.
 * Empty input is refused with a toast before any request is made. On success the view gets a
 * confirmation toast and submitSuccess, and a retry request runs submit again with the same text.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.zaldalio.uniplugin.ifmmodule.R;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.CommonApi;
import sdk.webview.fmc.com.fmcsdk.interfaces.FeedBackView;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class FeedBackPresenter extends BasePresenter<FeedBackView> {
    public void submit(final String text) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither value reaches the network
        // and the loading indicator never appears.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(view.getViewContext(), view.getViewContext().getString(R.string.input_feed_back), Toast.LENGTH_SHORT).show();
            return;
        }
        view.showLoading();
        getApi(CommonApi.class).submitFeedBack(getDefaultAddress()+"/uc/mobile/feedback",UserHelper.getToken(),text)
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData data) {
                        Toast.makeText(view.getViewContext(), view.getViewContext().getString(R.string.submit_ok), Toast.LENGTH_SHORT).show();
                        view.submitSuccess();
                    }

                    @Override
                    public void onRequestAgain() {
                        // The retry re-enters submit from the top, so the empty check and
                        // showLoading run again before the second request.
                        submit(text);
                    }
                });
    }
}
