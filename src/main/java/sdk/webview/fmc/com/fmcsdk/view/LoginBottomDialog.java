/*
 * Shows a full-width panel pinned to the bottom of the screen, with a message line and three rows.
 * The scan and input rows are passed to a ClickListenerInterface registered through
 * setClicklistener, and the cancel row closes the panel. The message comes only from the
 * two-argument constructor and is written into the layout once in onCreate. A later change to msg
 * would not reach the text on screen, and there is no setter for it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

/**
 * Describe： 扫码或手动输入的底部选择窗口
 */
public class LoginBottomDialog extends Dialog implements View.OnClickListener {

    private TextView tv_msg;
    private String msg;

    public LoginBottomDialog(Context context, String msg) {
        super(context, R.style.Dialog);
        this.msg = msg;
    }

    /**
     * Leaves msg null, so onCreate passes null to the message line; use the msg constructor when a
     * message should appear.
     */
    public LoginBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoginBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_bottom_dialog);
        // The window attributes are changed after setContentView so the dialog spans the full
        // width, wraps its height and sits at the bottom edge instead of the centred default.
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);

        RelativeLayout rl_scan = findViewById(R.id.rl_scan);
        RelativeLayout rl_input = findViewById(R.id.rl_input);
        LinearLayout ll_cancel = findViewById(R.id.ll_cancel);

        rl_scan.setOnClickListener(this);
        rl_input.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);

        tv_msg = findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
    }

    /**
     * Scan and input only notify the listener and leave the dialog open, so the listener decides
     * when to dismiss it. Only cancel closes it here, and the listener field is read at click
     * time.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_scan) {
            clickListenerInterface.scan();
        } else if (view.getId() == R.id.rl_input) {
            clickListenerInterface.input();
        } else if (view.getId() == R.id.ll_cancel) {
            dismiss();
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        public void scan();

        public void input();

    }
}
