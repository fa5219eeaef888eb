package sdk.webview.fmc.com.fmcsdk.record.listener;

import android.graphics.Bitmap;

/**
 * JCameraView's results: a finished video with its first frame (null if unreadable). JCameraView
 * records only, so captureSuccess (a photo) is not called.
 */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
