/*
 * Declares the HTTP calls the SDK makes to its server, as a Retrofit interface in which each
 * method returns an RxJava Observable of the parsed reply. Every call takes its full target
 * address through @Url, so the caller builds each endpoint itself, and most calls also pass an
 * X-Requested-With value and an access token. The token goes as an accessToken header on most
 * calls but as a query parameter on several posts and uploads, so moving a call from one form to
 * the other changes what the server receives. A request is issued only when something subscribes
 * to the Observable, and each new subscription issues it again.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

import sdk.webview.fmc.com.fmcsdk.bean.Auth;
import sdk.webview.fmc.com.fmcsdk.bean.DDTypeBean;
import sdk.webview.fmc.com.fmcsdk.bean.DeviceBean;
import sdk.webview.fmc.com.fmcsdk.bean.GroupBean;
import sdk.webview.fmc.com.fmcsdk.bean.GroupUseBean;
import sdk.webview.fmc.com.fmcsdk.bean.IconBean;
import sdk.webview.fmc.com.fmcsdk.bean.LoginInfo;
import sdk.webview.fmc.com.fmcsdk.bean.ModfiyPassword;
import sdk.webview.fmc.com.fmcsdk.bean.MyTaskNum;
import sdk.webview.fmc.com.fmcsdk.bean.NewVervion;
import sdk.webview.fmc.com.fmcsdk.bean.ProjectBean;
import sdk.webview.fmc.com.fmcsdk.bean.ReportSelectLocBean;
import sdk.webview.fmc.com.fmcsdk.bean.ResultBean;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.UploadVideoBean;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.bean.UserAgreement;

public interface UserApi {

     /**
      * Fetches the signed-in user's profile, with the token in a header.
      */
     @GET
    Observable<User> getUserInfo(@Url String url,
                                 @Header("X-Requested-With") String type,
                                 @Header("accessToken") String token);
    /*
     * 用户登录
     */
    @POST
    Observable<LoginInfo> userLogin(@Url String url,
                                    @Header("X-Requested-With") String type,
                                    @QueryMap Map<String, String> map);

    /**
     * Login variant that sends the credentials as multipart parts built from partMap, with each
     * key becoming a part name, and adds authType to the query string; Retrofit rejects the
     * request if the map holds a null key or value.
     */
    @Multipart
    @POST
    Observable<LoginInfo> userLogin2(@Url String url,
                                    @Header("X-Requested-With") String type,
                                    @Query("authType") String authType,
                                    @PartMap Map<String, RequestBody> partMap);

    /**
     * Login variant with no body: authType goes in the query string and an existing token goes in
     * a header named token rather than accessToken; the reply is parsed into the same LoginInfo as
     * the other login calls.
     */
    @POST
    Observable<LoginInfo> userLogin3(@Url String url,
                                     @Header("X-Requested-With") String type,
                                     @Query("authType") String authType,
                                     @Header("token") String token);

    /**
     * Loads the server settings into SystemSetting, whose record holds colors, image paths and GPS
     * options, all as strings.
     */
    @GET
    Observable<SystemSetting> getSystemSettingInfo(@Url String url,
                                                    @Header("X-Requested-With") String type,
                                                    @Header("accessToken") String accessToken);
    /**
     * 退出登录
     * @param accessToken
     * @return
     */
    @GET
    Observable<BaseData> logout(@Url String url,
                                @Header("X-Requested-With") String type,
                                @Header("accessToken") String accessToken);

    /**
     * 发送Gps
     * @return
     */
    @POST
    Observable<BaseData> sendRecordGps(@Url String url,
                                       @Header("X-Requested-With") String type,
                                       @Query("accessToken") String accessToken,
                                       @Body RequestBody body);

    /*
     * 发送心跳包
     * */
    @GET
    Observable<BaseData> sendHeartBeat(@Url String url,
                                       @Header("X-Requested-With") String type,
                                       @Header("accessToken") String accessToken);

    /*
     * 查询用户所有项目接口
     * */
    @GET
    Observable<ProjectBean> getUserProjectList(@Url String url,
                                               @Header("X-Requested-With") String type,
                                               @Header("accessToken") String accessToken);

    /*
     * 消息回执
     * */
    @POST
    Observable<BaseData> sendMessageReceipt(@Url String url,
                                            @Header("X-Requested-With") String type,
                                            @Header("accessToken") String accessToken,
                                            @Query("receiptNo") String randStr,
                                            @Query("id") Long id);

    /**
     * ddtype names which dictionary the server returns; the entries are parsed into DDTypeBean.
     */
    @GET
    Observable<DDTypeBean> getLangList(@Url String url,
                                       @Header("X-Requested-With") String type,
                                       @Header("accessToken") String accessToken,
                                       @Query("ddtype") String ddtype);

    /**
     * Saves a language choice for userId; every value, the token included, goes in the query
     * string of a POST with no body.
     */
    @POST
    Observable<BaseData> setLangList(@Url String url,
                                       @Header("X-Requested-With") String type,
                                       @Query("accessToken") String accessToken,
                                       @Query("userId") String userId,
                                       @Query("lang") String lan);

    /**
     * 无条件查询设备
     * @return
     */
    @GET
    Observable<DeviceBean> getDeviceListNew(@Url String url,
                                            @Header("X-Requested-With") String type,
                                            @Header("accessToken") String accessToken,
                                            @Query("projId") String projId,
                                            @Query("pageNum") int pageNum,
                                            @Query("pageSize") int pageSize);


    /**
     * 设备列表
     * @param accessToken
     * @param projId
     * @param isQueryChildAsset 是否需要把该部门下面的子部门内的设备查出来
     * @return
     */
    @GET
    Observable<DeviceBean> getDeviceList(@Url String url,
                                        @Header("X-Requested-With") String type,
                                        @Header("accessToken") String accessToken,
                                        @Header("projId") long projId,
                                        @Query("pageNum") Integer pageNum,
                                        @Query("pageSize") Integer pageSize,
                                        @Query("isQueryChildAsset") Boolean isQueryChildAsset);


    /*
     * 获取我的待办数量
     * */
    @GET
    Observable<MyTaskNum> getMyTaskNum(@Url String url,@Header("accessToken") String accessToken);

    //获取员工所在组织
    @GET
    Observable<GroupBean> getStaffIdList(@Url String url,@Header("accessToken") String accessToken);

    //获取客户端更新信息
    @GET
    Observable<NewVervion> checkNewVersion(@Url String url,
                                           @Header("X-Requested-With") String type,
                                           @Header("accessToken") String accessToken,
                                           @Query("os") String os);

    /**
     * 日志上传
     */
    @Multipart
    @POST
    Observable<BaseData> uploadLog(@Url String url,
                                   @Header("X-Requested-With") String type,
                                   @Header("accessToken") String accessToken,
                                   @Part("files\"; filename=\"test.log\"") RequestBody file);

    /**
     * The part name carries an embedded quote, so the Content-Disposition reads name "file" with
     * filename "video.mp4", whatever the real file is called; the token is a query parameter here.
     */
    @Multipart
    @POST
    Observable<UploadVideoBean> uploadVideo(@Url String url,
                                            @Header("X-Requested-With") String type,
                                            @Query("accessToken") String accessToken,
                                            @Part("file\"; filename=\"video.mp4\"") RequestBody file);

    @GET
    @Streaming
    Observable<ResponseBody> downImage(@Url String url);

    /**
     * Same streaming download as downImage, for any file; the body stays open until the subscriber
     * consumes or closes it.
     */
    @GET
    @Streaming
    Observable<ResponseBody> downFile(@Url String url);

    /**
     * Uploads one image as a part named files with the fixed filename image.png, and parses the
     * reply into UploadImage.
     */
    @Multipart
    @POST
    Observable<UploadImage> uploadImgForClient(@Url String url,
                                               @Header("X-Requested-With") String type,
                                               @Query("accessToken") String accessToken,
                                               @Part("files\"; filename=\"image.png\"") RequestBody file);



    @FormUrlEncoded
    @POST
    Observable<BaseData> uploadImgForServer(@Url String url,
                                                @Header("X-Requested-With") String type,
                                                @Query("accessToken") String accessToken,
                                               @Field("accessToken") String authorization,
                                               @Query("ownerId") String ownerId,
                                               @Query("ownerObject") String ownerObject,
                                               @Query("ownerType") String ownerType,
                                               @Query("ids") String ids);


    /**
     * Fetches the Auth record for the given clientType, with the token in a header.
     */
    @GET
    Observable<Auth> getAuthInfo(@Url String url,
                                  @Header("X-Requested-With") String type,
                                  @Header("accessToken") String accessToken,
                                  @Query("clientType") String clientType);

    /**
     * 修改图标
     * @param accessToken
     * @return
     */
    @GET
    Observable<IconBean> getIconUrl(@Url String url,
                                     @Header("X-Requested-With") String type,
                                    @Header("accessToken") String accessToken);

    /**
     * Reuses IconBean as its reply type, so this reply is read through the same fields as
     * getIconUrl.
     */
    @GET
    Observable<IconBean> getPwdLevel(@Url String url,
                                     @Header("X-Requested-With") String type,
                                     @Header("accessToken") String accessToken);

    @GET
    Observable<ResponseBody> pinglink(@Url String url);
    /**
     * 修改密码
     * @param accessToken
     * @param oldPassword
     * @param newPassword
     * @return
     */
    @POST
    Observable<BaseData> modifyPassword(@Url String url,
                                        @Header("X-Requested-With") String type,
                                        @Header("accessToken") String accessToken,
                                        @Query("oldPassword") String oldPassword,
                                        @Query("newPassword") String newPassword);

    /**
     * 查看密码是否过期
     * @param accessToken
     * @return
     */
    @GET
    Observable<ModfiyPassword> getpwdEnforced(@Url String url,
                                              @Header("X-Requested-With") String type,
                                              @Header("accessToken") String accessToken,
                                              @Query("staffId") long staffId);

    /**
     * staffId and searchType are primitives, so both are always sent.
     */
    @GET
    Observable<UserAgreement> getUserAgreement(@Url String url,
                                                @Header("X-Requested-With") String type,
                                                @Header("accessToken") String accessToken,
                                                @Query("staffId") long staffId,
                                                @Query("searchType") int searchType);

    /**
     * Posts a body built by the caller and also sets a Content-Type header from the content_type
     * argument, next to the body's own media type.
     */
    @POST
    Observable<BaseData> insertArgeement(@Url String url,
                                               @Header("X-Requested-With") String type,
                                               @Header("accessToken") String accessToken,
                                               @Header("Content-Type") String content_type,
                                               @Body RequestBody body);


    /**
     * Changes one user attribute per call: modifyKey names it and modifyValue holds the new value,
     * both as query parameters.
     */
    @POST
    Observable<BaseData> modifyUserInfo(@Url String url,
                                              @Header("X-Requested-With") String type,
                                              @Header("accessToken") String accessToken,
                                              @Query("modifyKey") String modifyKey,
                                              @Query("modifyValue") String modifyValue);

    /**
     * No token or X-Requested-With header is sent; only version goes in the query string, and the
     * reply is parsed into ResultBean.
     */
    @POST
    Observable<ResultBean> getCrcSize(@Url String url, @Query("version") String version);


    /**
     * Streams the installer download like downFile; the subscriber must write the body out and
     * close it.
     */
    @GET
    @Streaming
    Observable<ResponseBody> downApk(@Url String url);

    /**
     * Reports one login attempt: each query parameter matches a field of DailyLoginTime. The token
     * header comes first here and is taken from the authorization argument, so argument order
     * differs from the other calls.
     */
    @POST
    Observable<BaseData> dailyLoginTime(@Url String url,
                                        @Header("accessToken") String authorization,
                                        @Header("X-Requested-With") String type,
                                        @Query("loginId") String loginId,
                                        @Query("authType") String authType,
                                        @Query("token") String token,
                                        @Query("clientType") String clientType,
                                        @Query("imei") String imei,
                                        @Query("brand") String brand,
                                        @Query("os") String os,
                                        @Query("osVersion") String osVserion,
                                        @Query("version") String vserion,
                                        @Query("result") String result,
                                        @Query("exception") String exception);



    /**
     * Sends an access_token header plus app_key, app_secret, id, path and base64Image as query
     * parameters, so the whole base64 image is URL-encoded into the request line.
     */
    @GET
    Observable<ResponseBody> testhttps(@Url String url,
                                       @Header("access_token") String accessToken,
                                       @Query("app_key") String appKey,
                                       @Query("app_secret") String appSecret,
                                       @Query("id") String id,
                                       @Query("path") String path,
                                       @Query("base64Image") String base64Image);

    /**
     * Bare GET with no headers, returning the raw body.
     */
    @GET
    Observable<ResponseBody> testhttps2(@Url String url);

    /**
     * Pages through locations with pageNum and pageSize. isActive is an int here but a String in
     * projLocTreeApi, and since all three are primitives they are always sent.
     */
    @GET
    Observable<ReportSelectLocBean> projLocListApi(@Url String url,
                                                   @Header("X-Requested-With") String type,
                                                   @Header("accessToken") String accessToken,
                                                   @Query("isActive") int isActive,
                                                   @Query("projId") String projId,
                                                   @Query("pageNum") int pageNum,
                                                   @Query("pageSize") int pageSize);

    /**
     * 报工部门获取接口
     * @param accessToken
     * @return
     */
    @GET
    Observable<ReportSelectLocBean> projLocTreeApi(@Url String url,
                                                   @Header("X-Requested-With") String type,
                                                   @Header("accessToken") String accessToken,
                                                   @Query("description") String description,
                                                   @Query("isActive") String isActive,
                                                   @Query("projId") String projId,
                                                   @Query("parentId") long parentId);
    /**
     * 查询项目组列表
     * @param accessToken
     * @return
     */
    @GET
    Observable<GroupUseBean> getProList(@Url String url,
                                        @Header("accessToken") String accessToken,
                                        @Query("staffStructureId") String staffStructureId,
                                        @Query("pageNum") Integer pageNum,
                                        @Query("pageSize") Integer pageSize);

    /*
     * 已读回执确认
     * @param mesId
     * @return
     */
    @POST
    Observable<BaseData> sendMessageRead(@Url String url,
                                         @Header("X-Requested-With") String type,
                                         @Header("accessToken") String accessToken,
                                         @Query("receiptNo") String mesId,
                                         @Query("ids") Long ids);

}
