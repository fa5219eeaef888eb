/*
 * Holds a lazily created process-wide FMCManager and a static SharedPreferences handle, and checks
 * which activity is on top. init fires three FMSdk requests with null arguments and no-op
 * callbacks, then stores the default preferences. FMSdk.init must already have run, because these
 * FMSdk calls read its static context.
 */
package sdk.webview.fmc.com.fmcsdk.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.List;

public class FMCManager {
    private static SharedPreferences sharedPreferences;

    private static FMCManager instance;

    public static synchronized FMCManager getInstance() {
        if (instance == null) {
            instance = new FMCManager();
        }
        return instance;
    }

    /**
     * Results of the three FMSdk calls are discarded, so init only triggers their side effects.
     * Examples are the IS_SDK flag and the H5 or login screen started by call.
     */
    public FMCManager init(Context context) {
        FMSdk.call(null, new FMSdk.LoginFMCallBack() {
            @Override
            public void loginStatus(int statuscode) {

            }
        });
        FMSdk.push(null,
                new FMSdk.PushCallBack() {
                    @Override
                    public void pushStatus(int statuscode) {

                    }
                });
        FMSdk.getMessageCount(null,
                new FMSdk.TaskCountCallBack() {
                    @Override
                    public void getMessageCountSuccess(int total) {

                    }

                    @Override
                    public void getMessageCountError(int code) {

                    }
                });
        // Assigned after the FMSdk calls, so those calls do not depend on this field.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return this;
    }

    /**
     * Looks only at the most recent task. Returns true when that task's top activity matches both
     * the package and the class name; with no running task it returns false.
     */
    public static boolean isClsRunning(String pkg, String cls, Context context) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.isEmpty() ? null : runningTasks.get(0);
        if (runningTaskInfo != null) {
            isRunning = TextUtils.equals(runningTaskInfo.topActivity.getPackageName(), pkg)
                    && TextUtils.equals(runningTaskInfo.topActivity.getClassName(), cls);
        }
        return isRunning;
    }
}
