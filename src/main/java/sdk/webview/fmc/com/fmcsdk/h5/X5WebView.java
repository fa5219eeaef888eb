/*
 * Tencent X5 WebView that configures itself in its constructor. It enables JavaScript, DOM
 * storage, geolocation, file access, zoom, multiple windows and an app cache kept in the app's
 * cache directory. The cache mode is chosen once, from connectivity at construction. With a
 * network, pages always load from the network; without one, cached copies are used first. A view
 * created offline keeps that cache-first mode after the network returns, because nothing here
 * updates it.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import sdk.webview.fmc.com.fmcsdk.util.NetworkUtils;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class X5WebView extends WebView {
    TextView title;
    private Context context;

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        initWebViewSettings();
        this.getView().setClickable(true);
    }

    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        String appCachePath = this.getContext().getCacheDir().getAbsolutePath();
        XLog.d("bingbing", "initWebViewSettings:appCachePath " + appCachePath);
        webSetting.setAppCachePath(appCachePath);
        webSetting.setAppCacheEnabled(true);
        //允许JS自动打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许访问文件
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //支持缩放
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        //宽度适应屏幕大小
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setSavePassword(false);
        //启用DOM存储
        webSetting.setDomStorageEnabled(true);
        //启用地理定位
        webSetting.setGeolocationEnabled(true);

        // Long.MAX_VALUE leaves the app cache size effectively unbounded.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // Network images stay blocked until something calls setBlockNetworkImage(false) on these
        // settings.
        webSetting.setBlockNetworkImage(true);

        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // The check runs only here, so connectivity changes after construction do not alter the
        // cache mode.
        if (NetworkUtils.isAvailable(context)) {
            webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);//有网时不使用缓存，直接从网络获取
            XLog.i("WebSettings.LOAD_DEFAULT");
            XLog.d("bingbing", "WebSettings.LOAD_DEFAULT");


        } else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//没网，则从本地获取，即离线加载
            XLog.i("WebSettings.LOAD_CACHE_ELSE_NETWORK");
            XLog.d("bingbing", "WebSettings.LOAD_CACHE_ELSE_NETWORK");

        }

    }

}
