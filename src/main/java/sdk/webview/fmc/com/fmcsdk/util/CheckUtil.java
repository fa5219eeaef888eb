package sdk.webview.fmc.com.fmcsdk.util;

import java.util.Collection;

public class CheckUtil {
    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
