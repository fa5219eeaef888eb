package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.util.Log;

/**
 * Logger shared by the activities, presenters and push set-up. Lines go to logcat and, while
 * debug mode is on, to the day's file in the log folder (see XLog).
 */
public class FMCLog {
    private static FMCLog instance;
    private final Context context;

    private FMCLog(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static synchronized FMCLog getInstance(Context context) {
        if (instance == null) {
            instance = new FMCLog(context);
        }
        return instance;
    }

    public void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        XLog.writeDaily(context, tag, msg);
    }

    public void warn(String tag, Throwable e) {
        Log.w(tag, e);
        XLog.writeDaily(context, tag, Log.getStackTraceString(e));
    }
}
