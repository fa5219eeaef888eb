/*
 * Gives a button a gradient background, chosen from stored system settings each time the button is
 * attached to a window. With no stored settings it uses a fixed top-to-bottom grey pair. With
 * settings it runs their left and right title colors from left to right, or uses a fixed pair when
 * either color is empty.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;

public class FrameStyleColorButton extends Button {
    private int[] colors;

    public FrameStyleColorButton(Context context) {
        super(context);
    }

    public FrameStyleColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameStyleColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
        GradientDrawable drawable;
        if (systemSetting == null) {
            colors = new int[]{0xFFDBDEE5, 0xFF989EAA};
            drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        } else {
            String left = systemSetting.getRecord().getMOBILE_TITLE_LEFT_COLOR();
            String right = systemSetting.getRecord().getMOBILE_TITLE_RIGHT_COLOR();
            if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)) {
                // Color.parseColor throws IllegalArgumentException if either stored string is not
                // a color it can read.
                colors = new int[]{Color.parseColor(left), Color.parseColor(right)};
            } else {
                colors = new int[]{0xFFDE6D5B, 0xFFBC494B};
            }
            drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        }
        // setBackground exists only from API 16, so older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
        // The radius of 10 is in pixels. It is set after the background is attached, which still
        // works because the view holds this same drawable object.
        drawable.setCornerRadius(10);
        super.onAttachedToWindow();
    }
}
