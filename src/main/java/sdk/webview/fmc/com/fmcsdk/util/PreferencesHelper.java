package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParseException;

/**
 * Keeps at most one object per class, as Gson JSON under the class's full name in the private
 * preferences file "fmc_objects". init must run first (FMSdk.init does).
 */
public class PreferencesHelper {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("fmc_objects", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is saved for the class or the saved JSON no longer fits it.
     */
    public static <T> T getData(Class<T> clazz) {
        String json = prefs().getString(clazz.getName(), null);
        if (json == null) {
            return null;
        }
        try {
            return GsonUtil.getGsonInstance().fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Replaces what was saved for data's class.
     */
    public static void saveData(Object data) {
        prefs().edit().putString(data.getClass().getName(), GsonUtil.getGsonInstance().toJson(data)).apply();
    }

    public static void remove(Class<?> clazz) {
        prefs().edit().remove(clazz.getName()).apply();
    }

    private static SharedPreferences prefs() {
        if (prefs == null) {
            throw new IllegalStateException("PreferencesHelper.init has not been called");
        }
        return prefs;
    }
}
