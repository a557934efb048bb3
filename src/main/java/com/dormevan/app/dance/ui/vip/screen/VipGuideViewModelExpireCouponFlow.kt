/*
 * Presents a uiState flow as a flow of its coupon. Each collect subscribes to upstream once and
 * sends every value through the coupon collector.
 */
package com.dormevan.app.dance.ui.vip.screen

import com.dormevan.app.dance.model.VipCouponInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 把 uiState 流映射为其中的券，供到期检查使用。
 */
class VipGuideViewModelExpireCouponFlow(private val upstream: Flow<VipGuideUiState>) : Flow<VipCouponInfo?> {
    override suspend fun collect(collector: FlowCollector<VipCouponInfo?>) = upstream.collect(VipGuideViewModelExpireCouponCollector(collector))
}
