package sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer;

/**
 * Makes the API interfaces on the one Retrofit that RetrofitFactory builds.
 */
public class ApiFactory {
    private static final ApiFactory factory = new ApiFactory();

    public static ApiFactory getFactory() {
        return factory;
    }

    public <T> T create(Class<T> api) {
        return RetrofitFactory.getRetrofit().create(api);
    }
}
