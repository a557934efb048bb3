/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Each method builds a Call whose
 * JSON body is parsed into ApiResponse wrapping the method's data type, and the relative paths
 * resolve against the base URL that RetrofitClient configures. Methods that act for a signed-in
 * user take the token as an explicit Authorization argument, and methods without that parameter
 * add no such header here. Nothing is sent until the caller executes or enqueues the returned
 * Call, and a Call runs only once, so a retry needs clone(). Endpoints whose reply data is not
 * read are typed ApiResponse<Object>.
 */
package com.dormevan.app.dance.network;

import com.dormevan.app.dance.model.ApiResponse;
import com.dormevan.app.dance.model.ConsumeQuotaReq;
import com.dormevan.app.dance.model.ConsumeQuotaResult;
import com.dormevan.app.dance.model.DeviceModels;
import com.dormevan.app.dance.model.ExternalVipRefreshReq;
import com.dormevan.app.dance.model.FatefulCouponStatusInfo;
import com.dormevan.app.dance.model.HomeData;
import com.dormevan.app.dance.model.LegalDocumentDto;
import com.dormevan.app.dance.model.LoginData;
import com.dormevan.app.dance.model.PaymentCharge;
import com.dormevan.app.dance.model.QrcodeData;
import com.dormevan.app.dance.model.QrcodeReq;
import com.dormevan.app.dance.model.QrcodeStatus;
import com.dormevan.app.dance.model.SearchResultData;
import com.dormevan.app.dance.model.SmsCodeData;
import com.dormevan.app.dance.model.SmsCodeReq;
import com.dormevan.app.dance.model.SmsLoginReq;
import com.dormevan.app.dance.model.SyncModels;
import com.dormevan.app.dance.model.TagListData;
import com.dormevan.app.dance.model.ThunderRegisterReq;
import com.dormevan.app.dance.model.UserInfo;
import com.dormevan.app.dance.model.VideoItem;
import com.dormevan.app.dance.model.VideoListData;
import com.dormevan.app.dance.model.ViewQuota;
import com.dormevan.app.dance.model.VipCouponInfo;
import com.dormevan.app.dance.model.VipOrderPage;
import com.dormevan.app.dance.model.VipOrderReq;
import com.dormevan.app.dance.model.VipOrderResult;
import com.dormevan.app.dance.model.VipOrderStatus;
import com.dormevan.app.dance.model.VipPayReq;
import com.dormevan.app.dance.model.VipPlan;
import com.dormevan.app.dance.model.VipStatus;
import com.dormevan.app.dance.model.kt.CourseDetail;
import com.dormevan.app.dance.model.kt.CourseInfo;
import com.dormevan.app.dance.model.kt.CuratedInfo;
import com.dormevan.app.dance.model.kt.HomeFeedData;
import com.dormevan.app.dance.model.kt.MusicResourceInfo;
import com.dormevan.app.dance.model.kt.MusicResourceListData;
import com.dormevan.app.dance.model.kt.PlaylistClaimReq;
import com.dormevan.app.dance.model.kt.PlaylistListData;
import com.dormevan.app.dance.model.kt.PlaylistSyncReq;
import com.dormevan.app.dance.model.kt.PublicPlaylistDetail;
import com.dormevan.app.dance.model.kt.PublicPlaylistListData;
import com.dormevan.app.dance.model.kt.RankingBoardData;
import com.dormevan.app.dance.model.kt.RankingCatalog;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    @POST("api/v1/auth/qrcode")
    Call<ApiResponse<QrcodeData>> createQrcode(@Body QrcodeReq req);

    /**
     * Reports the state of a code made by createQrcode, identified by the scene value. Retrofit
     * leaves a null scene out of the URL.
     */
    @GET("api/v1/auth/qrcode/status")
    Call<ApiResponse<QrcodeStatus>> getQrcodeStatus(@Query("scene") String scene);

    @POST("api/v1/auth/sms-code")
    Call<ApiResponse<SmsCodeData>> sendSmsCode(@Body SmsCodeReq req);

    @POST("api/v1/auth/sms-login")
    Call<ApiResponse<LoginData>> smsLogin(@Body SmsLoginReq req);

    @POST("api/v1/auth/thunder-register-with-license")
    Call<ApiResponse<LoginData>> thunderRegisterWithLicense(@Body ThunderRegisterReq req);

    /**
     * The token string is sent as the header value exactly as given, so any scheme prefix the
     * server expects must already be part of it.
     */
    @GET("api/v1/user/profile")
    Call<ApiResponse<UserInfo>> getProfile(@Header("Authorization") String token);

    @GET("api/v1/user/view-quota")
    Call<ApiResponse<ViewQuota>> getViewQuota(@Header("Authorization") String token);

    @GET("api/v1/user/vip")
    Call<ApiResponse<VipStatus>> getVip(@Header("Authorization") String token);

    /**
     * Uses the same token as getViewQuota but is a POST with a body, so the server applies the
     * consumption and returns the outcome as ConsumeQuotaResult.
     */
    @POST("api/v1/user/view-quota/consume")
    Call<ApiResponse<ConsumeQuotaResult>> consumeViewQuota(
            @Header("Authorization") String token,
            @Body ConsumeQuotaReq req);

    @POST("api/v1/vip/external-refresh")
    Call<ApiResponse<VipStatus>> postExternalVipRefresh(
            @Header("Authorization") String token,
            @Body ExternalVipRefreshReq req);

    /**
     * The fully qualified annotations act the same as the imported GET and Query. This call and
     * getFatefulCoupon take the same device_id query.
     */
    @retrofit2.http.GET("api/v1/vip/fateful-coupon/status")
    Call<ApiResponse<FatefulCouponStatusInfo>> getFatefulCouponStatus(
            @Header("Authorization") String token,
            @retrofit2.http.Query("device_id") String deviceId);

    @retrofit2.http.GET("api/v1/vip/fateful-coupon")
    Call<ApiResponse<VipCouponInfo>> getFatefulCoupon(
            @Header("Authorization") String token,
            @retrofit2.http.Query("device_id") String deviceId);

    /**
     * Retrofit URL-encodes the path value, and a null orderId makes it throw while the request is
     * built instead of sending a request.
     */
    @retrofit2.http.GET("api/v1/vip/orders/{id}")
    Call<ApiResponse<VipOrderStatus>> getVipOrder(
            @Header("Authorization") String token,
            @retrofit2.http.Path("id") String orderId);

    /**
     * page and pageSize are primitives, so they are always sent. scope is left out when it is
     * null.
     */
    @GET("api/v1/vip/orders")
    Call<ApiResponse<VipOrderPage>> listVipOrders(
            @Header("Authorization") String token,
            @Query("page") int page,
            @Query("page_size") int pageSize,
            @Query("scope") String scope);

    /**
     * Takes no token, so legal documents can be fetched before login.
     */
    @GET("api/v1/legal/documents/{id}")
    Call<ApiResponse<LegalDocumentDto>> getLegalDocument(@Path("id") String id);

    /**
     * The version code is always sent, while a null platform or channel is dropped from the query.
     */
    @GET("api/v1/app/version/check")
    Call<ApiResponse<DeviceModels.AppVersionCheckData>> checkAppVersion(
            @Query("current_version_code") int currentVersionCode,
            @Query("platform") String platform,
            @Query("channel") String channel);

    @POST("api/v1/device/register")
    Call<ApiResponse<DeviceModels.DeviceRegisterData>> registerDevice(@Body DeviceModels.DeviceRegisterReq req);

    @POST("api/v1/device/bind")
    Call<ApiResponse<Object>> bindDevice(@Body DeviceModels.DeviceBindReq req);

    /**
     * Unlike registerDevice and bindDevice, the heartbeat carries the user token.
     */
    @POST("api/v1/device/heartbeat")
    Call<ApiResponse<Object>> heartbeatDevice(@Header("Authorization") String token, @Body DeviceModels.DeviceHeartbeatReq req);

    /**
     * RetrofitClient.interceptAndTrack skips this path, so sending analytics does not create more
     * api_request events.
     */
    @POST("api/v1/analytics/batch")
    Call<ApiResponse<DeviceModels.AnalyticsBatchData>> submitAnalyticsBatch(@Body DeviceModels.AnalyticsBatchReq req);

    /**
     * Passing the ETag from an earlier reply lets the server answer 304. That code is outside
     * Retrofit's success range, so body() is null and the caller keeps its cached copy. A null
     * value leaves the header out. This path is also excluded from request tracking.
     */
    @GET("api/v1/tracking/events.json")
    Call<ApiResponse<DeviceModels.TrackingEventsData>> getTrackingEvents(@Header("If-None-Match") String ifNoneMatch);

    @GET("api/v1/home")
    Call<ApiResponse<HomeData>> getHome();

    @GET("api/v1/tags")
    Call<ApiResponse<TagListData>> getTags();

    /**
     * The data is a bare list of plans, not a wrapper object.
     */
    @GET("api/v1/vip/plans")
    Call<ApiResponse<List<VipPlan>>> getVipPlans();

    /**
     * Starts the order flow. The id from the result is used by payVipOrder, getVipOrder and
     * cancelVipOrder.
     */
    @POST("api/v1/vip/orders")
    Call<ApiResponse<VipOrderResult>> createVipOrder(
            @Header("Authorization") String token,
            @Body VipOrderReq req);

    /**
     * Carries both the path id and a body. The returned PaymentCharge describes the charge to
     * complete for that order.
     */
    @POST("api/v1/vip/orders/{id}/pay")
    Call<ApiResponse<PaymentCharge>> payVipOrder(
            @Header("Authorization") String token,
            @retrofit2.http.Path("id") String orderId,
            @Body VipPayReq req);

    @POST("api/v1/vip/orders/{id}/cancel")
    Call<ApiResponse<Object>> cancelVipOrder(
            @Header("Authorization") String token,
            @retrofit2.http.Path("id") String orderId);

    /**
     * Each filter string is optional because Retrofit omits null query values. Sorting is split
     * into a field (order_by) and a direction (order).
     */
    @GET("api/v1/videos")
    Call<ApiResponse<VideoListData>> listVideos(
            @Query("category_id") String categoryId,
            @Query("tag_id") String tagId,
            @Query("creator_id") String creatorId,
            @Query("order_by") String orderBy,
            @Query("order") String order,
            @Query("page") int page,
            @Query("page_size") int pageSize
    );

    /**
     * A null token makes Retrofit skip the Authorization header, so the same method serves
     * anonymous and signed-in callers.
     */
    @GET("api/v1/videos/{id}")
    Call<ApiResponse<VideoItem>> getVideoDetail(
            @Path("id") String id,
            @Header("Authorization") String token);

    @GET("api/v1/search")
    Call<ApiResponse<SearchResultData>> searchVideos(
            @Query("keyword") String keyword,
            @Query("scope") String scope,
            @Query("page") int page,
            @Query("page_size") int pageSize
    );

    /**
     * Pagination uses the same page and page_size pair as the other list endpoints.
     */
    @GET("api/v1/favorites")
    Call<ApiResponse<SyncModels.FavoriteListData>> getFavorites(
            @Header("Authorization") String token,
            @Query("page") int page,
            @Query("page_size") int pageSize);

    @POST("api/v1/favorites")
    Call<ApiResponse<Object>> addFavorite(
            @Header("Authorization") String token,
            @Body SyncModels.FavoriteAddReq req);

    /**
     * Removes a favorite by its id in the path, while adding one sends a request body.
     */
    @DELETE("api/v1/favorites/{id}")
    Call<ApiResponse<Object>> removeFavorite(
            @Header("Authorization") String token,
            @retrofit2.http.Path("id") String id);

    @POST("api/v1/favorites/check")
    Call<ApiResponse<Object>> checkFavorites(
            @Header("Authorization") String token,
            @Body SyncModels.FavoriteCheckReq req);

    @GET("api/v1/history")
    Call<ApiResponse<SyncModels.HistoryListData>> getHistory(
            @Header("Authorization") String token,
            @Query("page") int page,
            @Query("page_size") int pageSize);

    @POST("api/v1/history")
    Call<ApiResponse<Object>> reportHistory(
            @Header("Authorization") String token,
            @Body SyncModels.HistoryReportReq req);

    /**
     * A DELETE on the collection path clears every history entry, whereas deleteHistory removes
     * one entry by id.
     */
    @DELETE("api/v1/history")
    Call<ApiResponse<Object>> clearHistory(@Header("Authorization") String token);

    @DELETE("api/v1/history/{id}")
    Call<ApiResponse<Object>> deleteHistory(
            @Header("Authorization") String token,
            @retrofit2.http.Path("id") String id);

    @GET("api/v1/downloads")
    Call<ApiResponse<SyncModels.DownloadListData>> getDownloadList(
            @Header("Authorization") String token,
            @Query("page") int page,
            @Query("page_size") int pageSize);

    @POST("api/v1/downloads")
    Call<ApiResponse<Object>> addDownloadEntry(
            @Header("Authorization") String token,
            @Body SyncModels.DownloadAddReq req);

    /**
     * Download entries are removed by video id, not by a separate entry id.
     */
    @DELETE("api/v1/downloads/{video_id}")
    Call<ApiResponse<Object>> removeDownloadEntry(
            @Header("Authorization") String token,
            @retrofit2.http.Path("video_id") String videoId);

    /**
     * None of the playlist endpoints take an Authorization argument. Playlists are addressed by
     * client_id on delete.
     */
    @GET("api/v1/playlists")
    Call<ApiResponse<PlaylistListData>> listPlaylists();

    @POST("api/v1/playlists/sync")
    Call<ApiResponse<Object>> syncPlaylist(@Body PlaylistSyncReq req);

    @DELETE("api/v1/playlists/{client_id}")
    Call<ApiResponse<Object>> deletePlaylist(@Path("client_id") String clientId);

    @POST("api/v1/playlists/claim")
    Call<ApiResponse<Object>> claimPlaylists(@Body PlaylistClaimReq req);

    @GET("api/v1/courses")
    Call<ApiResponse<List<CourseInfo>>> listCourses();

    @GET("api/v1/courses/{id}")
    Call<ApiResponse<CourseDetail>> getCourseDetail(@Path("id") String id);

    /**
     * scope is the only filter. Boards are then fetched one by one with getRankingBoard.
     */
    @GET("api/v1/rankings")
    Call<ApiResponse<RankingCatalog>> getRankingBoards(@Query("scope") String scope);

    /**
     * limit is a boxed Integer, so passing null omits it from the query and leaves the count to
     * the server.
     */
    @GET("api/v1/rankings/{board_id}")
    Call<ApiResponse<RankingBoardData>> getRankingBoard(
            @Path("board_id") String boardId,
            @Query("limit") Integer limit);

    @GET("api/v1/playlists/public/{id}")
    Call<ApiResponse<PublicPlaylistDetail>> getPublicPlaylist(@Path("id") String id);

    /**
     * Unlike listPlaylists, this listing is paged.
     */
    @GET("api/v1/playlists/public")
    Call<ApiResponse<PublicPlaylistListData>> listPublicPlaylists(
            @Query("page") int page,
            @Query("page_size") int pageSize);

    /** 曲库列表 */
    @GET("api/v1/videos")
    Call<ApiResponse<MusicResourceListData>> listResources(
            @Query("resource_kind") String resourceKind,
            @Query("page") int page,
            @Query("page_size") int pageSize);

    /** 资源展示详情 */
    @GET("api/v1/videos/{id}")
    Call<ApiResponse<MusicResourceInfo>> getResourceDetail(@Path("id") String id);

    /** 资源关键词搜索 */
    @GET("api/v1/search")
    Call<ApiResponse<SearchResultData>> searchVideos(
            @Query("keyword") String keyword,
            @Query("scope") String scope,
            @Query("resource_kind") String resourceKind,
            @Query("page") int page,
            @Query("page_size") int pageSize);

    /**
     * Paged like the video lists, with both values always sent.
     */
    @GET("api/v1/home/feed")
    Call<ApiResponse<HomeFeedData>> getHomeFeed(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * Either filter is dropped from the query when it is null.
     */
    @GET("api/v1/home/curated")
    Call<ApiResponse<CuratedInfo>> getHomeCurated(
            @Query("scene") String scene,
            @Query("user_type") String userType);
}
