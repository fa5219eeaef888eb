/*
 * Places a small draggable floating badge on screen as a system alert window through
 * WindowManager, with a rotating icon and a line of text. After five seconds without a touch, a
 * timer tucks the badge toward the right as a narrow strip. A tap widens it again, and dragging
 * moves it up and down between fixed margins. setTextAndHide swaps the icon text and starts a
 * second five-second timer that removes the overlay, while setDestroy stops both timers and
 * removes it at once. The timers and the touch handlers all change the shared window layout params
 * and push them with updateViewLayout.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

import sdk.webview.fmc.com.fmcsdk.util.Common;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class GetGps extends LinearLayout implements View.OnTouchListener {
    private View mAddView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private LinearLayout linearLayout;
    private TextView tvPc;
    private float oldOffsetX;
    private float oldOffsetY;
    private int startX, startY;
    private int nowX, nowY;
    /**
     * True while the badge is collapsed to the narrow strip. The collapse timer sets it and a tap
     * clears it.
     */
    private Boolean hideFlag = false;
    private GradientDrawable background;
    private Context mContext;
    private TextView textView;
    private DisplayMetrics displayMetrics;
    /**
     * screenSaver collapses the badge, and innerScreenSaver removes it after setTextAndHide.
     */
    private ScreenSaver screenSaver;
    private ScreenSaver innerScreenSaver;
    private static final String TAG = "GetGps";

    public GetGps(Context context) {
        super(context);
        mContext = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        mAddView = LayoutInflater.from(context).inflate(R.layout.get_gps, null);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        Log.d(TAG, "GetGps: " + displayMetrics.widthPixels);
        Log.d(TAG, "GetGps: " + displayMetrics.heightPixels);
        // x starts at the screen width and y sits 130 dp above the bottom, for example 2340 - 390
        // = 1950 px at density 3.
        mLayoutParams.x += displayMetrics.widthPixels;
        mLayoutParams.y += displayMetrics.heightPixels - dp2px(130, displayMetrics);
        //LayoutParams使用TYPE_SYSTEM_ALERT
        initUI();
    }

    /**
     * Places the badge at the given window coordinates instead of the default position near the
     * bottom right.
     */
    public GetGps(Context context, int x, int y) {
        super(context);
        mContext = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        Log.d(TAG, "GetGps: " + displayMetrics.widthPixels);
        Log.d(TAG, "GetGps: " + displayMetrics.heightPixels);
        mAddView = LayoutInflater.from(context).inflate(R.layout.get_gps, null);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        //LayoutParams使用TYPE_SYSTEM_ALERT
        initUI();
    }

    private void initUI() {
        // TYPE_SYSTEM_ALERT windows need the system alert window permission, and without it the
        // addView below throws.
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // A 1080 x 2340 screen gives a badge of 270 x 146 px, since integer division drops the
        // fraction.
        mLayoutParams.width = displayMetrics.widthPixels / 4;
        mLayoutParams.height = displayMetrics.heightPixels / 16;
        mLayoutParams.alpha = 1.0f;
        //不需要获取焦点，窗口外的触摸事件交给后面的窗口
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        //左上角的坐标为起始点
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        //设置透明背景
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mWindowManager.addView(mAddView, mLayoutParams);
        linearLayout = mAddView.findViewById(R.id.linear);
        textView = mAddView.findViewById(R.id.text_view);
        //悬浮框内容添加
        tvPc = mAddView.findViewById(R.id.tv_pc);
        Log.d(TAG, "initUI: " + tvPc);
        // The font is loaded from the app's assets on each construction, and a missing file makes
        // createFromAsset throw.
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
        tvPc.setTypeface(iconfont);
        // The icon turns once every 5 s about its centre and repeats until clearAnimation is
        // called.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(5000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        tvPc.startAnimation(rotateAnimation);
        // This holds the layout's own background drawable, so setDialogBackgroud recolors it in
        // place. The background must be a GradientDrawable, or this cast throws.
        background = (GradientDrawable) linearLayout.getBackground();
        linearLayout.setOnTouchListener(this);
        createScreenSaver();
        screenSaver.start();
    }

    /**
     * Builds the five-second collapse timer. onEventUp calls this again if a failed collapse has
     * cleared the field.
     */
    private void createScreenSaver() {
        screenSaver = new ScreenSaver(5000);
        screenSaver.setOnTimeOutListener(new ScreenSaver.OnTimeOutListener() {
            @Override
            public void onTimeOut(ScreenSaver s) {
                Log.d(TAG, "onTimeOut:1 " + Common.isForeground(mContext));
                try {
                    hideFlag = true;
                    // Collapsing pushes x right by 1.1 screen widths and narrows the badge to a
                    // tenth of the width. On a screen 1080 px wide, that adds 1188 to x and sets
                    // the width to 108.
                    mLayoutParams.x += displayMetrics.widthPixels + displayMetrics.widthPixels / 10;
                    mLayoutParams.width = displayMetrics.widthPixels / 10;
                    XLog.d(TAG, "onTimeOut: " + mAddView);
                    mWindowManager.updateViewLayout(mAddView, mLayoutParams);
                    screenSaver.stop();
                } catch (Exception e) {
                    Log.d(TAG, "onTimeOut: " + e.getMessage());
                    screenSaver.stop();
                    screenSaver = null;
                }
            }
        });
    }

    public void setDialogBackgroud(int color) {
        background.setColor(color);
    }

    public void setPcText(int strId) {
        textView.setText(strId);
    }

    /**
     * This also cancels a pending collapse and any earlier removal timer, so only the countdown
     * from the latest call ends the overlay.
     */
    public void setTextAndHide(int textId) {
        tvPc.setText(textId);
        tvPc.clearAnimation();
        if (screenSaver != null && screenSaver.getScreensaverTiemout() != 0) {
            screenSaver.stop();
        }
        if (innerScreenSaver != null) {
            innerScreenSaver.stop();
        }
        innerScreenSaver = new ScreenSaver(5 * 1000);
        innerScreenSaver.setOnTimeOutListener(new ScreenSaver.OnTimeOutListener() {
            @Override
            public void onTimeOut(ScreenSaver s) {
                Log.d(TAG, "onTimeOut:2 " + Common.isForeground(mContext));
                hideGetGps();
                innerScreenSaver.stop();
                innerScreenSaver = null;
            }
        });
        innerScreenSaver.start();
    }

    /**
     * Removes the overlay at once instead of waiting for the inner timer.
     */
    public void setDestroy() {
        tvPc.clearAnimation();
        if (screenSaver != null && screenSaver.getScreensaverTiemout() != 0) {
            screenSaver.stop();
        }
        if (innerScreenSaver != null && innerScreenSaver.getScreensaverTiemout() != 0) {
            innerScreenSaver.stop();
        }
        hideGetGps();
    }

    /**
     * Clearing mWindowManager makes repeated calls do nothing, and any error during removal is
     * only printed.
     */
    public void hideGetGps() {
        try {
            if (mWindowManager != null && mAddView != null) {
                mWindowManager.removeView(mAddView);
                mWindowManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, event.getRawX() + ", " + event.getRawY());
        Log.d(TAG, event.getX() + ", " + event.getY());
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onTouch2: " + "x= " + event.getRawX() + "y= " + event.getRawY());
                onEventDown(event);
                break;
            case MotionEvent.ACTION_MOVE:

                Log.d(TAG, "onTouch3: " + "x= " + event.getRawX() + "y= " + event.getRawY());
                onEventMove(event);
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "onTouch4: " + "x= " + event.getRawX() + "y= " + event.getRawY());
                onEventUp(event);
                break;
        }
        // Returning true makes the layout consume every touch, including actions the switch does
        // not handle.
        return true;
    }

    private void onEventDown(MotionEvent event) {
        // These offsets between the window position and the finger keep the badge under the same
        // point of the finger as it moves.
        oldOffsetX = mLayoutParams.x - event.getRawX();
        oldOffsetY = mLayoutParams.y - event.getRawY();
        startX = (int) event.getRawX();
        startY = (int) event.getRawY();
        // Touching an expanded badge pauses the collapse timer for the length of the gesture.
        if (!hideFlag) {
            if (screenSaver != null && screenSaver.getScreensaverTiemout() != 0) {
                screenSaver.stop();
            }
        }
    }

    private void onEventUp(MotionEvent event) {
        nowX = mLayoutParams.x;
        nowY = mLayoutParams.y;
        int movedX = startX - (int) event.getRawX();
        int movedY = startY - (int) event.getRawY();
        // Movement under 5 px on both axes counts as a tap. A tap on a collapsed badge clears
        // hideFlag, adds one screen width to x, and restores the width to a quarter of the screen.
        if (Math.abs(movedX) < 5 && Math.abs(movedY) < 5) {
            Log.d(TAG, "onEventUp:hideFlag " + hideFlag);
            if (hideFlag) {
                hideFlag = false;
                mLayoutParams.x += displayMetrics.widthPixels;
                mLayoutParams.width = displayMetrics.widthPixels / 4;
                mWindowManager.updateViewLayout(mAddView, mLayoutParams);
            }
        }
        // Any gesture that ends on an expanded badge restarts the collapse countdown, first
        // creating the timer if it was dropped.
        if (!hideFlag) {
            Log.d(TAG, "onEventUp: " + screenSaver);
            if (screenSaver == null) {
                createScreenSaver();
            }
            if (screenSaver != null && screenSaver.getScreensaverTiemout() != 0) {

                screenSaver.start();
            }
        }
    }

    /**
     * applyDimension scales by screen density, so 130 dp at density 3.0 gives 390 px.
     */
    public static int dp2px(int dpValue, DisplayMetrics dm) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm);
    }

    private void onEventMove(MotionEvent event) {
        // Only y follows the finger, and x stays fixed during a drag.
        mLayoutParams.y = (int) (event.getRawY() + oldOffsetY);
        Log.d(TAG, "onEventMove:mLayoutParams.y  " + mLayoutParams.y);
        Log.d(TAG, "onEventMove:mLayoutParams.y4  " + (displayMetrics.heightPixels - dp2px(130, displayMetrics)));
        Log.d(TAG, "onEventMove:mLayoutParams.y4  " + dp2px(80, displayMetrics));
        // The window moves only while y lies strictly between 80 dp and the screen height minus
        // 130 dp. At density 3 on a screen 2340 px tall, that range is 240 to 1950 px.
        if (Math.abs(mLayoutParams.y) < Math.abs(displayMetrics.heightPixels - dp2px(130, displayMetrics))
                && Math.abs(mLayoutParams.y) > dp2px(80, displayMetrics)) {
            mWindowManager.updateViewLayout(mAddView, mLayoutParams);
        }
        // An out-of-range y is clamped after the update check. The stored value then sits at the
        // limit while the window keeps its last in-range position.
        if (Math.abs(mLayoutParams.y) >= Math.abs(displayMetrics.heightPixels - dp2px(130, displayMetrics))) {
            mLayoutParams.y = Math.abs(displayMetrics.heightPixels - dp2px(130, displayMetrics));
        }
        if (Math.abs(mLayoutParams.y) <= dp2px(80, displayMetrics)) {
            mLayoutParams.y = dp2px(80, displayMetrics);
        }

    }

    public ScreenSaver getScreenSaver() {
        return screenSaver;
    }

    public void setScreenSaver(ScreenSaver screenSaver) {
        this.screenSaver = screenSaver;
    }


    public ScreenSaver getInnerScreenSaver() {
        return innerScreenSaver;
    }

    public void setInnerScreenSaver(ScreenSaver innerScreenSaver) {
        this.innerScreenSaver = innerScreenSaver;
    }
}
