/*
 * Opens a camera view that records a video into a folder on external storage named after the app,
 * and hands the file path back to the caller. init configures JCameraView's save path, features,
 * quality and listeners; a finished recording puts the path in the RECORD_VIDEO_OK extra and
 * closes the screen, while the left button closes it with no extra.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.io.File;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.record.JCameraView;
import sdk.webview.fmc.com.fmcsdk.record.listener.ClickListener;
import sdk.webview.fmc.com.fmcsdk.record.listener.ErrorListener;
import sdk.webview.fmc.com.fmcsdk.record.listener.JCameraListener;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class RecordVideoActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.record_video;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        JCameraView jCameraView = findViewById(R.id.jcameraview);
        File externalStorageDir = Environment.getExternalStorageDirectory();
        // Path is the external storage root, then "/fmc/", then the APP_NAME preference, then
        // "/H5video"; with no APP_NAME stored it becomes "<root>/fmc/fmsdk/H5video".
        String path = externalStorageDir.getAbsolutePath() + "/fmc/" + PreferenceManager.getDefaultSharedPreferences(context).getString("APP_NAME", "fmsdk") + "/H5video";
        //设置视频保存路径
        jCameraView.setSaveVideoPath(path);
        jCameraView.setFeatures(258);
        //设置视频质量及文件大小
        jCameraView.setMediaQuality(1600 * 1000);
        // Camera and audio-permission errors are only logged; the screen stays open.
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //打开Camera失败回调
                XLog.i("open camera error");
            }

            @Override
            public void AudioPermissionError() {
                XLog.i("AudioPermissionError");
            }
        });
        //JCameraView监听
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                XLog.i("bitmap = " + bitmap.getWidth());
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                //获取视频路径
                XLog.i("url = " + url);
                Intent intent = new Intent();
                intent.putExtra("RECORD_VIDEO_OK", url);
                // The path is sent with RESULT_CANCELED, so a caller has to look for the
                // RECORD_VIDEO_OK extra rather than check for RESULT_OK.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        //左边按钮点击事件
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                RecordVideoActivity.this.finish();
            }
        });
        //右边按钮点击事件
        jCameraView.setRightClickListener(new ClickListener() {
            // The right button has no action.
            @Override
            public void onClick() {

            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
