/*
 * Bundles everything the VIP guide screen shows into one read-only value: account and VIP status,
 * plans and selection, loading, order, payment, redeem-code and coupon state, plus guest-cover
 * flags. The defaults describe a logged-out, empty, idle screen.
 */
package com.dormevan.app.dance.ui.vip.screen

import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.model.VipPlan
import com.dormevan.app.dance.model.VipStatus

/**
 * As a data class it changes through copy(), which keeps every unnamed field;
 * fatefulGuestCoverCanDraw defaults to true while every other flag defaults to false.
 */
data class VipGuideUiState(
    val isLoggedIn: Boolean = false,
    val vipStatus: VipStatus? = null,
    val plans: List<VipPlan> = emptyList(),
    val selectedPlanId: String? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isCreatingOrder: Boolean = false,
    val orderSuccess: Boolean = false,
    val enableInAppPay: Boolean = false,
    val enableRedeemCode: Boolean = false,
    val showRedeemDialog: Boolean = false,
    val redeemError: String? = null,
    val redeemSuccessMessage: String? = null,
    val hostAppMissingPrompt: String? = null,
    val payment: PaymentSession? = null,
    val isInitiatingPayment: Boolean = false,
    val sessionExpired: Boolean = false,
    val coupon: VipCouponInfo? = null,
    val fatefulGuestCoverVisible: Boolean = false,
    val fatefulGuestCoverCanDraw: Boolean = true,
    val fatefulLoginRequested: Boolean = false,
    val fatefulRevealSkipCoverCouponId: String? = null,
    val fatefulGuestNotice: String? = null,
)
