/*
 * Bridges RxJava subscriber callbacks to a CustomHandler and an optional BaseView. onNext converts
 * a BaseData result to JSON and branches on its "status" string. A 200 status calls success. A 401
 * marks the token expired and may send the user to login. Other statuses call operationError, and
 * a toast is shown when that returns false. onError offers the throwable to the handler first,
 * then falls back to network toasts. After completion, release drops the view and handler unless
 * the token expired, which keeps the handler usable for requestAgain.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldalio.uniplugin.ifmmodule.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BaseView;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;

/**
 * 处理Response里data函数的公用类
 *
 */

public class ResponseHandler<T> {
    public static final String SUCCESS_STATUS = "200";
    private static final String ERROR_STATUS = "500";
    public static final String TOKEN_ERROR_STATUS="401";

    private BaseView view;
    private CustomHandler<T> handler;
    /**
     * While true, release is skipped so the handler is still set when onRequestAgainProtocol
     * triggers requestAgain.
     */
    private boolean isTokenExpired = false;
    public ResponseHandler(CustomHandler<T> customerHandler) {
        handler = customerHandler;
    }

    public ResponseHandler(CustomHandler<T> customerHandler, BaseView baseView) {
        handler = customerHandler;
        view = baseView;
    }

    /**
     * 请求完成
     */
    public void onCompleted() {
        if(!isTokenExpired) {
            release();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction needs a Looper thread. requestAgain then runs on that thread.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                handler.requestAgain();
            }
        }
    };
    public void onRequestAgainProtocol(){
        mhandler.sendEmptyMessage(0);
    }

    /**
     * 请求完成时出现错误
     * @param e
     */
    public void onError(Throwable e) {
        resetLoadingStatus();
        e.printStackTrace();
        // A handler returning true marks the error as handled, and no toast is shown.
        if (!handler.error(e)) {
            handleException(e);
        }
    }

    /**
     * 请求结果回来
     * @param result
     */
    public void onNext(T result) {
        resetLoadingStatus();
        // A non-BaseData result shows a toast via view, so this path needs the two-argument
        // constructor.
        if(result instanceof BaseData) {
            isTokenExpired = false;
            JSONObject jsonObject = (JSONObject) JSON.toJSON(result);
            String status = jsonObject.getString("status");
            // With a missing or empty status, no handler callback runs, but release still happens
            // below.
            if (!TextUtils.isEmpty(status)) {
                if (status.equalsIgnoreCase(SUCCESS_STATUS)) {//成功
                    handler.success(result);
                } else if (status.equalsIgnoreCase(ERROR_STATUS)) {//系统内部错误
                    String errorMessage = jsonObject.getString("message");
                    if (!handler.operationError(result, status, errorMessage)) {
                        handleOperationError(errorMessage);
                    }
                } else if (status.equals(TOKEN_ERROR_STATUS)) {//token过期或者未传
                    isTokenExpired = true;
                    // Redirect happens only for non-SystemSetting results with the "standard"
                    // preference set. It finishes all activities and opens LoginActivity unless
                    // LoginActivity is already on top.
                    if (!(result instanceof SystemSetting)&&PreferenceManager.getDefaultSharedPreferences(view.getViewContext()).getBoolean("standard",false)) {
                        if(AppManager.getAppManager().currentActivity()!=null && !AppManager.getAppManager().currentActivity().getClass().getSimpleName().equals("LoginActivity")){
                            AppManager.getAppManager().finishAllActivity();
                            Log.d("responseHandler", "onNext: ");
                            view.getViewContext().startActivity(new Intent(view.getViewContext(), LoginActivity.class));
                        }
                    }
                }
                else {
                    String errorMessage = jsonObject.getString("message");
                    if (!handler.operationError(result, status, errorMessage)) {
                        handleOperationError(errorMessage);
                    }
                }
            }
        }
        else{
            Toast.makeText(view.getViewContext(),"数据异常，请再试一次。",Toast.LENGTH_SHORT).show();
        }
        // Skipped on 401 so the handler survives for a retry.
        if(!isTokenExpired) {
            release();
        }
    }

    /**
     * 重置请求状态
     */
    public void resetLoadingStatus() {
        if (view != null) {
            view.hideLoading();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        view = null;
        handler = null;
    }
    //网络异常提示，连接失败和域名无法解析时不提示
    public void   handleException  (Throwable e){
        // After release, view is null, so late errors show nothing.
        if(view == null){
            return;
        }
        if (e instanceof ConnectException) {
        }
        else  if (e instanceof HttpException) {
            Toast.makeText(view.getViewContext(), view.getViewContext().getString(R.string.network_server_error), Toast.LENGTH_SHORT).show();
        }
        else  if (e instanceof UnknownHostException) {
        }
        else  if (e instanceof SocketTimeoutException) {
            Toast.makeText(view.getViewContext(), view.getViewContext().getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
        }
       else {
            Toast.makeText(view.getViewContext(), view.getViewContext().getString(R.string.network_other), Toast.LENGTH_SHORT).show();
        }
    }

    //系统内部错误
    public void handleOperationError(String errorInfo) {
        // An empty server message produces no toast.
        if(view == null || TextUtils.isEmpty(errorInfo)){
            return;
        }
        Toast.makeText(view.getViewContext(),errorInfo,Toast.LENGTH_SHORT).show();
    }

    /**
     * error and operationError return true when they handled the case themselves, which suppresses
     * the default toast.
     */
    public interface CustomHandler<T> {
        boolean error(Throwable e);
        boolean operationError(T result, String status, String errorMessage);
        void success(T result);
        public void requestAgain();
    }
}
