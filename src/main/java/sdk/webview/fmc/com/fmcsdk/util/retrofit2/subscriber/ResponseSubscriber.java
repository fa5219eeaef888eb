package sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber;

import rx.Subscriber;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

/**
 * Routes a response through ResponseHandler: "200" to success, other statuses to operationError
 * (the server's message is shown unless it returns true), transport errors to the error path.
 */
public abstract class ResponseSubscriber<T> extends Subscriber<T> implements ResponseHandler.CustomHandler<T> {
    private final ResponseHandler<T> handler;

    public ResponseSubscriber() {
        handler = new ResponseHandler<>(this);
    }

    public ResponseSubscriber(BaseView view) {
        handler = new ResponseHandler<>(this, view);
    }

    @Override
    public void onCompleted() {
        handler.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        handler.onError(e);
    }

    @Override
    public void onNext(T t) {
        handler.onNext(t);
    }

    @Override
    public boolean error(Throwable e) {
        return false;
    }

    @Override
    public boolean operationError(T result, String status, String errorMessage) {
        return false;
    }

    @Override
    public void requestAgain() {
        onRequestAgain();
    }

    public abstract void onRequestAgain();
}
