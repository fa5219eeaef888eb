/*
 * Adds nothing to BaseData: a response carrying only status and message.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

public class Auth extends BaseData {
}
