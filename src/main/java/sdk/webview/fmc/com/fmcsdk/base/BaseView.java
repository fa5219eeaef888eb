/*
 * Contract that presenters use to drive a screen: empty-hint and loading toggles, toasts, a
 * context, and a transformer binding Rx streams to the view's lifecycle.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import android.content.Context;

import rx.Observable;

public interface BaseView {
    /**
     * 显示缺省页面
     */
    void showEmptyHint();

    /**
     * 隐藏缺省页面
     */
    void hideEmptyHint();

    /**
     * 显示等待加载页面
     */
    void showLoading();

    /**
     * 隐藏等待加载页面
     */
    void hideLoading();

    void ToastMessage(String string);

    void ToastMessage(int StringId);

    Context getViewContext();

    <T> Observable.Transformer<T, T> bind();
}
