/*
 * Runs the VIP purchase screen: it loads plans and the signed-in user's VIP status at creation and
 * publishes everything through a single state flow that callbacks rewrite with copy(). A purchase
 * runs confirmPurchase, then createOrder, then initiatePayment, then startPolling, and polling
 * ends when the order is paid or when the payment code is reissued or marked expired. A 结缘券 coupon
 * is fetched once plans arrive; applying it can move the selection to the cheapest plan and
 * rebuild a payment session that was issued without the coupon. A background collector removes the
 * coupon when it expires. Guests get a status check that can show a cover, then a login request,
 * then a coupon fetch, coordinated through the fateful* flags.
 */
package com.dormevan.app.dance.ui.vip.screen

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.channel.ChannelCallback
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.channel.ChannelServiceLocator
import com.dormevan.app.dance.model.PaymentCharge as PaymentInitResult
import com.dormevan.app.dance.channel.PaymentProvider
import com.dormevan.app.dance.channel.RedeemCodeProvider
import com.dormevan.app.dance.channel.RedeemResult
import com.dormevan.app.dance.channel.VipProvider
import com.dormevan.app.dance.identity.AnonymousIdentityRepository
import com.dormevan.app.dance.identity.SessionExpiry
import com.dormevan.app.dance.model.FatefulCouponStatusInfo
import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.model.VipOrderResult
import com.dormevan.app.dance.model.VipOrderStatus
import com.dormevan.app.dance.model.VipPlan
import com.dormevan.app.dance.model.VipStatus
import com.dormevan.app.dance.model.bestSavingPlan
import com.dormevan.app.dance.model.isApplicableTo
import com.dormevan.app.dance.model.isAvailableAt
import com.dormevan.app.dance.model.payableCentsFor
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.network.UserManager
import com.dormevan.app.dance.network.UserSession
import com.dormevan.app.dance.ui.vip.FatefulCouponCountdown
import com.dormevan.app.dance.ui.vip.FatefulGrabAction
import com.dormevan.app.dance.ui.vip.FatefulLoginResultAction
import com.dormevan.app.dance.ui.vip.fatefulGrabActionFor
import com.dormevan.app.dance.ui.vip.fatefulLoginResultActionFor
import com.dormevan.app.dance.ui.vip.shouldShowFatefulCoverForGuest
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * VIP 引导页 ViewModel。
 *
 * 默认通过 ChannelServiceLocator 获取通道实现，也可由构造参数替换。
 */
