/*
 * Paints a LinearLayout with a gradient driven by stored settings each time it is attached to a
 * window. With no stored settings it uses a fixed vertical grey pair. When the settings hold both
 * title colors it runs them left to right, otherwise it uses a fixed pair, and the corners stay
 * square.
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

public class FrameStyleColorLinearLayout extends LinearLayout {
    private int[] colors;

    public FrameStyleColorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FrameStyleColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameStyleColorLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
        GradientDrawable drawable;
        // The settings are read again on every attach, so a change in the stored colors shows the
        // next time the layout is attached.
        if (systemSetting == null) {
            colors = new int[]{0xFFDBDEE5, 0xFF989EAA};
            drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        } else {
            String left = systemSetting.getRecord().getMOBILE_TITLE_LEFT_COLOR();
            String right = systemSetting.getRecord().getMOBILE_TITLE_RIGHT_COLOR();
            if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)) {
                // Surrounding spaces are trimmed before parsing. A string that is still unreadable
                // makes parseColor throw IllegalArgumentException.
                colors = new int[]{Color.parseColor(left.trim()), Color.parseColor(right.trim())};
            } else {
                colors = new int[]{0xFFDE6D5B, 0xFFBC494B};
            }
            drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        }
        // setBackground needs API 16, so earlier releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
        super.onAttachedToWindow();
    }


}
