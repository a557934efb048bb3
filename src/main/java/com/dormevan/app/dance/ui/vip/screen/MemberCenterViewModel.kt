/*
 * Builds the state for the member-center side panel. One MemberCenterUiState flow combines the
 * signed-in user's snapshot, the first page of VIP orders and the progress of an order cancel.
 * onMembershipChanged copies profile fields from UserManager and then calls refreshOrders, which
 * fetches through the injectable ordersFetcher and maps each DTO with toOrderItem. cancelOrder
 * ignores new clicks while cancellingOrderId is set, and it refetches the list after a successful
 * cancel. A collector started in init clears the member fields whenever the session user becomes
 * null.
 */
package com.dormevan.app.dance.ui.vip.screen

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.identity.SessionExpiry
import com.dormevan.app.dance.model.VipOrderDisplayStatus
import com.dormevan.app.dance.model.VipOrderListItem
import com.dormevan.app.dance.model.VipOrderPage
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.network.UserManager
import com.dormevan.app.dance.network.UserSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * "会员中心"侧栏专用 ViewModel。
 *
 * 数据来源：
 * - [UserManager] 当前快照（昵称/会员状态）；
 * - [RemoteDataSource.listVipOrders] 拉取订单列表（取第 1 页，每页 20 条）。
 */
