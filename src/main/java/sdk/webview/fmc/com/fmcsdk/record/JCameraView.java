package sdk.webview.fmc.com.fmcsdk.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.bean.RecordError;
import sdk.webview.fmc.com.fmcsdk.record.listener.ClickListener;
import sdk.webview.fmc.com.fmcsdk.record.listener.ErrorListener;
import sdk.webview.fmc.com.fmcsdk.record.listener.JCameraListener;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;

/**
 * A camera preview with a round shutter button, a back button on the left and a button on the
 * right that only calls its listener. A tap on the shutter starts a video, a second tap or the
 * 10-second limit ends it, and the file in the save folder goes to recordSuccess. A camera or
 * recorder failure calls the ErrorListener and sends RecordError on the RxBus.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {

    private static final String TAG = "JCameraView";
    private static final int MAX_DURATION = 10 * 1000;

    private final View shutter;
    private final ImageView leftButton;
    private final ImageView rightButton;
    private SurfaceHolder holder;
    private Camera camera;
    private final int cameraId = 0;
    private MediaRecorder recorder;
    private File videoFile;
    private boolean recording;

    private String saveVideoPath;
    private int mediaQuality = 1600 * 1000;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setKeepScreenOn(true);
        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int shutterSize = dp(72);
        int sideSize = dp(48);
        int bottom = dp(32);
        shutter = new View(context);
        shutter.setOnClickListener(v -> onShutter());
        addView(shutter, buttonParams(shutterSize, Gravity.CENTER_HORIZONTAL, bottom, 0));

        int sideBottom = bottom + (shutterSize - sideSize) / 2;
        leftButton = new ImageView(context);
        leftButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        leftButton.setOnClickListener(v -> {
            if (leftClickListener != null) {
                leftClickListener.onClick();
            }
        });
        addView(leftButton, buttonParams(sideSize, Gravity.START, sideBottom, dp(40)));

        rightButton = new ImageView(context);
        rightButton.setImageResource(android.R.drawable.ic_menu_rotate);
        rightButton.setOnClickListener(v -> {
            if (rightClickListener != null) {
                rightClickListener.onClick();
            }
        });
        addView(rightButton, buttonParams(sideSize, Gravity.END, sideBottom, dp(40)));
        updateButtons();
    }

    /** The folder the videos are written to; it is created when needed. */
    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    /** Only recording is offered (0x102 record only); the value is not used. */
    public void setFeatures(int features) {
    }

    /** The video bit rate in bits per second. */
    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(ClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /** Leaving the screen discards a video in progress and frees the camera. */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecording(false, false);
        releaseCamera();
        this.holder = null;
    }

    private void onShutter() {
        if (camera == null) {
            return;
        }
        if (recording) {
            stopRecording(true, false);
        } else {
            startRecording();
        }
    }

    private void openCamera() {
        releaseCamera();
        if (holder == null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = previewSize(params.getSupportedPreviewSizes());
            params.setPreviewSize(size.width, size.height);
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            params.setRecordingHint(true);
            camera.setParameters(params);
            camera.setDisplayOrientation(rotation(false));
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            releaseCamera();
            fail(false, e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startRecording() {
        File dir = new File(saveVideoPath);
        dir.mkdirs();
        videoFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        boolean audioSet = false;
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            audioSet = true;
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            CamcorderProfile profile = CamcorderProfile.get(cameraId,
                    CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)
                            ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_HIGH);
            profile.videoBitRate = mediaQuality;
            recorder.setProfile(profile);
            recorder.setMaxDuration(MAX_DURATION);
            recorder.setOrientationHint(rotation(true));
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording(true, true);
                }
            });
            recorder.prepare();
            recorder.start();
            recording = true;
            updateButtons();
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            videoFile.delete();
            fail(!audioSet, e);
        }
    }

    /**
     * Ends the video. A stop that fails on a manual stop means the clip was too short to hold a
     * frame, and it is dropped quietly; at the time limit the recorder may already have stopped
     * itself, and the file is kept.
     */
    private void stopRecording(boolean keep, boolean atLimit) {
        if (!recording) {
            return;
        }
        recording = false;
        boolean complete = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            complete = atLimit;
        }
        releaseRecorder();
        updateButtons();
        if (!keep || !complete) {
            videoFile.delete();
        } else if (jCameraListener != null) {
            jCameraListener.recordSuccess(videoFile.getAbsolutePath(), firstFrame(videoFile.getAbsolutePath()));
        }
    }

    private void releaseRecorder() {
        if (recorder == null) {
            return;
        }
        recorder.reset();
        recorder.release();
        recorder = null;
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                Log.w(TAG, "camera.lock", e);
            }
        }
    }

    private void fail(boolean audio, Exception e) {
        Log.e(TAG, audio ? "audio source failed" : "camera or recorder failed", e);
        if (errorListener != null) {
            if (audio) {
                errorListener.AudioPermissionError();
            } else {
                errorListener.onError();
            }
        }
        RxBus.getDefault().send(new RecordError());
    }

    private void updateButtons() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(recording ? Color.RED : Color.WHITE);
        circle.setStroke(dp(6), Color.LTGRAY);
        shutter.setBackground(circle);
        leftButton.setVisibility(recording ? INVISIBLE : VISIBLE);
        rightButton.setVisibility(recording ? INVISIBLE : VISIBLE);
    }

    /**
     * The rotation of the preview on screen (forFile false), or of the sensor image for the
     * recorded file (forFile true), for the current display rotation.
     */
    private int rotation(boolean forFile) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getDisplay() == null ? 0 : getDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + degrees) % 360;
            return forFile ? result : (360 - result) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** The supported size (up to 1920 wide) whose shape best matches this view, the larger on a tie. */
    private Camera.Size previewSize(List<Camera.Size> sizes) {
        float target = (float) Math.max(getWidth(), getHeight()) / Math.max(1, Math.min(getWidth(), getHeight()));
        Camera.Size best = sizes.get(0);
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - target);
            if (size.width <= 1920 && (diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width))) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static Bitmap firstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.w(TAG, "retriever.release", e);
            }
        }
    }

    private LayoutParams buttonParams(int size, int gravity, int bottomMargin, int sideMargin) {
        LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | gravity);
        params.bottomMargin = bottomMargin;
        params.setMarginStart(sideMargin);
        params.setMarginEnd(sideMargin);
        return params;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
