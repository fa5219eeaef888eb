/*
 * Shows a full-width chooser pinned to the bottom of the screen for taking or picking photos and
 * videos, and passes each choice to a ClickListenerInterface set through setClicklistener. The
 * code wires the take-photo row but never changes its visibility. The other three rows are
 * switched to VISIBLE only when their flag from the four-argument constructor equals "1". Cancel
 * dismisses the dialog, while the four media choices leave it open for the listener to close.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

/**
 * Describe： 拍摄方式确认窗口
 */
public class ShowMediaDialog extends Dialog implements View.OnClickListener {

    private String takePhotoAlubm;
    private String recordVideo;
    private String recordVideoAlubm;

    /**
     * Only this constructor sets the three flags. A flag equal to "1" shows the matching optional
     * row; null, as the other constructors leave them, hides it.
     */
    public ShowMediaDialog(Context context, String takePhotoAlubm, String recordVideo, String recordVideoAlubm) {
        super(context, R.style.Dialog);
        this.takePhotoAlubm = takePhotoAlubm;
        this.recordVideo = recordVideo;
        this.recordVideoAlubm = recordVideoAlubm;
    }

    /**
     * Leaves all three flags null, so no optional row is made visible and only the layout's own
     * visibility applies.
     */
    public ShowMediaDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ShowMediaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.show_media_dialog);
        // Applying the layout params after setContentView makes the dialog fill the width, wrap
        // its content height and stick to the bottom edge.
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);

        TextView tv_take_photo = findViewById(R.id.tv_take_photo);
        TextView tv_select_photo = findViewById(R.id.tv_select_photo);
        TextView tv_record_video = findViewById(R.id.tv_record_video);
        TextView tv_select_video = findViewById(R.id.tv_select_video);
        LinearLayout ll_cancel = findViewById(R.id.ll_cancel);

        tv_take_photo.setOnClickListener(this);
        tv_select_photo.setOnClickListener(this);
        tv_record_video.setOnClickListener(this);
        tv_select_video.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);

        // Visibility is only ever raised to VISIBLE here and never lowered, so any other flag
        // value, such as "0" or "true", leaves the row as the layout declares it.
        if ("1".equals(takePhotoAlubm)){
            tv_select_photo.setVisibility(View.VISIBLE);
        }

        if ("1".equals(recordVideo)){
            tv_record_video.setVisibility(View.VISIBLE);
        }

        if ("1".equals(recordVideoAlubm)){
            tv_select_video.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each media row maps to one listener callback by view id: the select-photo row calls
     * selectAlubm and the select-video row calls selectVideo.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_take_photo) {
            clickListenerInterface.takePhoto();
        } else if (view.getId() == R.id.tv_select_photo) {
            clickListenerInterface.selectAlubm();
        } else if (view.getId() == R.id.tv_record_video) {
            clickListenerInterface.recordVideo();
        } else if (view.getId() == R.id.tv_select_video) {
            clickListenerInterface.selectVideo();
        } else if (view.getId() == R.id.ll_cancel) {
            dismiss();
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        public void takePhoto();

        public void selectAlubm();

        public void recordVideo();

        public void selectVideo();

    }
}
