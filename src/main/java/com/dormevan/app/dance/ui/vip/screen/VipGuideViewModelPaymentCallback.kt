/*
 * Turns the charge for a newly created order into a PaymentSession held in uiState. A charge that
 * arrives after the user has picked another plan is discarded. Otherwise the session is stored.
 * reissuePaymentIfStaleForCoupon may then take over. Polling starts for this order only if it does
 * not take over and a code URL exists.
 */
package com.dormevan.app.dance.ui.vip.screen

import android.util.Log

import com.dormevan.app.dance.channel.ChannelCallback
import com.dormevan.app.dance.identity.SessionExpiry
import com.dormevan.app.dance.model.PaymentCharge
import com.dormevan.app.dance.model.VipOrderResult

import kotlinx.coroutines.flow.update

/** 发起支付成功 → 付款码入状态 + 启动轮询。 */
class VipGuideViewModelPaymentCallback(private val orderPlanId: String, private val viewModel: VipGuideViewModel, private val order: VipOrderResult, private val planName: String, private val orderCouponId: String) : ChannelCallback<PaymentCharge> {
    /**
     * The one-argument error is treated as code 0 and handled by the two-argument overload.
     */
    override fun onError(message: String) = onError(message, 0)
    override fun onSuccess(paymentCharge: PaymentCharge) {
        // 付款码返回时选中的套餐已不是这笔订单的套餐 → 丢弃本次结果
        if (orderPlanId != viewModel._uiState.value.selectedPlanId) {
            // The charge is dropped, but isInitiatingPayment must still be cleared or it stays true.
            viewModel._uiState.update { it.copy(isInitiatingPayment = false) }
            Log.w(
                "VipGuideViewModel",
                "付款码回来时选中项已不是这笔单的套餐，丢弃: order=${order.orderId} plan=$orderPlanId"
            )
            return
        }
        // A missing outOrderNo becomes an empty string. Amounts come from the order, not the
        // charge.
        val session = PaymentSession(
            orderId = order.orderId,
            planId = orderPlanId,
            outOrderNo = paymentCharge.outOrderNo.orEmpty(),
            codeUrl = paymentCharge.codeUrl(),
            expireAtSeconds = paymentCharge.expireAt,
            planName = planName,
            amountCents = order.amount,
            originalAmountCents = order.originalAmount,
            couponId = orderCouponId,
        )
        // The initiating flag is cleared and the session is stored in one state transition.
        viewModel._uiState.update { it.copy(isInitiatingPayment = false, payment = session) }
        Log.d("VipGuideViewModel", "支付已发起: order=${order.orderId} hasCode=${session.codeUrl != null}")
        // 已就地换码时由换码回调负责启动轮询
        if (viewModel.reissuePaymentIfStaleForCoupon()) return
        // 有付款码才启动轮询
        if (session.codeUrl != null) viewModel.startPolling(order.orderId)
    }
    override fun onError(message: String, code: Int) {
        val sessionExpired = SessionExpiry.isExpired(code)
        // The error, the session-expiry flag and the cleared initiating flag are written together,
        // and any existing payment is kept.
        viewModel._uiState.update { it.copy(isInitiatingPayment = false, error = message, sessionExpired = sessionExpired) }
        Log.w("VipGuideViewModel", "发起支付失败: $message (code=$code, 会话过期=$sessionExpired)")
    }
}
