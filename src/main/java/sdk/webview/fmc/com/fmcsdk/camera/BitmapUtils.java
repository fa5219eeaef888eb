package sdk.webview.fmc.com.fmcsdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;

/**
 * Bitmap helpers for the H5 photo flow.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Writes the bitmap as a JPEG to ImageUtils.getH5ImagePath(imageName), where ImageEditActivity
     * opens it next. A null bitmap (an unreadable album path) writes nothing.
     */
    public static void saveJPGE_After(Context context, Bitmap bitmap, String imageName, int quality) {
        if (bitmap == null) {
            Log.w(TAG, "saveJPGE_After: no bitmap for " + imageName);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(ImageUtils.getH5ImagePath(imageName, context))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "saveJPGE_After: " + imageName, e);
        }
    }
}
