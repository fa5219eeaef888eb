/*
 * Login screen callbacks for login success, agreement content or mismatch, and connection errors.
 */
package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;

public interface LoginView extends BaseView {
    void loginSuccess();
    void agreementContent(AgreementBean agreement );
    void AgreementDiffer();
    void connentError();
}
