package sdk.webview.fmc.com.fmcsdk.base;

import android.content.SharedPreferences;

import rx.Observable;

import sdk.webview.fmc.com.fmcsdk.util.FMCLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

/**
 * Base of the presenters: the view it serves from attachView to detachView, the default
 * preferences, and the APIs built on the one Retrofit.
 */
public class BasePresenter<V extends BaseView> {
    protected V view;
    protected FMCLog logger;
    private SharedPreferences sharedPrefs;

    @SuppressWarnings("unchecked")
    public void attachView(BaseView view, FMCLog logger) {
        this.view = (V) view;
        this.logger = logger;
    }

    public void detachView() {
        view = null;
    }

    public void setSharedPrefs(SharedPreferences sharedPrefs) {
        this.sharedPrefs = sharedPrefs;
    }

    public SharedPreferences getSharedPrefs() {
        return sharedPrefs;
    }

    public void onViewStart() {
    }

    public void onViewResume() {
    }

    public void onViewPause() {
    }

    public void onViewStop() {
    }

    public <A> A getApi(Class<A> api) {
        return ApiFactory.getFactory().create(api);
    }

    /**
     * The server address every request starts with.
     */
    public String getDefaultAddress() {
        return sharedPrefs.getString("base_address_url", "");
    }

    /**
     * Ends a stream at the lifecycle event of the view that matches the one it began in.
     */
    public <T> Observable.Transformer<T, T> bindToLifeCycle() {
        return view.bind();
    }
}
