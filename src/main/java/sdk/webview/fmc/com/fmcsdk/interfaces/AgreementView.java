/*
 * View callback that receives agreement text as a plain string.
 */
package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

public interface AgreementView extends BaseView {
    void agreementContent(String content);
}
