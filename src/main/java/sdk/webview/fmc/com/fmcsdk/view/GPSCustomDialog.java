/*
 * Shows a confirm and cancel dialog with a message. When built with a title, it also shows the
 * title and may color part of the message. onCreate binds the layout, chooses how to render the
 * message based on which constructor ran, and sizes the window to 90% of the screen width. Both
 * buttons go through one listener that checks the view id and calls the caller's callbacks.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

public class GPSCustomDialog extends Dialog {
    private Context mContext;
    private ClickListenerInterface clickListenerInterface;
    private String msg;
    private TextView confirm;
    private String title;
    /**
     * Only the three-argument constructor sets this, and it selects the titled path where the
     * message can get a colored span.
     */
    private boolean hasTitle = false;

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    /**
     * Without a title, the message is shown as plain text.
     */
    public GPSCustomDialog(Context context, String msg) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.msg = msg;
    }

    public GPSCustomDialog(Context context, String title, String msg) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.msg = msg;
        this.title = title;
        hasTitle = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_custom_dialog);
        TextView tv_title = findViewById(R.id.tv_title);
        confirm = findViewById(R.id.confirm);
        TextView cancel = findViewById(R.id.cancel);
        TextView tv_message = findViewById(R.id.tv_message);
        if (hasTitle) {
            tv_title.setText(title);
            SpannableString spannableString = new SpannableString(msg);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The span is skipped when the stored "lang" preference is 1. A missing preference
            // reads as 0, so in that case the span is applied.
            if (sp.getInt("lang", 0) != 1) {
                // This colors the characters at indices 5 to 9, since the end index is exclusive.
                // The message therefore needs at least 10 characters, or setSpan throws.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e34a4c")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_message.setText(spannableString);
        } else {
            tv_message.setText(msg);
        }
        confirm.setOnClickListener(new clickListener());
        cancel.setOnClickListener(new clickListener());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // For example, a screen 720 px wide gives a dialog 648 px wide.
        lp.width = (int) (dm.widthPixels * 0.9);
        dialogWindow.setAttributes(lp);
    }

    /**
     * The confirm field is assigned in onCreate, so call this only after the dialog has been
     * created, for example after show().
     */
    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both callbacks go to the listener set through setClicklistener, which must be set
            // before any tap.
            if (id == R.id.confirm) {
                clickListenerInterface.doConfirm();
            } else if (id == R.id.cancel) {
                clickListenerInterface.doCancel();
            }
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
