/*
 * Tracks the live activities of the process through one shared instance from getAppManager.
 * finishActivity takes an activity off the static stack and the cache list, then finishes it. The
 * class-based overload and finishAllActivity loop over copies, so these removals do not break
 * their iteration.
 */
package sdk.webview.fmc.com.fmcsdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The stack of open activities: BaseActivity adds each on create and removes it on destroy.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    /**
     * Static, so the static isActivityExist sees the same stack as the instance methods.
     */
    private static final Stack<Activity> activityStack = new Stack<>();
    /**
     * Activities whose state the system saved; finishAllActivity finishes them too.
     */
    private final List<Activity> cacheActivities = new ArrayList<>();

    public static AppManager getAppManager() {
        return instance;
    }

    /**
     * Matches exact classes only; a subclass of cls does not count.
     */
    public static boolean isActivityExist(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void addCacheActivity(Activity activity) {
        if (!cacheActivities.contains(activity)) {
            cacheActivities.add(activity);
        }
    }

    /**
     * The activity added last, or null when none is open.
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            cacheActivities.remove(activity);
            // Skips finish for an activity already closing, so the call is harmless from its own
            // teardown.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        // An activity on both lists is visited twice; the second visit only finds it finishing and
        // removes nothing new.
        List<Activity> all = new ArrayList<>(activityStack);
        all.addAll(cacheActivities);
        for (Activity activity : all) {
            finishActivity(activity);
        }
    }
}
