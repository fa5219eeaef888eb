/*
 * Maps a stored integer language key to a Locale and applies a Locale to a context's resources.
 * switchLanguage writes the locale into the Resources configuration, so strings loaded from it
 * afterwards use that language.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Language {
    private static final Map<Integer, Locale> localeMap = new HashMap<>();

    static{
        localeMap.put(0, Locale.SIMPLIFIED_CHINESE);
        localeMap.put(1, Locale.ENGLISH);
        localeMap.put(2, Locale.TRADITIONAL_CHINESE);
    }
    /**
     * Only keys 0, 1 and 2 are mapped. Any other key, for example 5, falls back to
     * Locale.getDefault().
     */
    public static  Locale getLocal(int languageKey){
        Locale locale =  localeMap.get(languageKey);
        return locale == null ? Locale.getDefault():locale;
    }
    /**
     * 切换语言
     * @param context
     */
    public static void switchLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        configuration.locale = locale;
        resources.updateConfiguration(configuration, dm);
    }
}
