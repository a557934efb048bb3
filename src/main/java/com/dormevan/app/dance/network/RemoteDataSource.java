/*
 * Wraps the backend endpoints of ApiService in asynchronous methods that each enqueue one Retrofit
 * call and report the outcome through a DataCallback. Nearly every method follows the same path:
 * build the request (sometimes wrapping its arguments in a request object), enqueue it, then in
 * onResponse accept only an HTTP-successful response whose body is non-null and reports isSuccess,
 * and hand the unwrapped data (or a list inside it) to onSuccess. Anything else goes to onError,
 * with either a fixed message or the server's message. Transport failures arrive in onFailure,
 * which most methods log under TAG before sending a generic network message. The only state shared
 * across calls is the ApiService fixed at construction and the constant page size, plus the
 * current token that the two coupon methods read from UserManager; every method returns at once
 * and its result comes later through the callback.
 */
package com.dormevan.app.dance.network;

import com.dormevan.app.dance.model.ApiResponse;
import com.dormevan.app.dance.model.CreatorItem;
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
import com.dormevan.app.dance.model.TagItem;
import com.dormevan.app.dance.model.TagListData;
import com.dormevan.app.dance.model.ThunderRegisterReq;
import com.dormevan.app.dance.model.UserInfo;
import com.dormevan.app.dance.model.VideoItem;
import com.dormevan.app.dance.model.VideoListData;
import com.dormevan.app.dance.model.VipCouponInfo;
import com.dormevan.app.dance.model.VipOrderPage;
import com.dormevan.app.dance.model.VipOrderReq;
import com.dormevan.app.dance.model.VipOrderResult;
import com.dormevan.app.dance.model.VipOrderStatus;
import com.dormevan.app.dance.model.VipPayReq;
import com.dormevan.app.dance.model.VipPlan;
import com.dormevan.app.dance.model.VipStatus;
import com.dormevan.app.dance.model.kt.RankingBoardData;
import com.dormevan.app.dance.model.kt.RankingCatalog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.Helpers;

/**
 * 远程数据源
 *
 * 职责：执行所有与网络相关的请求
 */
public class RemoteDataSource {

    private static final String TAG = "RemoteDataSource";
    /**
     * Page size sent with every paged video and search request in this class; listVipOrders does
     * not use it and takes its size from the caller instead.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Assigned once by whichever constructor runs and used by every request method, so all calls
     * from one instance go through the same Retrofit service.
     */
    private final ApiService apiService;

    /**
     * Result contract shared by every request here: each branch of onResponse and onFailure calls
     * exactly one of onSuccess or onError, so a callback fires once per request. Only
     * createVipOrder, payVipOrder and listVipOrders use the two-argument onError, passing the
     * server's code, or 0 when there is no body.
     */
    public interface DataCallback<T> {
        void onSuccess(T data);
        /**
         * Forwards to the one-argument form and drops the code, so an implementation that
         * overrides only onError(String) still receives the message from the methods that pass a
         * code.
         */
        default void onError(String msg, int code) { onError(msg); }
        void onError(String msg);
    }

    public RemoteDataSource() {
        // Takes the service from the RetrofitClient singleton, so instances built this way all
        // share its configuration.
        this.apiService = RetrofitClient.getInstance().getApiService();
    }

    /** 注入 ApiService 的构造器 */
    public RemoteDataSource(ApiService apiService) {
        // Uses the given service as it is; every request goes through it, so it must not be null.
        this.apiService = apiService;
    }

    // ================================================================
    // 视频 / 老师
    // ================================================================

    public void getVideos(String token, String keyword, String category,
                          int page, DataCallback<List<VideoItem>> callback) {
        // Delegates with creatorId set to null, so the request carries no value in listVideos'
        // second parameter.
        getVideos(token, null, keyword, category, page, callback);
    }

