/*
 * Shows a translucent loading dialog with an animated GIF and an optional line of message text.
 * The message and its visibility are held in two fields so they can be set before the layout
 * exists. initView applies them in onCreate, and the setters also push them to the text view once
 * it is present.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

public class FMCProgressDialog extends Dialog {
    private String msg = "";
    private int textViewVisible;
    private Context context;

    /**
     * With no message given, the text line starts hidden.
     */
    public FMCProgressDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
        this.context = context;
        textViewVisible = View.GONE;
    }

    public FMCProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        textViewVisible = View.GONE;
    }

    /**
     * Passing a message makes the text line visible from the start.
     */
    public FMCProgressDialog(Context context, String msg) {
        super(context, R.style.loadingDialogStyle);
        this.msg = msg;
        this.context = context;
        textViewVisible = View.VISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        initView();
    }

    private void initView() {
        TextView tv = findViewById(R.id.tv);
        GifView loadingView = findViewById(R.id.loading_gifview);
        loadingView.setGifResource(R.drawable.loading);

        tv.setText(msg);
        tv.setVisibility(textViewVisible);
        this.setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A window alpha of 0.9 leaves the dialog slightly see-through.
        lp.alpha = 0.9f;
        window.setAttributes(lp);
        this.setCancelable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog only while it is showing and the message is blank after
        // trimming, so with a message set, back does nothing. Returning true consumes every key,
        // so no key reaches the default Dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing() && TextUtils.isEmpty(msg.trim())) {
            this.dismiss();
        }
        return true;
    }


    /**
     * Null or "" hides the text view. When the view already exists, its text and visibility are
     * updated here; otherwise initView applies them.
     */
    public void setText(String msg) {
        if (msg == null || msg.equals("")) {
            this.msg = "";
            textViewVisible = View.GONE;
        } else {
            this.msg = msg;
            textViewVisible = View.VISIBLE;
        }
        TextView tv = findViewById(R.id.tv);
        if (tv != null) {
            tv.setText(this.msg);
            tv.setVisibility(textViewVisible);
        }
    }

    /**
     * Unlike the String overload, a resource id always shows the line, even when the string it
     * resolves to is empty.
     */
    public void setText(int strId) {
        this.msg = context.getString(strId);
        textViewVisible = View.VISIBLE;
        TextView tv = findViewById(R.id.tv);
        if (tv != null) {
            tv.setText(this.msg);
            tv.setVisibility(textViewVisible);
        }

    }

    public void setMessage(String msg) {
        this.setText(msg);
    }

    public void setMessage(int strId) {
        this.setText(strId);
    }

    /**
     * Any value other than VISIBLE, INVISIBLE or GONE is ignored. The value is only stored, so it
     * takes effect when initView runs and is not pushed to a view that already exists.
     */
    public void setTextVisibility(int visibility) {
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE || View.GONE == visibility) {
            textViewVisible = visibility;
        }
    }

}
