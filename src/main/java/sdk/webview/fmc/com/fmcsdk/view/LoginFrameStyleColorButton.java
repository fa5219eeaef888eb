/*
 * Paints the button background with a two-colour gradient read from the stored SystemSetting each
 * time the button is attached to a window, so a setting saved before the next attach is picked up.
 * With no stored setting the gradient runs top to bottom in fixed greys. With a stored setting it
 * runs left to right in the title left and right colours, and falls back to the same greys when
 * either colour is empty. The corners are then rounded to a 10px radius.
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

public class LoginFrameStyleColorButton extends Button {

   private   int[] colors;

    public LoginFrameStyleColorButton(Context context) {
        super(context);
    }

    public LoginFrameStyleColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginFrameStyleColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
                // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
                // both stored values must use a form such as #RRGGBB.
                colors = new int[]{Color.parseColor(mobile_TITLE_LEFT_COLOR), Color.parseColor(mobile_TITLE_RIGHT_COLOR)};
            } else {
                colors = new int[]{0xFFDBDEE5, 0xFF989EAA};
            }
            drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
        //设置圆角
        drawable.setCornerRadius(10);
        super.onAttachedToWindow();
    }
}
