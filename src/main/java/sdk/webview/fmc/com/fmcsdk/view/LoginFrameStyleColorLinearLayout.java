/*
 * Gives a LinearLayout the same gradient background as the login button, rebuilt from the stored
 * SystemSetting on each attach to a window. With no stored setting the gradient runs top to bottom
 * in fixed greys. With a stored setting it runs left to right in the title left and right colours,
 * and falls back to the greys when either colour is empty. Unlike the button, no corner radius is
 * set, so the corners stay square.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;

public class LoginFrameStyleColorLinearLayout extends LinearLayout {

    private int[] colors;

    public LoginFrameStyleColorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoginFrameStyleColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginFrameStyleColorLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        SystemSetting data = PreferencesHelper.getData(SystemSetting.class);
        GradientDrawable drawable;
        if (data == null) {
            colors = new int[]{0xFFDBDEE5, 0xFF989EAA};
            drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        } else {
            String mobile_TITLE_LEFT_COLOR = data.getRecord().getMOBILE_TITLE_LEFT_COLOR();
            String mobile_TITLE_RIGHT_COLOR = data.getRecord().getMOBILE_TITLE_RIGHT_COLOR();
            if (!TextUtils.isEmpty(mobile_TITLE_LEFT_COLOR) && !TextUtils.isEmpty(mobile_TITLE_RIGHT_COLOR)) {
                // Color.parseColor throws IllegalArgumentException on a malformed string, so both
                // stored colours must be valid colour strings such as #RRGGBB.
                colors = new int[]{Color.parseColor(mobile_TITLE_LEFT_COLOR), Color.parseColor(mobile_TITLE_RIGHT_COLOR)};
            } else {
                colors = new int[]{0xFFDBDEE5, 0xFF989EAA};
            }
            drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        }
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices go through the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
        super.onAttachedToWindow();
    }
}
