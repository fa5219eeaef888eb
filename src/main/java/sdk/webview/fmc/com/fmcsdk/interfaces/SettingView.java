/*
 * Settings screen callbacks for the permission check, language type data and the outcome of
 * setting a language.
 */
package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;
import sdk.webview.fmc.com.fmcsdk.bean.DDTypeBean;

public interface SettingView extends BaseView {
    void getPermissionsListSuccess(boolean isOK);
    void getLangSuccess(DDTypeBean bean);

    void setLangListError();

    void setLangListSuccess(int key,String value);
}
