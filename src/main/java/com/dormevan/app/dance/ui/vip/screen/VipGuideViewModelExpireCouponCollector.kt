/*
 * Adapts a downstream coupon collector to collect VipGuideUiState, and emits each state's coupon,
 * null included, unchanged.
 */
package com.dormevan.app.dance.ui.vip.screen

import com.dormevan.app.dance.model.VipCouponInfo

import kotlinx.coroutines.flow.FlowCollector

/** 把每个 uiState 中的券转发给下游。 */
class VipGuideViewModelExpireCouponCollector(private val unsafeFlow: FlowCollector<VipCouponInfo?>) : FlowCollector<VipGuideUiState> {
    override suspend fun emit(value: VipGuideUiState) = unsafeFlow.emit(value.coupon)
}
