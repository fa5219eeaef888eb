/*
 * Holds one process-wide Retrofit built on first use from the base URL and context given to init.
 * The instance uses an RxJava call adapter and FastJson conversion. The HTTP client always has
 * 60-second connect and read timeouts. When the IS_SDK preference is false, application metadata
 * decides whether to add an SSL socket factory from HttpsManager. init must run before the first
 * getRetrofit call, and once built, later init calls do not change the cached instance.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

import sdk.webview.fmc.com.fmcsdk.util.HttpsManager;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

/**
 * Retrofit创建工厂，因为需要全局唯一
 *
 */

public class RetrofitFactory {

    private static Retrofit retrofit;
    private static String baseUrl;
    /**
     * Kept for the preference and metadata lookups done when the client is built.
     */
    private static Context contexts;

    public static void init(String url, Context context) {
        baseUrl = url;
        contexts = context;
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            // A null or empty URL fails fast here instead of inside Retrofit.Builder.
            if (baseUrl == null || baseUrl.length() <= 0) {
                throw new IllegalStateException("请在调用getFactory之前先调用setBaseUrl");
            }

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(FastJsonConverterFactory.create());
            OkHttpClient okHttpClient ;
            // The metadata-driven HTTPS choice applies only when IS_SDK is false. When it is true,
            // a plain client is always used.
            if (!PreferenceManager.getDefaultSharedPreferences(contexts).getBoolean("IS_SDK", false)) {
                String appName = (String) Utility.getMetaData(contexts, "APP_NAME");//在MetaData里获取AppName
                XLog.i("appName:" + appName);
                String isHttps = (String) Utility.getMetaData(contexts, "IS_HTTPS_TEST");//检测是否为https
                XLog.i("isHttps:" + isHttps);
                //针对不同app做https和http的切换
                if ("baq".equals(appName) || isHttps.equals("fmc_true")) { //https
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .sslSocketFactory(HttpsManager.getSSLContext(contexts).getSocketFactory())//配置https
                            .build();
                } else {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();
                }
            } else {
                okHttpClient = new OkHttpClient.Builder()//配置OkHttp超时参数
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();
            }
            builder.client(okHttpClient);
            // The result is cached, so the client choice is made once per process.
            retrofit = builder.build();
        }
        return retrofit;
    }

}
