/*
 * Helpers that query the active network through ConnectivityManager and show a short Chinese toast
 * chosen by the type of a request failure.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

public class NetworkUtils {
    /**
     * 判断网络是否可用
     * @return
     */
    public static boolean isAvailable(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, for example in airplane mode, there is nothing to ask, so the
        // result is false.
        if (info == null)
        {
            return false;
        }
        else
        {
            return info.isConnected();
        }
    }

    /**
     * wifi
     * @return
     */
    public static boolean isWifi(Context context){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null)
        {
            return false;
        }
        // Only the network type is checked here, not whether that Wi-Fi link is connected.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * The first matching type wins. HttpException means the server replied with a non-success
     * status, and that case tells the user to check the IP address. ConnectException asks them to
     * check the network, SocketTimeoutException says the connection timed out, and anything else
     * reports a data error.
     */
    public static void exceptionToast(Context context,Throwable e){
        if (e instanceof HttpException) {
            Toast.makeText(context, "服务器连接异常,请检查IP地址", Toast.LENGTH_SHORT).show();
        } else if (e instanceof ConnectException) {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        } else if (e instanceof SocketTimeoutException) {
            Toast.makeText(context, "连接超时，请重试", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
        }
    }
}
