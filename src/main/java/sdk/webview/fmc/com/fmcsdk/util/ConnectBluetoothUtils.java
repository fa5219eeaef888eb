/*
 * Checks whether location is usable by asking the LocationManager about its GPS and network
 * providers.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.location.LocationManager;

public class ConnectBluetoothUtils {

    /**
     * 判断GPS是否开启
     * <p>
     * GPS定位或网络定位任一开启即视为开启。
     *
     * @return true 表示开启
     */
    public static boolean gpsIsOPen(final Context context) {
        // No null check is made here, so the caller must supply a non-null context.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gps || network;
    }
}