    public void getVideos(String token, String creatorId, String keyword, String category,
                          int page, DataCallback<List<VideoItem>> callback) {
        // The creatorId goes into the second parameter of listVideos with the third left null;
        // getVideosByCreator does the reverse, putting its id in the third parameter with no
        // token. The page number is passed through unchanged and the size is always PAGE_SIZE.
        Call<ApiResponse<VideoListData>> call =
                apiService.listVideos(token, creatorId, null, keyword, category, page, PAGE_SIZE);
        call.enqueue(new Callback<ApiResponse<VideoListData>>() {
            @Override
            public void onResponse(Call<ApiResponse<VideoListData>> call,
                                   Response<ApiResponse<VideoListData>> response) {
                // Success needs all four checks: HTTP 2xx, a parsed body, the body's own isSuccess
                // flag, and non-null data. The list inside the data is not checked here, so
                // onSuccess can receive a null list when the server omits it.
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData().getList());
                } else {
                    // HTTP errors, unparseable bodies and isSuccess false all end up here with one
                    // fixed message; any message from the server is discarded.
                    callback.onError("视频列表加载失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<VideoListData>> call, Throwable t) {
                // Reached only when no HTTP response arrived at all (for example a timeout or a
                // cancelled call); HTTP error statuses go through onResponse instead. The
                // throwable is handed to Helpers.logThrowable with a method-name prefix and TAG
                // before the generic retry message is sent.
                Helpers.logThrowable(t, new StringBuilder("listVideos 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    /** 按 creatorId 加载某老师全部视频 */
    public void getVideosByCreator(String creatorId, int page,
                                   DataCallback<List<VideoItem>> callback) {
        // Sends no token and puts the creator id in the third parameter of listVideos, with the
        // keyword and category left null, so only the creator and paging values reach the service.
        Call<ApiResponse<VideoListData>> call =
                apiService.listVideos(null, null, creatorId, null, null, page, PAGE_SIZE);
        call.enqueue(new Callback<ApiResponse<VideoListData>>() {
            @Override
            public void onResponse(Call<ApiResponse<VideoListData>> call,
                                   Response<ApiResponse<VideoListData>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    // Same unwrap as getVideos: the list inside the data is passed on without its
                    // own null check.
                    callback.onSuccess(response.body().getData().getList());
                } else {
                    callback.onError("老师舞蹈加载失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<VideoListData>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getVideosByCreator 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    public void getVideoDetail(String token, String videoId,
                               DataCallback<VideoItem> callback) {
        // Fetches one video by id with the caller's token; the whole VideoItem is returned, not a
        // list.
        Call<ApiResponse<VideoItem>> call = apiService.getVideoDetail(token, videoId);
        call.enqueue(new Callback<ApiResponse<VideoItem>>() {
            @Override
            public void onResponse(Call<ApiResponse<VideoItem>> call,
                                   Response<ApiResponse<VideoItem>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    callback.onError("视频详情加载失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<VideoItem>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getVideoDetail 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    public void getTags(DataCallback<List<TagItem>> callback) {
        // Takes no arguments and sends no token.
        Call<ApiResponse<TagListData>> call = apiService.getTags();
        call.enqueue(new Callback<ApiResponse<TagListData>>() {
            @Override
            public void onResponse(Call<ApiResponse<TagListData>> call,
                                   Response<ApiResponse<TagListData>> response) {
                // Unlike the video list methods, this also requires the inner list to be non-null,
                // so onSuccess never receives null here.
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null &&
                        response.body().getData().getList() != null) {
                    callback.onSuccess(response.body().getData().getList());
                } else {
                    callback.onError("标签加载失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<TagListData>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getTags 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    // ================================================================
    // 认证
    // ================================================================

    public void sendSmsCode(String phone, DataCallback<SmsCodeData> callback) {
        // Wraps the phone number in SmsCodeReq; no token is sent because this comes before login.
        Call<ApiResponse<SmsCodeData>> call = apiService.sendSmsCode(new SmsCodeReq(phone));
        call.enqueue(new Callback<ApiResponse<SmsCodeData>>() {
            @Override
            public void onResponse(Call<ApiResponse<SmsCodeData>> call,
                                   Response<ApiResponse<SmsCodeData>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // Prefers the server's message so the user sees the server's reason; for
                    // example a body with isSuccess false and msg "m" yields onError("m"), while
                    // an HTTP error with no parseable body yields the fixed fallback. An empty msg
                    // is passed through as it is, because only null is checked.
                    String msg = response.body() != null && response.body().getMsg() != null
                            ? response.body().getMsg() : "验证码发送失败，请稍后重试";
                    callback.onError(msg);
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<SmsCodeData>> call, Throwable t) {
                // Unlike most methods here, this failure path does not log the throwable; it only
                // sends the network message.
                callback.onError("网络连接失败，请检查网络");
            }
        });
    }

    public void smsLogin(String phone, String code, DataCallback<LoginData> callback) {
        // Sends the phone and the code the user typed together in one SmsLoginReq; on success the
        // LoginData is handed over as it is.
        Call<ApiResponse<LoginData>> call = apiService.smsLogin(new SmsLoginReq(phone, code));
        call.enqueue(new Callback<ApiResponse<LoginData>>() {
            @Override
            public void onResponse(Call<ApiResponse<LoginData>> call,
                                   Response<ApiResponse<LoginData>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // Same message rule as sendSmsCode: the server's msg wins whenever the body
                    // and msg are non-null, otherwise the login fallback text is used.
                    String msg = response.body() != null && response.body().getMsg() != null
                            ? response.body().getMsg() : "登录失败，请重试";
                    callback.onError(msg);
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<LoginData>> call, Throwable t) {
                callback.onError("网络连接失败，请检查网络");
            }
        });
    }

    // ================================================================
    // 内容与搜索
    // ================================================================

    public void getHomeData(DataCallback<HomeData> callback) {
        // Home data is requested without a token, so the same request is made whether or not a
        // user is logged in.
        Call<ApiResponse<HomeData>> call = apiService.getHome();
        call.enqueue(new Callback<ApiResponse<HomeData>>() {
            @Override
            public void onResponse(Call<ApiResponse<HomeData>> call,
                                   Response<ApiResponse<HomeData>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // The server's message is preferred when present, otherwise the fixed
                    // home-page fallback.
                    String msg = response.body() != null && response.body().getMsg() != null
                            ? response.body().getMsg() : "首页数据加载失败";
                    callback.onError(msg);
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<HomeData>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getHome 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    public void searchVideos(String keyword, int page, DataCallback<List<VideoItem>> callback) {
        // Uses the four-argument searchVideos with a null second argument and reads only getVideos
        // from the result; the creators part of the same response is ignored.
        Call<ApiResponse<SearchResultData>> call = apiService.searchVideos(keyword, null, page, PAGE_SIZE);
        call.enqueue(new Callback<ApiResponse<SearchResultData>>() {
            @Override
            public void onResponse(Call<ApiResponse<SearchResultData>> call,
                                   Response<ApiResponse<SearchResultData>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    // As with listVideos, the videos list itself is not null-checked before being
                    // passed on.
                    callback.onSuccess(response.body().getData().getVideos());
                } else {
                    callback.onError("搜索失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<SearchResultData>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("searchVideos 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    /** 搜索老师：仅返回 creators */
    public void searchCreators(String keyword, int page, DataCallback<List<CreatorItem>> callback) {
        // Passes "creator" as the second argument and reads only getCreators, so the same endpoint
        // and response type serve both video and teacher search; the two methods differ only in
        // that argument and in which list they read.
        Call<ApiResponse<SearchResultData>> call = apiService.searchVideos(keyword, "creator", page, PAGE_SIZE);
        call.enqueue(new Callback<ApiResponse<SearchResultData>>() {
            @Override
            public void onResponse(Call<ApiResponse<SearchResultData>> call,
                                   Response<ApiResponse<SearchResultData>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData().getCreators());
                } else {
                    callback.onError("老师加载失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<SearchResultData>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("searchCreators 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    /** 搜索音乐：按 audio 搜索，返回视频列表 */
    public void searchMusic(String keyword, int page, DataCallback<List<VideoItem>> callback) {
        // Calls the five-argument searchVideos overload with "audio" in the third position and a
        // null second argument; results are still read from getVideos, so a music search yields
        // VideoItem entries rather than a separate audio type.
        Call<ApiResponse<SearchResultData>> call = apiService.searchVideos(keyword, null, "audio", page, PAGE_SIZE);
        call.enqueue(new Callback<ApiResponse<SearchResultData>>() {
            @Override
            public void onResponse(Call<ApiResponse<SearchResultData>> call,
                                   Response<ApiResponse<SearchResultData>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData().getVideos());
                } else {
                    callback.onError("搜索失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<SearchResultData>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("searchMusic 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    // ================================================================
    // VIP 与支付
    // ================================================================

    public void getVipPlans(DataCallback<List<VipPlan>> callback) {
        // The plan list is requested without a token, and the list inside ApiResponse is passed to
        // onSuccess directly, with no wrapper type around it.
        Call<ApiResponse<List<VipPlan>>> call = apiService.getVipPlans();
        call.enqueue(new Callback<ApiResponse<List<VipPlan>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<VipPlan>>> call,
                                   Response<ApiResponse<List<VipPlan>>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    callback.onError("套餐列表加载失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<List<VipPlan>>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getVipPlans 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    public void getVipStatus(String token, DataCallback<VipStatus> callback) {
        // The caller supplies the token, so this class does not decide how it is formatted;
        // compare the coupon methods, which build it from UserManager.
        Call<ApiResponse<VipStatus>> call = apiService.getVip(token);
        call.enqueue(new Callback<ApiResponse<VipStatus>>() {
            @Override
            public void onResponse(Call<ApiResponse<VipStatus>> call,
                                   Response<ApiResponse<VipStatus>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // Any failure, including a server-side isSuccess false with a message, becomes
                    // this one fixed text.
                    callback.onError("查询 VIP 状态失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<VipStatus>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getVipStatus 网络失败: "), TAG);
                callback.onError("网络异常");
            }
        });
    }

    public void createVipOrder(String token, String plan, DataCallback<VipOrderResult> callback) {
        // Uses the single-argument VipOrderReq, so no coupon or purchase key is sent; the
        // overloads below build the three-argument form instead.
        Call<ApiResponse<VipOrderResult>> call = apiService.createVipOrder(token, new VipOrderReq(plan));
        call.enqueue(new Callback<ApiResponse<VipOrderResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<VipOrderResult>> call,
                                   Response<ApiResponse<VipOrderResult>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // Both null and empty server messages fall back to the fixed text, and the
                    // code is forwarded so callers can react to specific server codes; for example
                    // a body with msg "" and code 12 gives onError(fallback, 12), and a missing
                    // body gives onError(fallback, 0).
                    String msg = response.body() != null ? response.body().getMsg() : null;
                    callback.onError(
                            msg != null && !msg.isEmpty() ? msg : "创建订单失败",
                            response.body() != null ? response.body().getCode() : 0);
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<VipOrderResult>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("createVipOrder 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    public void createVipOrder(String token, String plan, String coupon,
                               DataCallback<VipOrderResult> callback) {
        // Delegates with purchaseKey null, so only the plan and coupon reach the request.
        createVipOrder(token, plan, coupon, null, callback);
    }

    public void createVipOrder(String token, String plan, String coupon, String purchaseKey,
                               DataCallback<VipOrderResult> callback) {
        // Builds the three-field VipOrderReq; coupon and purchaseKey are passed as given,
        // including null.
        Call<ApiResponse<VipOrderResult>> call =
                apiService.createVipOrder(token, new VipOrderReq(plan, coupon, purchaseKey));
        call.enqueue(new Callback<ApiResponse<VipOrderResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<VipOrderResult>> call,
                                   Response<ApiResponse<VipOrderResult>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // Same message and code handling as the two-argument createVipOrder: an empty
                    // msg is treated like a missing one.
                    String msg = response.body() != null ? response.body().getMsg() : null;
                    callback.onError(
                            msg != null && !msg.isEmpty() ? msg : "创建订单失败",
                            response.body() != null ? response.body().getCode() : 0);
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<VipOrderResult>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("createVipOrder 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    public void getFatefulCoupon(String couponId, DataCallback<VipCouponInfo> callback) {
        // peekInstance may return null, which is checked, so this runs even when no UserManager
        // exists yet.
        UserManager um = UserManager.peekInstance();
        String token = null;
        // The token is attached only when a raw token exists and is not blank (a token of only
        // spaces counts as absent); otherwise null is sent, so the coupon lookup is still made for
        // logged-out users.
        if (um != null && um.getToken() != null && !um.getToken().trim().isEmpty()) {
            // The header value comes from um.bearer(), not the raw token tested above.
            token = um.bearer();
        }
        Call<ApiResponse<VipCouponInfo>> call = apiService.getFatefulCoupon(token, couponId);
        call.enqueue(new Callback<ApiResponse<VipCouponInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<VipCouponInfo>> call,
                                   Response<ApiResponse<VipCouponInfo>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // Separates a server that answered successfully but returned no coupon from a
                    // real failure: in that case callbacks receive FATEFUL_COUPON_NONE_MESSAGE,
                    // while an HTTP error, a missing body or isSuccess false gives the generic
                    // coupon error.
                    boolean businessMiss =
                            response.isSuccessful()
                                    && response.body() != null
                                    && response.body().isSuccess();
                    callback.onError(businessMiss ? FATEFUL_COUPON_NONE_MESSAGE : "优惠券获取失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<VipCouponInfo>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getFatefulCoupon 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    /**
     * Public so callers can compare the onError message against it to recognise the no-coupon case
     * from getFatefulCoupon; Java allows the earlier use because it is a static constant.
     */
    public static final String FATEFUL_COUPON_NONE_MESSAGE = "今日暂无可领红包";

    public void getFatefulCouponStatus(String couponId, DataCallback<FatefulCouponStatusInfo> callback) {
        // Same token rule as getFatefulCoupon: bearer() is used only for a non-blank stored token,
        // otherwise the request goes out with null.
        UserManager um = UserManager.peekInstance();
        String token = null;
        if (um != null && um.getToken() != null && !um.getToken().trim().isEmpty()) {
            token = um.bearer();
        }
        Call<ApiResponse<FatefulCouponStatusInfo>> call =
                apiService.getFatefulCouponStatus(token, couponId);
        call.enqueue(new Callback<ApiResponse<FatefulCouponStatusInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FatefulCouponStatusInfo>> call,
                                   Response<ApiResponse<FatefulCouponStatusInfo>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // Unlike getFatefulCoupon, a successful response without data is not told
                    // apart here; every failure gets the same message.
                    callback.onError("红包状态查询失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<FatefulCouponStatusInfo>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getFatefulCouponStatus 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    /** 发起订单支付，返回 PaymentCharge；无支付数据或失败统一 onError */
    public void payVipOrder(String token, String orderId, String channel,
                            DataCallback<PaymentCharge> callback) {
        // The payment channel is wrapped in VipPayReq and sent with the order id and the caller's
        // token.
        Call<ApiResponse<PaymentCharge>> call =
                apiService.payVipOrder(token, orderId, new VipPayReq(channel));
        call.enqueue(new Callback<ApiResponse<PaymentCharge>>() {
            @Override
            public void onResponse(Call<ApiResponse<PaymentCharge>> call,
                                   Response<ApiResponse<PaymentCharge>> response) {
                ApiResponse<PaymentCharge> body = response.body();
                // A successful response is split by whether it carries payment data, because the
                // server may accept the request yet return nothing to pay with.
                if (response.isSuccessful() && body != null && body.isSuccess()) {
                    if (body.getData() == null) {
                        // Success with null data is reported as an error, with the server's
                        // non-empty msg or otherwise the fixed fallback text, so onSuccess always
                        // gets a non-null PaymentCharge.
                        callback.onError(
                                body.getMsg() != null && !body.getMsg().isEmpty()
                                        ? body.getMsg() : "会员支付即将开放");
                    } else {
                        callback.onSuccess(body.getData());
                    }
                } else {
                    // On failure the server's message is used whenever it is non-null, even if
                    // empty, and the code is forwarded, or 0 when the body is missing.
                    callback.onError(
                            body != null && body.getMsg() != null ? body.getMsg() : "发起支付失败",
                            body != null ? body.getCode() : 0);
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<PaymentCharge>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("payVipOrder 网络失败: "), TAG);
                callback.onError("网络异常");
            }
        });
    }

    public void listVipOrders(String token, int page, int size,
                              DataCallback<VipOrderPage> callback) {
        // Page and size come from the caller rather than PAGE_SIZE, and the fourth argument is
        // always "transactions".
        Call<ApiResponse<VipOrderPage>> call =
                apiService.listVipOrders(token, page, size, "transactions");
        call.enqueue(new Callback<ApiResponse<VipOrderPage>>() {
            @Override
            public void onResponse(Call<ApiResponse<VipOrderPage>> call,
                                   Response<ApiResponse<VipOrderPage>> response) {
                ApiResponse<VipOrderPage> body = response.body();
                if (response.isSuccessful() && body != null && body.isSuccess()) {
                    // Null data on a successful response becomes a default-constructed
                    // VipOrderPage, so onSuccess here never receives null.
                    callback.onSuccess(body.getData() != null
                            ? body.getData() : new VipOrderPage());
                } else {
                    // Failure passes the server's message when non-null, with its code, or the
                    // fixed text with 0 when the body is missing.
                    callback.onError(
                            body != null && body.getMsg() != null ? body.getMsg() : "订单加载失败",
                            body != null ? body.getCode() : 0);
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<VipOrderPage>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("listVipOrders 网络失败: "), TAG);
                callback.onError("网络异常");
            }
        });
    }

    /** 取消订单；失败回调给出可读 msg */
    public void cancelVipOrder(String token, String orderId, DataCallback<Void> callback) {
        // The response data is typed as Object and never read; only the success flags decide the
        // outcome.
        Call<ApiResponse<Object>> call = apiService.cancelVipOrder(token, orderId);
        call.enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> call,
                                   Response<ApiResponse<Object>> response) {
                ApiResponse<Object> body = response.body();
                if (response.isSuccessful() && body != null && body.isSuccess()) {
                    // The callback is typed Void, so null is the only possible value; the call
                    // itself is the signal that cancellation was accepted.
                    callback.onSuccess(null);
                } else {
                    // Uses only the one-argument onError, so any server code is not passed on even
                    // when a body exists.
                    callback.onError(
                            body != null && body.getMsg() != null ? body.getMsg() : "取消订单失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("cancelVipOrder 网络失败: "), TAG);
                callback.onError("网络异常");
            }
        });
    }

    public void getVipOrder(String token, String orderId, DataCallback<VipOrderStatus> callback) {
        // Looks up one order's status with the caller's token.
        Call<ApiResponse<VipOrderStatus>> call = apiService.getVipOrder(token, orderId);
        call.enqueue(new Callback<ApiResponse<VipOrderStatus>>() {
            @Override
            public void onResponse(Call<ApiResponse<VipOrderStatus>> call,
                                   Response<ApiResponse<VipOrderStatus>> response) {
                ApiResponse<VipOrderStatus> body = response.body();
                // Requires non-null data as well, so a successful response without a status counts
                // as failure.
                if (response.isSuccessful() && body != null && body.isSuccess()
                        && body.getData() != null) {
                    callback.onSuccess(body.getData());
                } else {
                    // The server's message is ignored; every failure gets the same text.
                    callback.onError("查询订单失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<VipOrderStatus>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getVipOrder 网络失败: "), TAG);
                callback.onError("网络异常");
            }
        });
    }

    // ================================================================
    // 扫码登录
    // ================================================================

    public void createQrcode(QrcodeReq req, DataCallback<QrcodeData> callback) {
        // The request object is passed through unchanged, and no token is sent.
        Call<ApiResponse<QrcodeData>> call = apiService.createQrcode(req);
        call.enqueue(new Callback<ApiResponse<QrcodeData>>() {
            @Override
            public void onResponse(Call<ApiResponse<QrcodeData>> call,
                                   Response<ApiResponse<QrcodeData>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // The server's message is used when present; otherwise the fixed QR-code
                    // fallback.
                    String msg = response.body() != null && response.body().getMsg() != null
                            ? response.body().getMsg() : "创建二维码失败，请重试";
                    callback.onError(msg);
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<QrcodeData>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("createQrcode 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    /**
     * Each call makes exactly one status request; any repeated polling and its timing are left to
     * the caller.
     */
    public void pollQrcodeStatus(String qrcodeId, DataCallback<QrcodeStatus> callback) {
        Call<ApiResponse<QrcodeStatus>> call = apiService.getQrcodeStatus(qrcodeId);
        call.enqueue(new Callback<ApiResponse<QrcodeStatus>>() {
            @Override
            public void onResponse(Call<ApiResponse<QrcodeStatus>> call,
                                   Response<ApiResponse<QrcodeStatus>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // All non-success outcomes share one short message, so callers cannot tell an
                    // expired code from a server error by the text alone.
                    callback.onError("轮询失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<QrcodeStatus>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("pollQrcodeStatus 网络失败: "), TAG);
                callback.onError("网络异常");
            }
        });
    }

    // ================================================================
    // 用户信息
    // ================================================================

    public void thunderRegisterWithLicense(String licenseCode, String dropCardCode,
                                           DataCallback<LoginData> callback) {
        // Both codes are wrapped in ThunderRegisterReq and sent without a token; on success the
        // result has the same LoginData type as smsLogin.
        Call<ApiResponse<LoginData>> call =
                apiService.thunderRegisterWithLicense(
                        new ThunderRegisterReq(licenseCode, dropCardCode));
        call.enqueue(new Callback<ApiResponse<LoginData>>() {
            @Override
            public void onResponse(Call<ApiResponse<LoginData>> call,
                                   Response<ApiResponse<LoginData>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // The server's message is preferred when present; otherwise the fixed
                    // activation fallback.
                    String msg = response.body() != null && response.body().getMsg() != null
                            ? response.body().getMsg() : "License 激活失败";
                    callback.onError(msg);
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<LoginData>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("thunderRegisterWithLicense 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    public void postExternalVipRefresh(String token, String device, String system, String version,
                                       DataCallback<VipStatus> callback) {
        // Sends device, system and version in ExternalVipRefreshReq with the caller's token; the
        // result has the same VipStatus type that getVipStatus returns.
        Call<ApiResponse<VipStatus>> call =
                apiService.postExternalVipRefresh(token, new ExternalVipRefreshReq(device, system, version));
        call.enqueue(new Callback<ApiResponse<VipStatus>>() {
            @Override
            public void onResponse(Call<ApiResponse<VipStatus>> call,
                                   Response<ApiResponse<VipStatus>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // The server's message is preferred when present; otherwise the fixed refresh
                    // fallback.
                    String msg = response.body() != null && response.body().getMsg() != null
                            ? response.body().getMsg() : "外部 VIP 刷新失败";
                    callback.onError(msg);
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<VipStatus>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("postExternalVipRefresh 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    // ================================================================
    // 排行榜
    // ================================================================

    public void getRankingBoards(DataCallback<RankingCatalog> callback) {
        // The single argument to getRankingBoards is always null here, so the catalog is requested
        // without it.
        Call<ApiResponse<RankingCatalog>> call = apiService.getRankingBoards(null);
        call.enqueue(new Callback<ApiResponse<RankingCatalog>>() {
            @Override
            public void onResponse(Call<ApiResponse<RankingCatalog>> call,
                                   Response<ApiResponse<RankingCatalog>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    callback.onError("榜单加载失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<RankingCatalog>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getRankingBoards 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    public void getRankingBoard(String token, Integer boardId, DataCallback<RankingBoardData> callback) {
        // boardId is a boxed Integer and is passed through unchanged, so a null id reaches the
        // service as null.
        Call<ApiResponse<RankingBoardData>> call = apiService.getRankingBoard(token, boardId);
        call.enqueue(new Callback<ApiResponse<RankingBoardData>>() {
            @Override
            public void onResponse(Call<ApiResponse<RankingBoardData>> call,
                                   Response<ApiResponse<RankingBoardData>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    // Shares its failure text with getRankingBoards, so the message alone does not
                    // show which of the two requests failed.
                    callback.onError("榜单加载失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<RankingBoardData>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getRankingBoard 网络失败: "), TAG);
                callback.onError("网络异常，请检查网络后重试");
            }
        });
    }

    public void getProfile(String token, DataCallback<UserInfo> callback) {
        // Profile lookup uses the caller's token; any failure in onResponse gets one fixed
        // message.
        Call<ApiResponse<UserInfo>> call = apiService.getProfile(token);
        call.enqueue(new Callback<ApiResponse<UserInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<UserInfo>> call,
                                   Response<ApiResponse<UserInfo>> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess() && response.body().getData() != null) {
                    callback.onSuccess(response.body().getData());
                } else {
                    callback.onError("查询用户信息失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getProfile 网络失败: "), TAG);
                callback.onError("网络异常");
            }
        });
    }

    public void getLegalDocument(String type, DataCallback<LegalDocumentDto> callback) {
        // The document type string is passed through as given and no token is sent.
        Call<ApiResponse<LegalDocumentDto>> call = apiService.getLegalDocument(type);
        call.enqueue(new Callback<ApiResponse<LegalDocumentDto>>() {
            @Override
            public void onResponse(Call<ApiResponse<LegalDocumentDto>> call,
                                   Response<ApiResponse<LegalDocumentDto>> response) {
                ApiResponse<LegalDocumentDto> body = response.body();
                // Uses the same four checks as the other methods but reads the body once into a
                // local instead of calling response.body() repeatedly.
                if (response.isSuccessful() && body != null && body.isSuccess() && body.getData() != null) {
                    callback.onSuccess(body.getData());
                } else {
                    callback.onError("协议加载失败");
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<LegalDocumentDto>> call, Throwable t) {
                Helpers.logThrowable(t, new StringBuilder("getLegalDocument 网络失败: "), TAG);
                callback.onError("网络异常");
            }
        });
    }
}
