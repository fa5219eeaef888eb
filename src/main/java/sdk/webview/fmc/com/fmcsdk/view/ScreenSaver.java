package sdk.webview.fmc.com.fmcsdk.view;

import android.os.Handler;
import android.os.Looper;

/**
 * A restartable one-shot timer on the main thread: start() (re)arms it, stop() disarms it, and the
 * listener is called once the timeout passes with neither.
 */
public class ScreenSaver {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int timeout;
    private OnTimeOutListener listener;
    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTimeOut(ScreenSaver.this);
            }
        }
    };

    /**
     * @param timeout the countdown in milliseconds
     */
    public ScreenSaver(int timeout) {
        this.timeout = timeout;
    }

    public void setOnTimeOutListener(OnTimeOutListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the countdown again from the full timeout, cancelling one already running.
     */
    public void start() {
        handler.removeCallbacks(timeOut);
        handler.postDelayed(timeOut, timeout);
    }

    public void stop() {
        handler.removeCallbacks(timeOut);
    }

    /**
     * The timeout in milliseconds given to the constructor; stop() does not change it.
     */
    public int getScreensaverTiemout() {
        return timeout;
    }

    public interface OnTimeOutListener {
        void onTimeOut(ScreenSaver screenSaver);
    }
}
