package com.dormevan.app.dance.ui.vip.screen

/**
 * 会员详情页状态。
 */
data class MemberCenterUiState(
    val selectedSection: MemberSection = MemberSection.defaultSection(),
    val isVip: Boolean = false,
    val nickname: String = "",
    val avatarUrl: String? = null,
    val vipExpireAt: String? = null,
    val vipExpiringSoon: Boolean = false,
    val orders: List<MemberCenterViewModel.OrderItem> = emptyList(),
    val isOrdersLoading: Boolean = false,
    val ordersError: String? = null,
    val sessionExpired: Boolean = false,
    val cancellingOrderId: String? = null,
    val cancelError: String? = null
)
