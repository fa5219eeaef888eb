/*
 * Log upload callback that returns the file and its list position.
 */
package sdk.webview.fmc.com.fmcsdk.interfaces;

import java.io.File;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

public interface UploadLogView extends BaseView {
    void uploadLogSuccess(File file, int position);
}
