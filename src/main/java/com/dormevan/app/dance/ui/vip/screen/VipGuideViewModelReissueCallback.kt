/*
 * Handles the result of reissuing a payment code for an existing order. On success it replaces the
 * code, trade number and expiry on the previous session and clears its expired flag. It then
 * stores the session and starts polling if a code exists. On failure it records the error and the
 * session-expiry flag.
 */
package com.dormevan.app.dance.ui.vip.screen

import android.util.Log

import com.dormevan.app.dance.channel.ChannelCallback
import com.dormevan.app.dance.identity.SessionExpiry
import com.dormevan.app.dance.model.PaymentCharge

import kotlinx.coroutines.flow.update

/**
 * 就地换码的回调：成功时以新付款码更新 [previous] 并启动轮询；失败时把对应订单的支付会话标记为已过期。
 */
class VipGuideViewModelReissueCallback(private val previous: PaymentSession, private val viewModel: VipGuideViewModel, private val orderId: String) : ChannelCallback<PaymentCharge> {
    /**
     * One-argument errors are handled as code 0.
     */
    override fun onError(message: String) = onError(message, 0)
    override fun onSuccess(paymentCharge: PaymentCharge) {
        // Only code, trade number, expiry and the expired flag change. Order, plan, amounts and
        // coupon carry over from previous.
        val session = previous.copy(
            outOrderNo = paymentCharge.outOrderNo.orEmpty(),
            codeUrl = paymentCharge.codeUrl(),
            expired = false,
            expireAtSeconds = paymentCharge.expireAt,
        )
        viewModel._uiState.update { it.copy(isInitiatingPayment = false, payment = session) }
        Log.d("VipGuideViewModel", "已就地换码: order=$orderId hasCode=${session.codeUrl != null}")
        // Without a code URL, no polling starts.
        if (session.codeUrl != null) viewModel.startPolling(orderId)
    }
    override fun onError(message: String, code: Int) {
        val expired = SessionExpiry.isExpired(code)
        // On failure the code and expiry stay as they were. Only the expired flag changes, and
        // only on the matching session.
        viewModel._uiState.update {
            it.copy(
                isInitiatingPayment = false,
                // 仅当当前支付会话仍是这笔订单时才标记为已过期
                payment = it.payment?.let { p -> if (p.orderId == orderId) p.copy(expired = true) else p },
                error = message,
                sessionExpired = expired,
            )
        }
        Log.w("VipGuideViewModel", "就地换码失败: $message (code=$code, 会话过期=$expired)")
    }
}
