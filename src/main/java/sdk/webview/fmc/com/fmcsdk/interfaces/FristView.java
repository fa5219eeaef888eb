/*
 * Marker view interface that adds no methods to BaseView.
 */
package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

public interface FristView extends BaseView {
}
