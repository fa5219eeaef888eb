package com.zaldalio.uniplugin.ifmmodule;

import android.util.Log;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;

import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;

/**
 * Ifm sdk Module
 */

public class XQUniPluginIfmModule extends UniModule {


    /**
     * 初始化
     */
    @UniJSMethod(uiThread = true)
    public void ifmInit() {
        // Must run before any other ifm method here so the SDK has a context to work with.
        Log.e("aaa", "ifm开始初始化");
        FMSdk.init(mUniSDKInstance.getContext());
    }

    /**
     * 添加是否添加水印
     *
     * @param param isAddWaterMark
     */
    @UniJSMethod(uiThread = true)
    public void ifmAddWaterMark(Map<String, Boolean> param) {
        // A null map from JS is ignored and the watermark setting stays as it was.
        if (param == null) {
            return;
        }

        FMSdk.setIsAddWaterMark(param.get("isAddWaterMark"));
    }

    /**
     * ifm 呼叫
     *
     * @param param 呼叫参数
     * @param callback 回调，返回呼叫状态
     */
    @UniJSMethod(uiThread = true)
    public void ifmCall(Map<String, String> param, final UniJSCallback callback) {
        if (param == null) {
            return;
        }

        // Every status the SDK reports is passed to JS inside a CallModel. With no JS callback,
        // the status is dropped.
        FMSdk.call(param, status -> {
            if (callback != null) {
                callback.invoke(new CallModel(status));
            }
        });
    }

    /**
     * ifm 进入ifm sdk 主页面
     *
     * @param param
     *          token
     */
    @UniJSMethod(uiThread = true)
    public void ifmMainPage(Map<String, String> param) {
        if (param == null) {
            return;
        }

        // The status from the main page is ignored, so JS gets no result from this call.
        FMSdk.gotoMainAct(param.get("token"), (status) -> {
            // do nothing
        });
    }


    /**
     * Carries the call status to the JS callback as its one public field.
     */
    static class CallModel {
        public int status;

        public CallModel(int status) {
            this.status = status;
        }
    }
}
