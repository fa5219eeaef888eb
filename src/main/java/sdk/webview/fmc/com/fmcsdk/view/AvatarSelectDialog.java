/*
 * Shows a bottom sheet with three choices: take a photo, pick from the album, or cancel. onCreate
 * inflates the layout, stretches the window to full width at the bottom of the screen, and sends
 * all three rows to one onClick handler. The photo and album rows pass the choice to the listener
 * given through setClicklistener and leave the dialog open. Only cancel dismisses the dialog
 * itself.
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

import com.zaldalio.uniplugin.ifmmodule.R;

public class AvatarSelectDialog extends Dialog implements View.OnClickListener{

    /**
     * Receives the photo and album choices and is null until setClicklistener is called. onClick
     * calls it directly, so it is expected to be set before those rows are tapped.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        void takePhoto();
        void selectAlubm();
    }

    public AvatarSelectDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public AvatarSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AvatarSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_select_dialog);

        // The window attributes are changed after setContentView so the dialog spans the screen
        // width, takes its content's height and sits at the bottom edge.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        RelativeLayout rl_take_photo = findViewById(R.id.rl_take_photo);
        RelativeLayout rl_select_album = findViewById(R.id.rl_select_album);
        LinearLayout ll_cancel = findViewById(R.id.ll_cancel);
        rl_take_photo.setOnClickListener(this);
        rl_select_album.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Handles the view by its id. The photo and album branches do not dismiss, so closing the
        // dialog after a choice is left to the listener.
        if (view.getId() == R.id.rl_take_photo) {
            clickListenerInterface.takePhoto();
        } else if (view.getId() == R.id.rl_select_album) {
            clickListenerInterface.selectAlubm();
        } else if (view.getId() == R.id.ll_cancel) {
            dismiss();
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
