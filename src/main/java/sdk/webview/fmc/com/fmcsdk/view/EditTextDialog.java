/*
 * Shows a titled dialog with one text field and confirm and cancel buttons, then passes either the
 * trimmed entry or the cancel to a listener the caller supplies. The title and hint are kept by
 * the constructor and applied in onCreate, where both buttons share one listener class that routes
 * each click by view id.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

public class EditTextDialog extends Dialog {
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private String title;
    private EditText et_text;
    private String content;

    public interface ClickListenerInterface {
        void doConfirm(String edittext);

        void doCancel();
    }

    /**
     * The content string becomes the field's hint in onCreate, not its starting text.
     */
    public EditTextDialog(Context context, String title, String content) {
        super(context, R.style.Dialog);
        this.context = context;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edittext_dialog);
        TextView tv_title = this.findViewById(R.id.tv_title);
        et_text = this.findViewById(R.id.et_text);
        TextView confirm = this.findViewById(R.id.confirm);
        TextView cancel = this.findViewById(R.id.cancel);
        tv_title.setText(title);
        et_text.setHint(content);
        confirm.setOnClickListener(new clickListener());
        cancel.setOnClickListener(new clickListener());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is 90% of the screen width, so a screen 1080 px wide gives a dialog 972 px
        // wide.
        lp.width = (int) (dm.widthPixels * 0.9);
        dialogWindow.setAttributes(lp);

    }


    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm) {
                // The entry is trimmed, so "  ab " arrives as "ab". setClicklistener must be
                // called before either button is tapped, because the listener field starts as
                // null.
                clickListenerInterface.doConfirm(et_text.getText().toString().trim());
            }else if (id == R.id.cancel) {
                clickListenerInterface.doCancel();
            }
        }

    }

    /**
     * This replaces any earlier listener, and the buttons read this field at the moment of each
     * click.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;

    }
}
