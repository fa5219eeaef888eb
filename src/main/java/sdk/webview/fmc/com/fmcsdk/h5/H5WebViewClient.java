/*
 * Web client for a Tencent X5 WebView that keeps navigation inside the WebView given to its
 * constructor and cancels loads that hit SSL errors. It forwards page-finished and load-error
 * events to an OnReceivedErrorListener. The listener is set in the constructor or replaced later
 * through setReceivedErrorListener. While it is null, those events are simply dropped.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import android.content.Context;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class H5WebViewClient extends WebViewClient {

    private WebView webView;
    private Context context;
    private OnReceivedErrorListener errorListener;

    public H5WebViewClient(WebView webView, OnReceivedErrorListener errorListener, Context context) {
        this.webView = webView;
        this.context = context;
        this.errorListener = errorListener;
    }


    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        sslErrorHandler.cancel();//证书有误时不继续加载
    }

    /**
     * Loads every link in the stored WebView rather than the one passed in, and returns true to
     * mark the URL as handled. With no stored WebView it returns false and leaves loading to the
     * WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        if (this.webView != null) {
            this.webView.loadUrl(url); //设置在当前WebView加载新地址
            return true; //返回true表示已自行处理该地址
        }
        return false;
    }

    /**
     * onreceivedSuccess is called for every finished page; nothing here checks whether
     * onReceivedError already fired for the same load.
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (errorListener != null) {
            errorListener.onreceivedSuccess(url);
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (errorListener != null) {
            errorListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        super.onScaleChanged(webView, oldScale, newScale);
    }

    public void setReceivedErrorListener(OnReceivedErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    public interface OnReceivedErrorListener {
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onreceivedSuccess(String url);
    }
}
