package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The cache shown and cleared in the settings screen: the app's internal cache folder (also the
 * WebView's app cache) and, when storage is mounted, its external cache folder.
 */
public class CacheDataManager {

    /**
     * Total size formatted by FileUtil.formatFileSize, for example "0.0Byte" or "3.4MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += sizeOf(dir);
        }
        return FileUtil.formatFileSize(size);
    }

    /**
     * Deletes what the cache folders hold and keeps the folders. Files that cannot be deleted are
     * skipped. The H5 local storage is not touched here: SettingActivity flags it with
     * clearLocalStorage for H5Activity.
     */
    public static void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
    }

    private static List<File> cacheDirs(Context context) {
        List<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null) {
            dirs.add(context.getExternalCacheDir());
        }
        return dirs;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
