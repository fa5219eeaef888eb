package sdk.webview.fmc.com.fmcsdk.record.listener;

/**
 * JCameraView's failures: the camera or recorder failed, or the microphone could not be used.
 */
public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
