package sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber;

import android.util.Log;

import rx.Subscriber;

/**
 * A bus subscriber that stays subscribed when one event fails in receive.
 */
public abstract class RxBusSubscriber<T> extends Subscriber<T> {

    @Override
    public void onNext(T t) {
        try {
            receive(t);
        } catch (Exception e) {
            Log.e("RxBus", "receive failed", e);
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("RxBus", "bus error", e);
    }

    public abstract void receive(T data);
}
