package sdk.webview.fmc.com.fmcsdk.record.listener;

/**
 * A tap on one of JCameraView's side buttons.
 */
public interface ClickListener {
    void onClick();
}
