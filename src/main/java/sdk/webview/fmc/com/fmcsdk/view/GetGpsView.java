/*
 * Provides a floating panel inflated from the get_gps layout, with an icon-font glyph that spins
 * forever next to a message line. At construction a 5 second ScreenSaver starts; when it fires the
 * panel shifts right by a sixth of the screen width and hideFlag is set, and a tap brings it back.
 * Vertical drags move the panel within screen bounds. setTextAndHide stops the spinner and starts
 * a second 5 second timer that calls hideGetGps, which asks the owner to remove the view through
 * RemoveListener; setDestroy stops both timers and does the same at once.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

public class GetGpsView extends LinearLayout implements View.OnTouchListener {

    private TextView textView;
    private TextView tvPc;
    private ScreenSaver screenSaver;
    private ScreenSaver innerScreenSaver; //显示结果后，定时隐藏用的第二个Timer
    private Context mContext;
    private View mAddView;
    /**
     * True while the first timer has pushed the panel aside; a tap clears it and restores the
     * position.
     */
    private Boolean hideFlag = false;
    private static final String TAG = "GetGpsView";
    private DisplayMetrics d;
    private int x;
    private int y;
    private int touchX;
    private int touchY;
    /**
     * downX and downY are in the touched layout's coordinates and drive dragging, while downRawX
     * and downRawY are screen coordinates used for tap detection.
     */
    private int downX;
    private int downY;
    private float downRawX;
    private float downRawY;
    private LinearLayout linearLayout;
    private GradientDrawable background;

    public interface RemoveListener {
        void remove();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }
    /**
     * Set by the owner; without it hideGetGps does nothing.
     */
    private RemoveListener removeListener; //移除该view的回调
    public GetGpsView(Context context) {
        super(context);
        mContext = context;
        d = context.getResources().getDisplayMetrics();
        Log.d(TAG, "GetGpsView: "+d.heightPixels+"with = "+ d.widthPixels);
        mAddView = LayoutInflater.from(context).inflate(R.layout.get_gps, this);
        initUI();
    }

    /**
     * x and y are not used; this builds the same view as the first constructor.
     */
    public GetGpsView(Context context, int x, int y) {
        super(context);
        mContext = context;
        d = context.getResources().getDisplayMetrics();
        mAddView = LayoutInflater.from(context).inflate(R.layout.get_gps, this);
        initUI();
    }

    private void initUI() {
        linearLayout = mAddView.findViewById(R.id.linear);
        textView = mAddView.findViewById(R.id.text_view);
        tvPc = mAddView.findViewById(R.id.tv_pc);
        Log.d(TAG, "initUI: "+tvPc);
        tvPc.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf"));
        // Rotates about its own centre, one turn per 3000 ms, at constant speed with no end.
        RotateAnimation rotateAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE); //无限循环
        rotateAnimation.setInterpolator(new LinearInterpolator());
        tvPc.startAnimation(rotateAnimation);
        // The cast requires the linear layout's background to be a GradientDrawable;
        // setDialogBackgroud recolours this same instance.
        background = (GradientDrawable) linearLayout.getBackground();
        linearLayout.setOnTouchListener(this);
        createScreenSaver();
        screenSaver.start();
    }

    /**
     * 定时5秒后移开
     */
    private void createScreenSaver() {
        int screenSaverOutTime = 5 * 1000;
        screenSaver = new ScreenSaver(screenSaverOutTime);
        screenSaver.setOnTimeOutListener(new ScreenSaver.OnTimeOutListener() {
            @Override
            public void onTimeOut(ScreenSaver screenSaver) {
                try {
                    hideFlag = true;
                    // Integer division, for example a 1080 px wide screen gives a 180 px shift to
                    // the right.
                    setTranslationX(d.widthPixels/6);
                    // Stopping makes the timer fire once; onEventUp restarts it after the panel is
                    // restored.
                    GetGpsView.this.screenSaver.stop();
                } catch (Exception e) {
                    Log.d(TAG, "onTimeOut: "+e.getMessage());
                    // On failure the timer is dropped, and onEventUp creates a new one on the next
                    // touch while visible.
                    GetGpsView.this.screenSaver.stop();
                    GetGpsView.this.screenSaver = null;
                }

            }
        });
    }

    public void setDialogBackgroud(int color) {
        background.setColor(color);
    }

    /**
     * text is a string resource id.
     */
    public void setPcText(int text) {
        textView.setText(text);
    }

    public void setTextAndHide(int text) {
        // Replaces the spinning glyph with the result; text is a string resource id.
        tvPc.setText(text);
        tvPc.clearAnimation();
        // Stops the shift-aside timer so the panel stays in place while the result is shown.
        if (screenSaver != null && screenSaver.getScreensaverTiemout() != 0) {
            screenSaver.stop();
        }
        int timeout = 5 * 1000;
        // A pending removal timer is stopped before being replaced, so repeated calls leave only
        // one countdown.
        if (innerScreenSaver != null) {
            innerScreenSaver.stop();
        }
        innerScreenSaver = new ScreenSaver(timeout);
        innerScreenSaver.setOnTimeOutListener(new ScreenSaver.OnTimeOutListener() {
            @Override
            public void onTimeOut(ScreenSaver screenSaver) {
                hideGetGps();
                // After firing, the inner timer is stopped and cleared so a later call starts
                // fresh.
                if (innerScreenSaver != null && innerScreenSaver.getScreensaverTiemout() != 0) {
                    innerScreenSaver.stop();
                    innerScreenSaver = null;
                }
            }
        });
        innerScreenSaver.start();
    }

    public void setDestroy() {
        tvPc.clearAnimation();
        if (screenSaver!=null && screenSaver.getScreensaverTiemout() != 0) {
            screenSaver.stop();
        }
        if (innerScreenSaver!=null && innerScreenSaver.getScreensaverTiemout() != 0) {
            innerScreenSaver.stop();
        }
        // Removal is requested immediately, without waiting for any timer.
        hideGetGps();
    }


    public void hideGetGps() {
        try {
            // Exceptions thrown by the owner's callback are printed, not passed to the caller.
            if (removeListener != null) {
                removeListener.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Coordinates are relative to the touched linear layout, because this listener is set on
        // it in initUI.
        touchX = (int) motionEvent.getX();
        touchY = (int) motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onEventDown(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                onEventMove(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                onEventUp(motionEvent);
                break;
        }
        // Consuming every event, including DOWN, is what makes the later MOVE and UP events arrive
        // here.
        return true;
    }



    private void onEventDown(MotionEvent motionEvent) {
        downX = touchX;
        downY = touchY;
        downRawX = motionEvent.getRawX();
        downRawY = motionEvent.getRawY();
        // While the panel is visible, holding it pauses the shift-aside countdown; onEventUp
        // restarts it.
        if (!hideFlag) {
            if (screenSaver != null && screenSaver.getScreensaverTiemout() != 0) {
                screenSaver.stop();
            }

        }
    }

    private void onEventUp(MotionEvent motionEvent) {
        //判断点击事件的条件：按下到抬起在屏幕上移动不到5px
        int mOffsetWidth = (int) (downRawX - motionEvent.getRawX());
        int mOffsetHeight = (int) (downRawY - motionEvent.getRawY());

        // A tap means under 5 px of travel on both axes, for example down at (100, 200) and up at
        // (103, 198) gives offsets 3 and 2.
        if (Math.abs(mOffsetWidth)<5&&Math.abs(mOffsetHeight)<5) {
            Log.d(TAG, "onEventUp:hideFlag "+hideFlag);
          if (hideFlag) {
              hideFlag = false;
              setTranslationX(0);
          }
        }


        // Once visible, the countdown restarts from 5 seconds, recreating the timer if the timeout
        // handler dropped it; a drag without a tap leaves a pushed-aside panel as it is.
        if (!hideFlag) {
            Log.d(TAG, "onEventUp: "+screenSaver);
            if (screenSaver == null) {
                createScreenSaver();
            }
            if (screenSaver != null && screenSaver.getScreensaverTiemout() != 0) {
                screenSaver.start();
            }
        }
    }

    /**
     * The argument is in dp. For example, 80 dp at density 3.0 gives 240 px.
     */
    public static int dp2px(int dpValue, DisplayMetrics d) {
        // The result is truncated, for example 30 dp at density 2.75 is 82.5 px and returns 82.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, d);
    }

    private void onEventMove(MotionEvent motionEvent) {
        //移动时触发
        Log.d(TAG, "onEventMove:touchY "+touchY);
        Log.d(TAG, "onEventMove:downY "+downY);
        // The layout moves with the panel, so each MOVE is measured against the grab point inside
        // it and the panel follows the finger in steps.
        int offY = touchY - downY;
        Log.d(TAG, "onEventMove:offY "+offY);
        // The move is skipped unless the new bottom stays above screen height minus 80 dp and the
        // top below 30 dp; at 2340 px tall and density 3.0 that means bottom under 2100 and top
        // over 90.
        if (Math.abs(getBottom()+offY)< Math.abs(d.heightPixels-dp2px(80, d)) && getTop()+offY > dp2px(30, d) ) {
            Log.d(TAG, "onEventMove:yidong ");
            layout(getLeft(),getTop()+offY,getRight(),getBottom() + offY);
        }
    }

    /**
     * These accessors let the owner stop or replace either timer from outside.
     */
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
