/*
 * Shows a titleless dialog built from the get_gps_exc layout whose confirm button only dismisses
 * it. onCreate inflates the layout, wires the button and sizes the window to 60% of the screen
 * width, centred. onStart then swaps the window background for a transparent one, so only the
 * layout's own drawing shows. setConfirmText works only after onCreate has run, which happens on
 * the first show().
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zaldalio.uniplugin.ifmmodule.R;

public class GetGpsExcDialog extends Dialog {

    private Context context;
    private Button confirm;

    public GetGpsExcDialog(Context context) {
        super(context);
        this.context = context;
    }

    public GetGpsExcDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public GetGpsExcDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView; Android throws if it is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.get_gps_exc);
        confirm = getWindow().findViewById(R.id.exc_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("bingbing", "onClick: ");
                GetGpsExcDialog.this.dismiss();
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // The width is truncated to whole pixels, for example 1080 px screen width times 0.6 gives
        // 648 px.
        lp.width = (int) (d.widthPixels * 0.6); // 宽度为屏幕的0.6倍
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1f;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A transparent drawable replaces the default dialog frame, so the area around the layout
        // is see-through.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * confirm is assigned in onCreate, so calling this before the dialog is first shown throws a
     * NullPointerException.
     */
    public void setConfirmText(String s) {
        confirm.setText(s);
    }
}
