package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.zaldalio.uniplugin.ifmmodule.R;

import sdk.webview.fmc.com.fmcsdk.util.TitleBar;

/**
 * Code scanner: decodes camera preview frames (NV21) with ZXing and returns RESULT_OK with the
 * text as "scan_result" and "isscan" false (the raw text, not yet a device code).
 */
public class CaptureActivity extends CameraActivity implements Camera.PreviewCallback {
    private final MultiFormatReader reader = new MultiFormatReader();
    private int previewWidth;
    private int previewHeight;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TitleBar) findViewById(R.id.titlebar)).setTitle(getString(R.string.scan_code));
        holder = ((SurfaceView) findViewById(R.id.surface_view)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onCameraOpened() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // One frame at a time: the next is asked for once this one failed to decode.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        String text = decode(data);
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("scan_result", text).putExtra("isscan", false));
            finish();
        } else if (this.camera != null) {
            this.camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * The text of the code in an NV21 frame of the preview size, or null when none is found.
     */
    private String decode(byte[] frame) {
        if (frame == null || frame.length < previewWidth * previewHeight) {
            return null;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, previewWidth, previewHeight,
                    0, 0, previewWidth, previewHeight, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
