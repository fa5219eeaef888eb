/*
 * Reads a string from this application's manifest meta-data by key; any null input, missing bundle
 * or failed package lookup leaves the result null.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest的meta值
 */
public class AppMetaUtils {
    public static String getMetaValue(Context context, String metaKey) {
        if (context == null || metaKey == null) {
            return null;
        }
        String metaValue = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if (null != appInfo) {
                metaData = appInfo.metaData;
            }
            if (null != metaData) {
                // getString yields null both for an absent key and for a value of another type,
                // such as a numeric meta-data entry.
                metaValue = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return metaValue;
    }
}
