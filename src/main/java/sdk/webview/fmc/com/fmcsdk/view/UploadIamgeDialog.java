/*
 * The content is built in code in onCreate: a horizontal white card with rounded corners, holding
 * a spinner and then the message. Sizes are given in dp and converted with the display density.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

/**
 * A modal spinner with a message, shown while the pending photos upload before logout. It cannot
 * be cancelled; the caller dismisses it when the uploads end.
 */
public class UploadIamgeDialog extends Dialog {

    private final String msg;

    public UploadIamgeDialog(Context context, String msg) {
        // The window takes the module's Dialog style from its resources.
        super(context, R.style.Dialog);
        this.msg = msg;
        // Neither the back key nor a touch outside the dialog closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: at density 2, the padding is 40 px and the corner radius is 16 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        layout.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText(msg);
        text.setTextColor(Color.DKGRAY);
        // setTextSize with a bare number is in sp.
        text.setTextSize(16);
        // Only left padding is set, which spaces the text away from the spinner.
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
