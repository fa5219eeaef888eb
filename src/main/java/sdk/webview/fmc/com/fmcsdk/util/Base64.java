package sdk.webview.fmc.com.fmcsdk.util;

/**
 * Standard Base64 on one line (no line breaks), as used by DesUtil and FileUtil.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Line breaks and other whitespace in text are ignored. Invalid text throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
