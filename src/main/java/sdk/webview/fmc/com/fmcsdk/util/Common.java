/*
 * Tells whether the app is in the foreground by scanning running processes for the one named after
 * the package.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 工具类
 */
public class Common {

    /**
     * 根据进程名判断APP是否在前台
     */
    public static boolean isForeground(Context context) {
        if (context == null) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Both the name and the importance must match, so a process of this app under another
            // name, or one at visible or service importance, does not count.
            if (appProcess.processName.equals(context.getPackageName())
                    && appProcess.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
