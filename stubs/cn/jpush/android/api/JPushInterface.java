package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the JPush Android client, a push service that is not rebuilt here: it keeps the
 * started state and the alias, and reports each setAlias to its callback (0 = done).
 */
public class JPushInterface {

    private static boolean stopped = true;
    private static String alias;

    public static void init(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static String getAlias() {
        return alias;
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, newAlias, null));
    }
}
