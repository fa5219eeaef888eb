/*
 * Retrofit service whose calls all take a full URL through @Url. The feedback call sends the token
 * in an accessToken header and the text as a content query parameter.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;

public interface CommonApi {
    /**
     * 条款
     */
    @GET
    Observable<AgreementBean> getAgreement(@Url String url);

    @POST
    Observable<BaseData> submitFeedBack(@Url String url, @Header("accessToken") String token, @Query("content") String content);
}
