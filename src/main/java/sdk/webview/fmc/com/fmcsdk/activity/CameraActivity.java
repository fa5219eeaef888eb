/*
 * Takes one still photo with the older android.hardware.Camera API. The camera opens in onResume
 * once the CAMERA permission is held, and is released in onPause. The preview needs both an open
 * camera and a created surface, so whichever comes second starts it. The shutter button calls
 * takePicture, and the JPEG returns through onPictureTaken. That method writes the JPEG to the
 * path from the intent and closes the screen; if the write fails, it deletes the file and restarts
 * the preview for another try. Subclasses hook in through onCameraOpened and may replace init with
 * their own layout.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.io.FileOutputStream;
import java.io.IOException;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.FileUtil;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;

/**
 * Takes one photo into the file named by the "imagename" extra, in the folder its caller reads:
 * avatar names ("tempsrcavatar.jpg") under ImageUtils.getImagePath, any other name under
 * ImageUtils.getH5ImagePath. Returns RESULT_OK once the file is written; cancel leaves
 * RESULT_CANCELED. CaptureActivity shares its camera handling.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PictureCallback {
    private static final int REQUEST_CAMERA = 1;
    /**
     * Protected so a subclass init can point it at its own preview view; startPreview draws into
     * whatever this holds at that moment.
     */
    protected SurfaceHolder holder;
    /**
     * Non-null only between a successful startCamera and onPause; subclasses may read it inside
     * onCameraOpened.
     */
    protected Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview is started only while it
     * holds, since setPreviewDisplay needs a live surface.
     */
    private boolean surfaceReady;
    /**
     * Set on the first request so that later resumes do not ask again; a denial is handled once,
     * in onRequestPermissionsResult.
     */
    private boolean permissionAsked;
    /**
     * Blocks a second takePicture while one capture is in flight; cleared when a save fails or the
     * camera is released.
     */
    private boolean taking;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        holder = ((SurfaceView) findViewById(R.id.surface_view)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.btn_shutter).setOnClickListener(v -> takePicture());
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
    }

    /**
     * Display and picture rotation of the back camera for the current screen rotation.
     */
    private static int cameraRotation(Activity activity) {
        int orientation = 90; // the usual mount, for systems that list no camera info
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first back-facing camera wins; if there is none, the default of 90 stays.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                orientation = info.orientation;
                break;
            }
        }
        // getRotation gives 0 to 3 for quarter turns. Example: a sensor at 90 with ROTATION_270
        // gives (90 - 270 + 360) % 360 = 180; the added 360 keeps the result from going negative.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        return (orientation - degrees + 360) % 360;
    }

    /**
     * The back camera, upright and with continuous focus when offered; null when it cannot be
     * opened.
     */
    private static Camera openBackCamera(Activity activity) {
        Camera camera = null;
        try {
            // With no argument this opens the first back camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                return null;
            }
            int rotation = cameraRotation(activity);
            camera.setDisplayOrientation(rotation);
            Camera.Parameters params = camera.getParameters();
            // Preview and picture get the same value, so the saved photo is turned the way the
            // preview was shown.
            params.setRotation(rotation);
            // Set only when listed, since setParameters throws on a value the device does not
            // support.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);
            return camera;
        } catch (RuntimeException e) {
            if (camera != null) {
                camera.release();
            }
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without permission, ask only once; the answer arrives in onRequestPermissionsResult,
        // which either opens the camera or closes the screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else if (!permissionAsked) {
            permissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is asked, so only the first result is read; an empty array, as from
        // a cancelled request, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ToastMessage(R.string.camera_error);
            finish();
        }
    }

    private void startCamera() {
        // onResume and the permission result can both reach this, so an already open camera is
        // kept as is.
        if (camera != null) {
            return;
        }
        camera = openBackCamera(this);
        if (camera == null) {
            ToastMessage(R.string.camera_error);
            finish();
            return;
        }
        onCameraOpened();
        // If the surface is not created yet, surfaceCreated starts the preview later.
        if (surfaceReady) {
            startPreview();
        }
    }

    /**
     * Called once the camera is open, before its preview starts.
     */
    protected void onCameraOpened() {
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            ToastMessage(R.string.camera_error);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause so other apps can use it, and onResume reopens it;
        // a capture in progress is abandoned, so taking is reset.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            taking = false;
        }
    }

    private void takePicture() {
        // A tap without a camera or during a capture does nothing.
        if (camera != null && !taking) {
            taking = true;
            // Only the JPEG callback is given. The preview stops after capture, which is why the
            // failure branch restarts it.
            camera.takePicture(null, null, this);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        String path = photoPath();
        if (save(data, path)) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Removes a partly written file so the caller never reads a truncated image.
            FileUtil.deleteOneFile(path);
            ToastMessage(R.string.camera_error);
            taking = false;
            // The field is checked, not the shadowing parameter, because onPause may have released
            // and cleared it meanwhile.
            if (this.camera != null && surfaceReady) {
                this.camera.startPreview();
            }
        }
    }

    private String photoPath() {
        // The extra must be present, since contains is called on it directly.
        String name = getIntent().getStringExtra("imagename");
        return name.contains("avatar") ? ImageUtils.getImagePath(name, this) : ImageUtils.getH5ImagePath(name, this);
    }

    private boolean save(byte[] jpeg, String path) {
        // Null or empty data counts as a failed save rather than an empty file.
        if (jpeg == null || jpeg.length == 0) {
            return false;
        }
        // FileOutputStream replaces any existing file at the path; try-with-resources closes it on
        // both outcomes.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(jpeg);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; the preview itself is stopped with the camera in onPause.
        surfaceReady = false;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
