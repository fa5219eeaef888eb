/*
 * Shows a one-button message dialog. The text passed at construction is applied in onCreate, and
 * the window is sized to 90% of the display width. Tapping confirm calls doConfirm on the listener
 * from setClicklistener, and the dialog does not dismiss itself.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

public class BluetoothDialog extends Dialog {

    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private boolean hasTitle = false;

    public interface ClickListenerInterface {
        void doConfirm();
    }

    private TextView confirm;
    private TextView tv_message;
    private View view;
    private String msg;
    private String title;

    /**
     * The message is only stored here. It reaches the TextView in onCreate, because the views do
     * not exist yet.
     */
    public BluetoothDialog(Context context, String msg) {
        super(context, R.style.Dialog);
        this.context = context;
        this.msg = msg;
    }

    public BluetoothDialog(Context context, String title, String msg) {
        super(context, R.style.Dialog);
        this.context = context;
        this.msg = msg;
        this.title = title;
        hasTitle = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_dialog);

        confirm = findViewById(R.id.confirm);
        tv_message = findViewById(R.id.tv_message);
        tv_message.setText(msg);

        confirm.setOnClickListener(new clickListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // For example, on a 1080-pixel-wide display the width becomes (int) 972.0 = 972 pixels,
        // while the height keeps the theme's value.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9); //设置宽度
        dialogWindow.setAttributes(lp);
    }

    /**
     * Both setters use views that are looked up in onCreate, so they work only after the dialog
     * has been created by showing it. Before that, confirm and tv_message are still null.
     */
    public void setConfirmText(String text){
        confirm.setText(text);
    }
    public void setMessageText(String text){
        tv_message.setText(text);
    }

    private class clickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Only the confirm view is wired to this listener, so the id check is the sole branch
            // that acts.
            if (v.getId() == R.id.confirm) {
                clickListenerInterface.doConfirm();
            }
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