class MemberCenterViewModel(
    application: Application,
    private val ordersFetcher: (
        bearer: String,
        page: Int,
        size: Int,
        callback: RemoteDataSource.DataCallback<VipOrderPage>,
    ) -> Unit = { bearer, page, size, cb ->
        RemoteDataSource().listVipOrders(bearer, page, size, cb)
    },
    private val orderCanceller: (
        bearer: String,
        orderId: String,
        callback: RemoteDataSource.DataCallback<Void>,
    ) -> Unit = { bearer, orderId, cb ->
        RemoteDataSource().cancelVipOrder(bearer, orderId, cb)
    },
) : AndroidViewModel(application) {

    companion object {
        const val TAG = "MemberCenterVm"
        /**
         * Every fetch asks for page 1 with this size, so at most one page of orders is listed. The
         * page total is only logged.
         */
        const val PAGE_SIZE = 20

        /** createdAt/paidAt 的 UTC ISO 解析格式（可能不带 .SSS）；依次尝试。 */
        private val TIME_PATTERNS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        )

        /**
         * Tries each pattern in order. The first one that parses is reformatted as "yyyy-MM-dd
         * HH:mm". A value with milliseconds such as "…T08:30:00.123Z" fails the first two patterns
         * at the '.' and matches the third. A value with "+08:00" fails the literal 'Z' pattern
         * and matches the second.
         */
        internal fun formatOrderTime(raw: String?): String {
            if (raw.isNullOrBlank()) {
                return ""
            }
            for (pattern in TIME_PATTERNS) {
                try {
                    // The parser is set to UTC, so a trailing literal 'Z' is read as UTC. The
                    // output formatter has no zone set, so it shows the time in the device's
                    // default zone.
                    val parser = SimpleDateFormat(pattern, Locale.US).apply {
                        timeZone = TimeZone.getTimeZone("UTC")
                    }
                    val date: Date = parser.parse(raw) ?: continue
                    return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date)
                } catch (_: ParseException) {
                    // 尝试下一种格式
                }
            }
            // Blank input, or input that no pattern matches, gives an empty string, so the row
            // shows no time instead of failing.
            return ""
        }

        /**
         * 服务端订单列表 DTO → UI 订单项。
         * 套餐名为空时显示"会员套餐"；仅在状态允许且订单 id 非空时可取消。
         */
        internal fun toOrderItem(dto: VipOrderListItem): OrderItem =
            OrderItem(
                planName = dto.planName.orEmpty().ifBlank { "会员套餐" },
                statusText = VipOrderDisplayStatus.textOf(dto.status),
                amountCents = dto.amountCents,
                isRefunded = VipOrderDisplayStatus.needsAttention(dto.status),
                id = dto.id ?: "",
                canCancel = VipOrderDisplayStatus.canCancel(dto.status) && !dto.id.isNullOrBlank(),
                createdAt = dto.createdAt ?: "",
                paidAt = dto.paidAt,
            )
    }

    // The bearer token and the current user are read from this singleton on each call. They are
    // not cached here.
    private val userManager: UserManager = UserManager.getInstance()

    // Only this class writes the state. Every change goes through update with copy, so each field
    // change keeps the rest of the state.
    private val _uiState = MutableStateFlow(MemberCenterUiState())
    val uiState: StateFlow<MemberCenterUiState> = _uiState.asStateFlow()

    init {
        // 跟随会话快照：登出时立刻清空会员信息
        viewModelScope.launch {
            // Only null emissions act here. A non-null user does not fill the profile fields,
            // because onMembershipChanged does that. The orders list is not cleared on logout.
            UserSession.user.collect { user ->
                if (user == null) {
                    _uiState.update {
                        it.copy(
                            isVip = false,
                            nickname = "",
                            avatarUrl = null,
                            vipExpireAt = null,
                            vipExpiringSoon = false,
                        )
                    }
                }
            }
        }
    }

    private fun refreshOrders() {
        val bearer = userManager.bearer()
        // Without a token no request is sent. The list is reset to empty with no error and no
        // loading spinner.
        if (bearer.isNullOrEmpty()) {
            _uiState.update { it.copy(orders = emptyList(), isOrdersLoading = false, ordersError = null) }
            return
        }
        // The sessionExpired flag left by an earlier failure is cleared before each new fetch.
        _uiState.update { it.copy(isOrdersLoading = true, ordersError = null, sessionExpired = false) }
        ordersFetcher(
            bearer,
            1,
            PAGE_SIZE,
            object : RemoteDataSource.DataCallback<VipOrderPage> {
                override fun onSuccess(data: VipOrderPage) {
                    val items = data.list.map(::toOrderItem)
                    Log.d(TAG, "订单拉取成功: ${items.size} 条（total=${data.total}）")
                    _uiState.update { it.copy(orders = items, isOrdersLoading = false, ordersError = null) }
                }

                override fun onError(message: String) {
                    // The one-argument overload routes through the two-argument one with code 0,
                    // so both error paths share the same state update.
                    onError(message, 0)
                }

                override fun onError(message: String, code: Int) {
                    // The code decides whether the failure is shown as a session expiry or as a
                    // plain error message.
                    val expired = SessionExpiry.isExpired(code)
                    Log.w(TAG, "订单拉取失败: $message (code=$code, 会话过期=$expired)")
                    _uiState.update {
                        it.copy(
                            orders = emptyList(),
                            isOrdersLoading = false,
                            ordersError = message,
                            sessionExpired = expired,
                        )
                    }
                }
            },
        )
    }

    /** 取消订单；成功后立即重新拉取订单列表。 */
    fun cancelOrder(orderId: String) {
        if (orderId.isBlank()) return
        val bearer = userManager.bearer()
        if (bearer.isNullOrEmpty()) return
        // 防重复触发：已有取消请求在途时忽略
        if (_uiState.value.cancellingOrderId != null) {
            Log.d(TAG, "已有取消在途，忽略重复点击")
            return
        }

        // cancellingOrderId is set before the request and cleared in both callbacks. This is what
        // keeps duplicate clicks out until the call finishes.
        _uiState.update { it.copy(cancellingOrderId = orderId, cancelError = null) }
        orderCanceller(
            bearer,
            orderId,
            object : RemoteDataSource.DataCallback<Void> {
                override fun onSuccess(v: Void?) {
                    Log.d(TAG, "订单已取消: $orderId")
                    // The in-flight marker is cleared first, and the list is then refetched so the
                    // order shows its new status.
                    _uiState.update { it.copy(cancellingOrderId = null) }
                    refreshOrders()
                }

                override fun onError(message: String) {
                    Log.w(TAG, "取消订单失败: $orderId, $message")
                    _uiState.update { it.copy(cancellingOrderId = null, cancelError = message) }
                }
            },
        )
    }

    /** 清除取消订单的错误信息。 */
    fun clearCancelError() {
        _uiState.update { it.copy(cancelError = null) }
    }

    /**
     * 会员状态变化时刷新当前用户信息，并重新拉取订单。
     */
    fun onMembershipChanged(isMember: Boolean) {
        // isVip comes from the argument, not from the user object. If there is no current user,
        // the nickname becomes empty and the avatar and expiry fields become null or false.
        val user = userManager.getCurrentUser()
        _uiState.update {
            it.copy(
                isVip = isMember,
                nickname = user?.nickname.orEmpty(),
                avatarUrl = user?.avatarUrl?.takeIf { url -> url.isNotBlank() },
                vipExpireAt = user?.vipExpireAt,
                vipExpiringSoon = user?.isVipExpiringSoon() ?: false,
                ordersError = null,
            )
        }
        refreshOrders()
    }

    /** 重新拉取订单。 */
    fun retryOrders() {
        refreshOrders()
    }

    /** 切换当前区块。 */
    fun selectSection(section: MemberSection) {
        _uiState.update { it.copy(selectedSection = section) }
    }

    // A UI row for one order. The amount is kept in cents, and the text for the price and the time
    // is computed on each read.
    data class OrderItem(
        val planName: String,
        val statusText: String,
        val amountCents: Int,
        val isRefunded: Boolean,
        val id: String = "",
        val canCancel: Boolean = false,
        val createdAt: String = "",
        val paidAt: String? = null,
    ) {
        /**
         * This is computed on every access from amountCents, not stored.
         */
        val amountYuan: String
            get() = formatYuan(amountCents)

        /** UI 展示用时间：已支付优先 paidAt，否则 createdAt；格式化失败留空不影响列表。 */
        val timeText: String
            get() = formatOrderTime(paidAt ?: createdAt)

        /**
         * Trailing zero cents are dropped. For example, 2000 gives "20", 1999 gives "19.99" and 5
         * gives "0.05".
         */
        private fun formatYuan(cents: Int): String {
            val yuan = cents / 100
            val fen = cents % 100
            return if (fen == 0) yuan.toString() else "%d.%02d".format(yuan, fen)
        }
    }
}
