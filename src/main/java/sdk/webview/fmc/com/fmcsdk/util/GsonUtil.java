package sdk.webview.fmc.com.fmcsdk.util;

import com.google.gson.Gson;

/**
 * One shared Gson with default settings. It writes characters such as ' and = as Unicode escapes,
 * so its output can sit inside a quoted JavaScript string.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getGsonInstance() {
        return GSON;
    }
}