class VipGuideViewModel @JvmOverloads constructor(
    application: Application,
    /** VIP 套餐提供者 */
    private val vipProvider: VipProvider = ChannelServiceLocator.vipProvider,
    /** 兑换码提供者 */
    private val redeemCodeProvider: RedeemCodeProvider = ChannelServiceLocator.redeemCodeProvider,
    /** 应用内支付（发起支付、查单） */
    private val paymentProvider: PaymentProvider = ChannelServiceLocator.paymentProvider,
    /** 按设备 id 拉取结缘券 */
    private val couponFetcher: (String, RemoteDataSource.DataCallback<VipCouponInfo>) -> Unit =
        VipGuideViewModelFatefulCouponFetcher,
    /** 按设备 id 拉取天降红包状态 */
    private val statusFetcher: (String, RemoteDataSource.DataCallback<FatefulCouponStatusInfo>) -> Unit =
        VipGuideViewModelFatefulStatusFetcher,
) : AndroidViewModel(application) {

    /**
     * The initial state takes login status and channel switches as snapshots at construction; only
     * isLoggedIn is refreshed later, by the UserSession collector and onLoginResult.
     */
    internal val _uiState = MutableStateFlow(
        VipGuideUiState(
            isLoggedIn = UserManager.getInstance().isLoggedIn(),
            enableInAppPay = ChannelConfig.enableInAppPay,
            enableRedeemCode = ChannelConfig.enableRedeemCode,
        ),
    )
    /**
     * Read-only view for the UI; all writes go through _uiState inside this class or in tests.
     */
    val uiState: StateFlow<VipGuideUiState> = _uiState.asStateFlow()

    /** 当前订单轮询任务 */
    internal var pollingJob: Job? = null

    /** 页面是否可见；付款码到期时，可见则就地重出码。 */
    private var isPageVisible: Boolean = true

    /**
     * 已为哪张结缘券触发过「无同步券单重出」——按券 id 去重，
     * 每张券最多重出付款码一轮（见 [reissuePaymentIfStaleForCoupon]）。
     */
    internal var reissuedForCouponId: String? = null

    /**
     * Both collectors are launched before the first loads, so the expiry watcher is already
     * running when a coupon first lands in state.
     */
    init {
        // 监听登录态变化
        viewModelScope.launch {
            // The emitted user value is ignored; every emission re-reads isLoggedIn from
            // UserManager.
            UserSession.user.collect {
                _uiState.value = _uiState.value.copy(
                    isLoggedIn = UserManager.getInstance().isLoggedIn(),
                )
            }
        }

        viewModelScope.launch {
            // Suspends for the whole life of viewModelScope, so it needs its own coroutine.
            expireCouponsWhenDue()
        }

        // loadVipStatus returns at once for guests; loadVipPlans triggers the coupon load when it
        // succeeds.
        loadVipStatus()
        loadVipPlans()
    }

    /** 已为哪个登录 token 拉过结缘券，避免重复拉取。 */
    internal var fatefulFetchedForToken: String? = null

    /** 游客点了领取、正在等待登录结果。 */
    internal var fatefulLoginPending: Boolean = false

    /** 主动领券请求进行中，防止重复拉取。 */
    internal var fatefulDirectRevealInFlight: Boolean = false

    /**
     * Does nothing when there is no payment session.
     */
    internal fun markPaymentExpiredForTest() {
        _uiState.update { state ->
            state.payment?.let { state.copy(payment = it.copy(expired = true)) } ?: state
        }
    }

    /**
     * Overwrites only orderStatus, leaving every other session field unchanged; does nothing
     * without a session.
     */
    internal fun markPaymentStatusForTest(status: String) {
        _uiState.update { state ->
            state.payment?.let { state.copy(payment = it.copy(orderStatus = status)) } ?: state
        }
    }

    /** 页面可见性变化；离开→回到前台时就地恢复过期的支付码。 */
    fun setPageVisible(isPageVisible: Boolean) {
        // Only a hidden-to-visible transition counts; the field starts true, so repeated true
        // calls never resume the code.
        val becameVisible = isPageVisible && !this.isPageVisible
        this.isPageVisible = isPageVisible
        if (becameVisible) resumeExpiredCode()
    }

    /**
     * Also cancels polling explicitly, on top of the viewModelScope teardown.
     */
    public override fun onCleared() {
        super.onCleared()
        pollingJob?.cancel()
    }

    /** 加载 VIP 套餐列表 */
    private fun loadVipPlans() {
        // Clears any earlier error so that a retry starts from a clean loading state.
        _uiState.update { it.copy(isLoading = true, error = null) }

        vipProvider.loadPlans(object : ChannelCallback<List<VipPlan>> {
            override fun onSuccess(data: List<VipPlan>) {
                // Null for an empty list, in which case the current selection is kept unchanged.
                val firstPlanId = data.firstOrNull()?.id
                // Selection priority is best saving plan for an available coupon, then the
                // existing selection, then the first plan. Example: plans [a, b] with no coupon
                // and no selection selects a; with a coupon whose best saving plan is b, it
                // selects b even when a was already chosen.
                _uiState.update {
                    // 有可用结缘券时优先选最省钱的套餐，否则保留原选择或默认第一档
                    val couponPlanId = it.coupon
                        ?.takeIf { c -> c.isAvailableAt(System.currentTimeMillis()) }
                        ?.let { c -> bestSavingPlan(data, c)?.id }
                    it.copy(
                        isLoading = false,
                        error = null,
                        plans = data,
                        selectedPlanId = couponPlanId ?: it.selectedPlanId ?: firstPlanId,
                    )
                }
                // 套餐到手后再拉结缘券；拉券异常不影响套餐展示
                if (data.isNotEmpty()) {
                    // runCatching only covers exceptions thrown while starting the fetch; fetch
                    // errors reach the callbacks instead.
                    runCatching { loadFatefulCoupon() }.onFailure { t ->
                        Log.w(TAG, "结缘券拉取失败，会员页照常工作", t)
                    }
                }
                // Fires on every successful load, including retries.
                Analytics.track(
                    "vip_plan_view",
                    mapOf(
                        "plan_count" to data.size,
                        "recommended_plan_id" to "",
                    ),
                )
                Log.d(TAG, "Loaded ${data.size} VIP plans from provider")
            }

            // Plans from an earlier success stay in state; only the loading flag and the error
            // change.
            override fun onError(message: String) {
                _uiState.update {
                    it.copy(isLoading = false, error = message)
                }
                Log.w(TAG, "VIP 套餐加载失败: $message")
            }
        })
    }

    /** 加载 VIP 状态 */
    private fun loadVipStatus() {
        val userManager = UserManager.getInstance()
        // Guests get no status request and no state change.
        if (!userManager.isLoggedIn()) {
            Log.d(TAG, "用户未登录，跳过 VIP 状态查询")
            return
        }

        val bearer = userManager.bearer()
        vipProvider.loadStatus(bearer, object : ChannelCallback<VipStatus> {
            override fun onSuccess(data: VipStatus) {
                // The state gets the whole status, while UserManager gets only the three fields
                // below.
                _uiState.update { it.copy(vipStatus = data) }
                // 同步更新 UserManager
                userManager.updateVipStatus(
                    data.isVip,
                    data.vipExpireAt,
                    data.isVipExpiringSoon,
                )
                Log.d(TAG, "VIP 状态: isVip=${data.isVip}")
            }

            override fun onError(message: String) {
                Log.w(TAG, "VIP 状态查询失败: $message")
                // 设备未开通授权时单独展示提示
                if (message == "本设备尚未开通授权，请前往雷石 KTV 购买 License 后重试") {
                    _uiState.update { it.copy(hostAppMissingPrompt = message) }
                }
            }
        })
    }

    /**
     * 创建订单并发起支付。未登录时提示先登录；已有下单或支付在途时忽略重复点击。
     */
    private fun createOrder(planId: String) {
        val userManager = UserManager.getInstance()
        // Guests get an error message, and no order is created.
        if (!userManager.isLoggedIn()) {
            _uiState.update { it.copy(error = "请先登录") }
            return
        }
        // 防重复下单
        if (_uiState.value.isCreatingOrder || _uiState.value.isInitiatingPayment) {
            Log.d(TAG, "已有下单在途，忽略重复点击")
            return
        }
        // Clears any earlier session-expired mark so that the new attempt can report its own
        // result.
        _uiState.update { it.copy(error = null, isCreatingOrder = true, sessionExpired = false) }

            // 带上当前可用且适用于该套餐的结缘券 id
            val planForCoupon = _uiState.value.plans.firstOrNull { it.id == planId }
            val now = System.currentTimeMillis()
            // Drops a coupon that has expired since it was stored, so an expired id is never sent
            // with the order.
            pruneExpiredCoupon(now)
            // A coupon is attached only if the plan exists in the list, the coupon is available
            // now and it applies to that plan; otherwise couponId becomes an empty string.
            val applicableCoupon = _uiState.value.coupon
                ?.takeIf { coupon ->
                    planForCoupon != null &&
                        coupon.isAvailableAt(now) &&
                        coupon.isApplicableTo(planForCoupon)
                }
            val couponId = applicableCoupon?.id.orEmpty()

            // If the identity repository throws, the order goes out with an empty device id and is
            // not blocked.
            val deviceId = try {
                AnonymousIdentityRepository.getInstance(getApplication()).anonymousUserId()
            } catch (e: Exception) {
                ""
            }

            val bearer = userManager.bearer()
            vipProvider.createOrder(bearer, planId, couponId, deviceId, object : ChannelCallback<VipOrderResult> {
                // Single-argument failures are routed to the coded overload with code 0.
                override fun onError(message: String) {
                    onError(message, 0)
                }

                override fun onSuccess(data: VipOrderResult) {
                    // orderSuccess is set before payment starts, so it means the order exists, not
                    // that it is paid.
                    _uiState.update { it.copy(isCreatingOrder = false, orderSuccess = true) }
                    Analytics.track(
                        "vip_order_create",
                        mapOf("plan_id" to planId, "order_id" to data.orderId, "amount" to data.amount),
                    )
                    Log.d(TAG, "订单创建成功: ${data.orderId}")
                    // couponId travels into the PaymentSession, which is how
                    // reissuePaymentIfStaleForCoupon later tells whether a code carries a coupon.
                    initiatePayment(data, planId, couponId)
                }

                override fun onError(message: String, code: Int) {
                    // SessionExpiry decides from the code alone whether the UI should show the
                    // session as expired.
                    val expired = SessionExpiry.isExpired(code)
                    _uiState.update { it.copy(isCreatingOrder = false, error = message, sessionExpired = expired) }
                    Log.w(TAG, "订单创建失败: $message (code=$code, 会话过期=$expired)")
                }
            })
    }

    /** 为已创建的订单发起支付，拿到付款码后开始轮询。 */
    private fun initiatePayment(result: VipOrderResult, fallbackPlanId: String, couponId: String = "") {
        val userManager = UserManager.getInstance()
        // The server's plan id wins when it is non-blank. Example: planId "" or null falls back to
        // the plan id that was clicked.
        val planId = result.planId?.takeIf { it.isNotBlank() } ?: fallbackPlanId
        // planName is empty when the plan is no longer in the loaded list.
        val planName = _uiState.value.plans.firstOrNull { it.id == planId }?.name.orEmpty()
        _uiState.update { it.copy(error = null, isInitiatingPayment = true, sessionExpired = false) }
        val bearer = userManager.bearer()
        val orderId = result.orderId
        paymentProvider.initiate(
            bearer,
            orderId,
            ChannelConfig.paymentChannel,
            object : ChannelCallback<PaymentInitResult> {
                override fun onSuccess(data: PaymentInitResult) {
                    _uiState.update {
                        // The session records order, plan, amount, code and coupon; a null amount
                        // is stored as 0 cents.
                        it.copy(
                            isInitiatingPayment = false,
                            payment = PaymentSession(
                                orderId = orderId,
                                planId = planId,
                                planName = planName,
                                amountCents = result.amount ?: 0,
                                outOrderNo = data.outOrderNo.orEmpty(),
                                orderStatus = data.status,
                                codeUrl = data.codeUrl(),
                                expireAtSeconds = data.expireAt,
                                couponId = couponId,
                            ),
                        )
                    }
                    // Polling starts only after the session is stored, because the loop stops as
                    // soon as it finds no session for this order.
                    startPolling(orderId)
                }

                override fun onError(message: String) {
                    // The flag is cleared, but the order already exists and no payment session is
                    // created for it.
                    _uiState.update { it.copy(isInitiatingPayment = false, error = message) }
                }
            },
        )
    }

    /** 查询一次订单状态；查询失败时返回 null。 */
    private suspend fun queryOrderOnce(orderId: String): VipOrderStatus? =
        suspendCancellableCoroutine { cont ->
            val bearer = UserManager.getInstance().bearer()
            // Turns the callback into a suspend call; a failed query resumes with null so the
            // poller can skip that tick.
            paymentProvider.queryOrder(
                bearer,
                orderId,
                object : ChannelCallback<VipOrderStatus> {
                    override fun onSuccess(data: VipOrderStatus) {
                        cont.resume(data)
                    }

                    override fun onError(message: String) {
                        cont.resume(null)
                    }
                },
            )
        }

    /**
     * 轮询订单状态，直到已支付、会话被替换或协程取消。
     * 轮询满 [CODE_REFRESH_AFTER_MS] 后：页面可见则就地重出码；
     * 页面不可见且码仍在效期内则继续等待；否则标记付款码已过期。
     */
    internal fun startPolling(orderId: String) {
        // Only one poll loop runs at a time; starting a new one cancels the previous one.
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            // The refresh deadline counts from when this loop starts, so each reissue, which calls
            // startPolling again, gets a fresh five minutes.
            val refreshDeadline = System.currentTimeMillis() + CODE_REFRESH_AFTER_MS
            while (isActive) {
                // Waits first, so the first query goes out three seconds after polling starts.
                delay(POLL_INTERVAL_MS)
                val current = _uiState.value.payment
                // Stops quietly once the session is dismissed or replaced by another order.
                if (current == null || current.orderId != orderId) return@launch
                // A failed query skips the rest of this tick, including the deadline check, which
                // therefore runs only after successful queries.
                val status = queryOrderOnce(orderId) ?: continue
                // Checked again inside update because the session may have changed while the query
                // was suspended.
                _uiState.update { state ->
                    val payment = state.payment
                    if (payment != null && payment.orderId == orderId) {
                        state.copy(payment = payment.copy(orderStatus = status.status))
                    } else {
                        state
                    }
                }
                // A paid order refreshes VIP status and ends polling; the payment session is left
                // in state.
                if (status.isPaid) {
                    Log.d(TAG, "订单已支付: $orderId")
                    loadVipStatus()
                    return@launch
                }
                // Checked on every successful tick once five minutes have passed, roughly 100
                // ticks at three seconds each.
                if (System.currentTimeMillis() >= refreshDeadline) {
                    val session = _uiState.value.payment
                    // Keeps waiting only while the page is hidden and the server expiry is still
                    // in the future. Example: hidden with expireAtSeconds 60 s ahead keeps
                    // polling; hidden with expireAtSeconds 0 marks the code expired.
                    val waitForCode = session != null &&
                        session.orderId == orderId &&
                        session.expireAtSeconds > 0L &&
                        System.currentTimeMillis() / 1000 < session.expireAtSeconds &&
                        !isPageVisible
                    if (!waitForCode) {
                        val latest = _uiState.value.payment
                        // A visible page gets a new code for the same order at once;
                        // reissuePayment starts a new loop when it succeeds.
                        if (latest != null && latest.orderId == orderId && isPageVisible) {
                            Log.d(TAG, "付款码到期，页面仍在前台，就地重出码: order=$orderId")
                            reissuePayment(latest)
                            return@launch
                        }
                        // A hidden page gets an expired mark instead; setPageVisible later calls
                        // resumeExpiredCode, which can issue a new code.
                        _uiState.update { state ->
                            val payment = state.payment
                            if (payment != null && payment.orderId == orderId) {
                                state.copy(payment = payment.copy(expired = true))
                            } else {
                                state
                            }
                        }
                        return@launch
                    }
                    Log.d(TAG, "刷新节奏到点但码未到期，继续等待: order=$orderId")
                }
            }
        }
    }

    /**
     * Falls back to an empty string if the identity repository throws.
     */
    private fun currentDeviceId(): String =
        try {
            AnonymousIdentityRepository.getInstance(getApplication()).anonymousUserId()
        } catch (e: Exception) {
            ""
        }

    /**
     * Only reveal requests are de-duplicated by fatefulDirectRevealInFlight; the flag is cleared
     * by a reveal that applies, or by showFatefulGuestNotice or hideFatefulGuestCover.
     */
    private fun fetchFatefulCouponAfterLogin(revealFatefulCover: Boolean) {
        if (revealFatefulCover) {
            if (fatefulDirectRevealInFlight) return
            fatefulDirectRevealInFlight = true
        }
        val deviceId = currentDeviceId()
        couponFetcher(deviceId, object : RemoteDataSource.DataCallback<VipCouponInfo> {
            override fun onSuccess(data: VipCouponInfo) {
                applyFatefulCoupon(data, revealFatefulCover)
            }

            override fun onError(message: String) {
                // If the device id was not usable, the request is handed to the identity-wait loop
                // at attempt 1 rather than reported.
                if (!shouldFetchCouponWith(deviceId)) {
                    loadFatefulCouponWhenIdentityReady(1, revealFatefulCover)
                    return
                }
                Log.d(TAG, "登录后取结缘券失败: $message")
                // Only the reveal path shows the guest a notice; background fetches fail silently.
                if (revealFatefulCover) showFatefulGuestNotice(fatefulGuestNoticeFor(message))
            }
        })
    }

    /** 登录后按 token 去重拉取一次结缘券。 */
    private fun fetchFatefulCouponOnLogin() {
        val userManager = UserManager.getInstance()
        // Needs a signed-in user and loaded plans; until plans arrive, loadVipPlans handles the
        // fetch through loadFatefulCoupon.
        if (!userManager.isLoggedIn() || _uiState.value.plans.isEmpty()) return
        val token = userManager.getToken()
        // De-duplicated by token; loadFatefulCoupon records the token too, so a later login call
        // with the same token does nothing.
        if (token == fatefulFetchedForToken) return
        fatefulFetchedForToken = token
        // The cover is revealed only when the login began from the guest grab button; otherwise
        // any cover is just hidden.
        val revealFatefulCover = fatefulLoginPending
        if (!revealFatefulCover) hideFatefulGuestCover()
        fetchFatefulCouponAfterLogin(revealFatefulCover)
    }

    /**
     * The notice also closes the cover and releases the reveal guard, so the guest can tap again
     * later.
     */
    private fun showFatefulGuestNotice(message: String) {
        fatefulDirectRevealInFlight = false
        _uiState.update {
            it.copy(
                fatefulGuestNotice = message,
                fatefulGuestCoverVisible = false,
            )
        }
    }

    private fun hideFatefulGuestCover() {
        fatefulDirectRevealInFlight = false
        _uiState.update {
            it.copy(fatefulGuestCoverVisible = false)
        }
    }

    /**
     * Only this exact server message gets the "none today" text; every other error gets the
     * network text.
     */
    private fun fatefulGuestNoticeFor(message: String): String =
        if (message == "今日暂无可领红包") {
            "今天没有可以领的红包了，明天再来"
        } else {
            "网络不太稳，红包没打开，请稍后再试"
        }

    /** 加载结缘券：游客只拉取天降红包状态，已登录则等设备身份就绪后拉券。 */
    fun loadFatefulCoupon() {
        val userManager = UserManager.getInstance()
        // Guests get only the status check, starting at attempt 0.
        if (!userManager.isLoggedIn()) {
            loadGuestFatefulStatus(0)
            return
        }
        // Recording the token here stops fetchFatefulCouponOnLogin from fetching again for the
        // same login.
        fatefulFetchedForToken = userManager.getToken()
        loadFatefulCouponWhenIdentityReady(0, false)
    }

    /** 处理外部传入的结缘券 id。 */
    fun consumeFatefulCouponIdFromIntent(couponId: String) {
        // Surrounding whitespace is dropped; a blank id is ignored.
        val trimmed = couponId.trim()
        if (trimmed.isBlank()) return
        loadFatefulCouponById(trimmed)
    }

    private fun loadFatefulCouponById(couponId: String) {
        // Does nothing for guests or when the device id is empty.
        if (!UserManager.getInstance().isLoggedIn()) return
        val deviceId = try {
            AnonymousIdentityRepository.getInstance(getApplication()).anonymousUserId()
        } catch (e: Exception) {
            ""
        }
        if (deviceId.isEmpty()) return
        couponFetcher(deviceId, object : RemoteDataSource.DataCallback<VipCouponInfo> {
            override fun onSuccess(data: VipCouponInfo) {
                // The fetch is keyed by device id, so a returned coupon with a different id is
                // dropped.
                if (data.id == couponId) applyFatefulCoupon(data, false)
            }

            override fun onError(message: String) {
                Log.d(TAG, "结缘优惠券暂不可用: $message")
            }
        })
    }

    /**
     * 应用拿到的结缘券：券不可用时按需提示；未选套餐、仍选默认第一档或当前套餐
     * 用券不更便宜时，切到最省钱的套餐并清掉旧付款会话。
     * [revealFatefulCover] 为 true 时关闭游客封面并记录券 id。
     */
    private fun applyFatefulCoupon(coupon: VipCouponInfo, revealFatefulCover: Boolean) {
        // An unavailable coupon is never stored; the reveal path explains why to the guest.
        if (!coupon.isAvailableAt(System.currentTimeMillis())) {
            if (revealFatefulCover) showFatefulGuestNotice("今天没有可以领的红包了，明天再来")
            return
        }
        if (revealFatefulCover) fatefulDirectRevealInFlight = false
        // Set inside update, whose lambda can run more than once on contention, so it holds the
        // result of the run that was committed.
        var selectBest = false
        _uiState.update { state ->
            val defaultId = state.plans.firstOrNull()?.id
            val best = bestSavingPlan(state.plans, coupon)
            val previous = state.plans.firstOrNull { it.id == state.selectedPlanId }
            // True when the current selection is not in the list or the coupon does not lower its
            // price. Example: price 3000 with payable 3000 gives true.
            val previousWithoutSaving =
                previous == null || coupon.payableCentsFor(previous) >= previous.price
            // Switches only when no order or payment is in flight and the user has not picked a
            // plan that already saves. Example: a 1000 (default, selected) and b 3000 with best b
            // switches to b.
            selectBest = best != null && !state.isCreatingOrder && !state.isInitiatingPayment && (
                state.selectedPlanId == null ||
                    state.selectedPlanId == defaultId ||
                    previousWithoutSaving
                ) && best.id != state.selectedPlanId
            // Switching plans also drops the payment session and error, since any code belongs to
            // the old plan.
            var next = if (selectBest && best != null) {
                state.copy(
                    coupon = coupon,
                    selectedPlanId = best.id,
                    error = null,
                    payment = null,
                )
            } else {
                state.copy(coupon = coupon)
            }
            // The reveal path closes the cover and records which coupon was shown.
            if (revealFatefulCover) {
                next = next.copy(
                    fatefulGuestCoverVisible = false,
                    fatefulRevealSkipCoverCouponId = coupon.id,
                )
            }
            next
        }
        // The session was cleared inside update, so its poll loop is stopped here.
        if (selectBest) {
            pollingJob?.cancel()
            pollingJob = null
        }
        // 已有付款码未带券时，按券重建
        reissuePaymentIfStaleForCoupon()
    }

    /** 监听结缘券变化，到期时从页面状态清除。 */
    private suspend fun expireCouponsWhenDue() {
        // Reacts only to coupon changes; collectLatest abandons the wait for the previous coupon,
        // and a null coupon starts no wait.
        _uiState.map { it.coupon }.distinctUntilChanged().collectLatest { coupon ->
            if (coupon != null) pruneWhenExpired(coupon)
        }
    }

    private suspend fun pruneWhenExpired(coupon: VipCouponInfo) {
        // A coupon whose expiry cannot be parsed is never removed by this watcher.
        val expiresAt = FatefulCouponCountdown.parseExpiresAtMillis(coupon.expiresAt) ?: return
        while (true) {
            val now = System.currentTimeMillis()
            // isAvailableAt decides when the coupon is gone; the parsed time only sets how long to
            // sleep.
            if (!coupon.isAvailableAt(now)) {
                pruneExpiredCoupon(now)
                return
            }
            // Sleeps at most 60 s per round. Example: 150 s remaining sleeps 60, 60, then 30 s.
            delay((expiresAt - now).coerceAtMost(COUPON_EXPIRY_RECHECK_MAX_MS))
        }
    }

    /** 结缘券在 [now] 已不可用时从页面状态清除。 */
    fun pruneExpiredCoupon(now: Long) {
        val coupon = _uiState.value.coupon ?: return
        if (coupon.isAvailableAt(now)) return
        // Compared by id at write time, so a coupon swapped in meanwhile is not cleared.
        _uiState.update { state ->
            if (state.coupon?.id == coupon.id) state.copy(coupon = null) else state
        }
        Log.d(TAG, "结缘券已过期，从页面状态清除: coupon=${coupon.id}")
    }

    /** 已登录用户确保已拉取结缘券。 */
    fun ensureFatefulCouponForSignedInUser() {
        fetchFatefulCouponOnLogin()
    }

    /** 游客拉取天降红包状态，决定是否展示红包封面。 */
    internal fun loadGuestFatefulStatus(attempt: Int) {
        // Signed-in users skip this; their coupon comes through
        // loadFatefulCouponWhenIdentityReady.
        if (UserManager.getInstance().isLoggedIn()) return
        val deviceId = currentDeviceId()
        statusFetcher(deviceId, object : RemoteDataSource.DataCallback<FatefulCouponStatusInfo> {
            override fun onSuccess(data: FatefulCouponStatusInfo) {
                // The first argument is true when the user is signed in or the status says no
                // login is needed; the second is always true.
                val shouldShowCover = shouldShowFatefulCoverForGuest(
                    UserManager.getInstance().isLoggedIn() || !data.loginRequired,
                    true,
                )
                // canDraw is stored alongside so the cover can show whether drawing is possible.
                _uiState.update { state ->
                    state.copy(
                        fatefulGuestCoverVisible = shouldShowCover,
                        fatefulGuestCoverCanDraw = data.canDraw,
                    )
                }
            }

            override fun onError(message: String) {
                // Retries with a linearly growing delay: attempt 0 waits 400 ms, attempt 1 waits
                // 800 ms, and so on, until shouldRetryForIdentity refuses.
                if (shouldRetryForIdentity(deviceId, attempt)) {
                    viewModelScope.launch {
                        delay(400L * (attempt + 1))
                        loadGuestFatefulStatus(attempt + 1)
                    }
                    return
                }
                Log.d(TAG, "天降红包状态暂不可用，不展示红包封面: $message")
            }
        })
    }

    /**
     * 设备身份就绪后拉取结缘券；未就绪时每 400ms 重试一次，超过重试次数则放弃。
     * [revealFatefulCover] 为 true 时，失败会给出提示。
     */
    private fun loadFatefulCouponWhenIdentityReady(
        attempt: Int,
        revealFatefulCover: Boolean,
    ) {
        // If the user signed out during retries, a reveal closes the cover and stops.
        if (!UserManager.getInstance().isLoggedIn()) {
            if (revealFatefulCover) hideFatefulGuestCover()
            return
        }
        val deviceId = currentDeviceId()
        // Until the device id is usable, retries run every 400 ms; when retries are refused, only
        // the reveal path tells the guest.
        if (!shouldFetchCouponWith(deviceId)) {
            if (!shouldRetryForIdentity(deviceId, attempt)) {
                Log.w(TAG, "设备身份始终未就绪，放弃拉取结缘券（不再重试）")
                if (revealFatefulCover) {
                    showFatefulGuestNotice("网络不太稳，红包没打开，请稍后再试")
                }
                return
            }
            viewModelScope.launch {
                delay(400L)
                loadFatefulCouponWhenIdentityReady(attempt + 1, revealFatefulCover)
            }
            return
        }
        couponFetcher(deviceId, object : RemoteDataSource.DataCallback<VipCouponInfo> {
            override fun onSuccess(data: VipCouponInfo) {
                applyFatefulCoupon(data, revealFatefulCover)
            }

            override fun onError(message: String) {
                Log.d(TAG, "结缘优惠券暂不可用: $message")
                if (revealFatefulCover) {
                    showFatefulGuestNotice(fatefulGuestNoticeFor(message))
                }
            }
        })
    }

    /** 游客封面上的「领取」：未登录先请求登录，已登录直接拉券。 */
    fun onFatefulGuestGrab() {
        // A grab is ignored unless the cover is showing.
        val s = _uiState.value
        if (!s.fatefulGuestCoverVisible) return
        when (fatefulGrabActionFor(UserManager.getInstance().isLoggedIn())) {
            FatefulGrabAction.LAUNCH_LOGIN -> {
                // Repeated taps while a login is pending are ignored; fatefulLoginRequested stays
                // true until consumeFatefulLoginRequest.
                if (fatefulLoginPending) return
                fatefulLoginPending = true
                _uiState.update { it.copy(fatefulLoginRequested = true) }
            }
            // A user who is already signed in skips login and reveals immediately, under the
            // in-flight guard.
            FatefulGrabAction.FETCH_COUPON -> fetchFatefulCouponAfterLogin(revealFatefulCover = true)
            else -> Unit
        }
    }

    /** 登录结果回调：登录成功后刷新 VIP 状态并补拉结缘券。 */
    fun onLoginResult(success: Boolean) {
        // Counts as signed in only if the login reported success and UserManager agrees.
        val signedIn = success && UserManager.getInstance().isLoggedIn()
        if (fatefulLoginPending) {
            when (fatefulLoginResultActionFor(signedIn)) {
                // Which results close the cover is decided by fatefulLoginResultActionFor; other
                // results leave both the flag and the cover unchanged.
                FatefulLoginResultAction.CLOSE_COVER -> {
                    fatefulLoginPending = false
                    hideFatefulGuestCover()
                }
                else -> Unit
            }
        }
        // A failed login stops here, so fatefulLoginPending stays true unless the cover was closed
        // above.
        if (!success) return
        _uiState.update { it.copy(isLoggedIn = UserManager.getInstance().isLoggedIn(), error = null) }
        if (signedIn) {
            loadVipStatus()
            // fetchFatefulCouponOnLogin reads fatefulLoginPending to choose the reveal path, so it
            // must run before the flag is cleared below.
            fetchFatefulCouponOnLogin()
        }
        fatefulLoginPending = false
    }

    fun dismissFatefulGuestCover() {
        fatefulLoginPending = false
        hideFatefulGuestCover()
    }

    fun pendingLoginReason(): String? {
        if (fatefulLoginPending) return "登录后领红包"
        return null
    }

    fun consumeFatefulLoginRequest() {
        _uiState.update { it.copy(fatefulLoginRequested = false) }
    }

    /** 对同一订单重新发起支付，换一张付款码并重新轮询。 */
    private fun reissuePayment(session: PaymentSession) {
        // Keeps the same order and replaces only the code, status, expiry and expired mark on the
        // existing session.
        val userManager = UserManager.getInstance()
        val orderId = session.orderId
        _uiState.update { it.copy(error = null, isInitiatingPayment = true, sessionExpired = false) }
        val bearer = userManager.bearer()
        paymentProvider.initiate(
            bearer,
            orderId,
            ChannelConfig.paymentChannel,
            object : ChannelCallback<PaymentInitResult> {
                override fun onSuccess(data: PaymentInitResult) {
                    _uiState.update {
                        it.copy(
                            isInitiatingPayment = false,
                            payment = session.copy(
                                orderStatus = data.status,
                                expired = false,
                                codeUrl = data.codeUrl(),
                                expireAtSeconds = data.expireAt,
                            ),
                        )
                    }
                    // A new loop gives the new code a full refresh window.
                    startPolling(orderId)
                }

                override fun onError(message: String) {
                    // On failure the session is marked expired only if it still belongs to this
                    // order.
                    _uiState.update { state ->
                        val payment = state.payment
                        state.copy(
                            isInitiatingPayment = false,
                            error = message,
                            payment = if (payment != null && payment.orderId == orderId) {
                                payment.copy(expired = true)
                            } else {
                                payment
                            },
                        )
                    }
                }
            },
        )
    }

    /** 关闭支付：停止轮询并清掉付款会话。 */
    fun dismissPayment() {
        // Polling is stopped first so that no tick runs against the cleared session.
        pollingJob?.cancel()
        pollingJob = null
        _uiState.update { it.copy(payment = null, isInitiatingPayment = false) }
    }

    /** 用户切换套餐；下单或发起支付途中忽略。 */
    fun selectPlan(planId: String) {
        val state = _uiState.value
        // Choosing the current plan again does nothing; any change is ignored while an order or
        // payment is in flight.
        if (state.selectedPlanId == planId) return
        if (!state.isCreatingOrder && !state.isInitiatingPayment) {
            pollingJob?.cancel()
            pollingJob = null
            // A plan change drops the payment session, success mark and session-expired mark,
            // since they belong to the old plan.
            _uiState.update {
                it.copy(
                    selectedPlanId = planId,
                    error = null,
                    orderSuccess = false,
                    payment = null,
                    sessionExpired = false,
                )
            }
            Log.d(TAG, "Selected plan: $planId")
        }
    }

    fun confirmPurchase() {
        // Nothing happens until a plan is selected.
        val selectedPlanId = _uiState.value.selectedPlanId ?: return
        val state = _uiState.value
        if (state.isCreatingOrder || state.isInitiatingPayment) return
        if (ChannelConfig.enableInAppPay && paymentProvider.isAvailable()) {
            // An existing payment session blocks a second order; it has to be dismissed or cleared
            // first.
            if (state.payment != null) return
            createOrder(selectedPlanId)
        } else {
            // Shown when in-app pay is off or the provider reports itself unavailable.
            _uiState.update { it.copy(error = "当前渠道暂时无法支付") }
        }
    }

    /** 回到前台时若付款码已过期：套餐已不是选中项则关闭支付，否则重出码。 */
    private fun resumeExpiredCode() {
        // Nothing happens while a code is being fetched or when there is no session.
        if (_uiState.value.isInitiatingPayment) return
        val payment = _uiState.value.payment ?: return
        if (resolvePaymentStage(payment) != PaymentStage.EXPIRED) return
        // Drops an expired coupon before deciding, so later checks see current state.
        pruneExpiredCoupon(System.currentTimeMillis())
        // A session for a plan that is no longer selected is dropped instead of getting a new
        // code.
        if (payment.planId != _uiState.value.selectedPlanId) {
            Log.d(TAG, "回到前台时这笔付款会话的套餐已不是选中项，丢弃且不换码: order=${payment.orderId}")
            dismissPayment()
            return
        }
        Log.d(TAG, "回到前台且码已过期，自动换一张新码: order=${payment.orderId}")
        reissuePayment(payment)
    }

    fun dismissFatefulGuestNotice() {
        _uiState.update { it.copy(fatefulGuestNotice = null) }
    }

    fun dismissHostAppMissingPrompt() {
        _uiState.update { it.copy(hostAppMissingPrompt = null) }
    }

    /**
     * 当前付款码没带券、而现在有可用且更省钱的结缘券时，作废当前付款会话并带券重新下单；
     * 每张券最多重建一次。返回是否重建了付款会话。
     */
    internal fun reissuePaymentIfStaleForCoupon(): Boolean {
        val state = _uiState.value
        // Rebuilds only when nothing is in flight and the current session was issued without a
        // coupon.
        if (state.isCreatingOrder || state.isInitiatingPayment) return false
        val p = state.payment ?: return false
        if (p.couponId.isNotEmpty()) return false // 已带券，不重建
        val coupon = state.coupon ?: return false
        // Limits rebuilds to one per coupon, so applying the same coupon again never loops.
        if (coupon.id == reissuedForCouponId) return false // 每张券最多一轮
        val plan = state.plans.firstOrNull { it.id == p.planId } ?: return false
        val now = System.currentTimeMillis()
        if (!coupon.isAvailableAt(now) ||
            !coupon.isApplicableTo(plan)
        ) {
            return false
        }
        // 用券不更便宜时不重建
        if (coupon.payableCentsFor(plan) >= p.amountCents) return false

        // The coupon id is recorded before rebuilding, so a new application of this coupon during
        // the new order does not trigger again.
        reissuedForCouponId = coupon.id
        pollingJob?.cancel()
        pollingJob = null
        // The session must be cleared, or confirmPurchase would return early on its payment check.
        _uiState.update { it.copy(payment = null) }
        Log.d(TAG, "付款码没带券，作废并带券重建: order=${p.orderId} coupon=${coupon.id}")
        // The new order uses the selected plan, and true is returned whatever confirmPurchase then
        // decides.
        confirmPurchase()
        return true
    }

    fun showRedeemDialog() {
        // Opening the dialog clears messages from any earlier attempt.
        _uiState.update { it.copy(showRedeemDialog = true, redeemError = null, redeemSuccessMessage = null) }
        Log.d(TAG, "showRedeemDialog")
    }

    fun dismissRedeemDialog() {
        _uiState.update { it.copy(showRedeemDialog = false, redeemError = null, redeemSuccessMessage = null) }
        Log.d(TAG, "dismissRedeemDialog")
    }

    /** 清除错误状态 */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /** 重新加载套餐列表和 VIP 状态 */
    fun retry() {
        // A successful plan reload also starts the coupon load again.
        loadVipPlans()
        loadVipStatus()
    }

    /** 获取当前选中的套餐 */
    fun getSelectedPlan(): VipPlan? {
        val state = _uiState.value
        // Null when nothing is selected or the selected id is not in the list.
        return state.plans.find { it.id == state.selectedPlanId }
    }

    // ===== 兑换码核销 =====

    /**
     * 提交兑换码——调通道 RedeemCodeProvider 核销，结果通过回调异步返回。
     *
     * @param code 用户输入的兑换码
     */
    fun submitRedeemCode(code: String) {
        // A blank code is rejected locally and never reaches the provider.
        if (code.isBlank()) {
            _uiState.update { it.copy(redeemError = "请输入兑换码") }
            Log.w(TAG, "submitRedeemCode: 空码，不调 Provider")
            return
        }

        // Only the first four characters reach the log.
        Log.d(TAG, "submitRedeemCode: code=${code.take(4)}***")

        redeemCodeProvider.redeem(code, object : ChannelCallback<RedeemResult> {
            // Success closes the dialog and shows the provider's message; failure keeps it open
            // with the error.
            override fun onSuccess(data: RedeemResult) {
                _uiState.update {
                    it.copy(
                        showRedeemDialog = false,
                        redeemError = null,
                        redeemSuccessMessage = data.message,
                    )
                }
                Analytics.track("vip_redeem_success", mapOf("message" to data.message))
                Log.d(TAG, "兑换码核销成功: ${data.message}")
            }

            override fun onError(message: String) {
                _uiState.update {
                    it.copy(
                        showRedeemDialog = true,
                        redeemError = message,
                        redeemSuccessMessage = null,
                    )
                }
                Analytics.track("vip_redeem_fail", mapOf("error" to message))
                Log.w(TAG, "兑换码核销失败: $message")
            }
        })
    }

    companion object {
        private const val TAG = "VipGuideViewModel"

        /**
         * Gap between order status queries in startPolling.
         */
        private const val POLL_INTERVAL_MS = 3_000L

        /** 同一付款会话轮询满这么久后，检查付款码是否需要重出或标记过期。 */
        private const val CODE_REFRESH_AFTER_MS = 5L * 60 * 1_000

        /** 结缘券到期检查的最长间隔；到期后自动从页面状态清除。 */
        private const val COUPON_EXPIRY_RECHECK_MAX_MS = 60_000L
    }
}
