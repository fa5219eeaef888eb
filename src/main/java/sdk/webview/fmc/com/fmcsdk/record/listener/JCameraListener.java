package sdk.webview.fmc.com.fmcsdk.record.listener;

import android.graphics.Bitmap;

/**
 * JCameraView's results: a photo, or a finished video with its first frame (null if unreadable).
 */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
