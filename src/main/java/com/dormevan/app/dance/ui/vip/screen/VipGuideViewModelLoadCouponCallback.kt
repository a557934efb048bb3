/*
 * Stores a loaded coupon in uiState and may switch the selected plan to the one where the coupon
 * saves most. The state update decides whether to switch. Afterwards, outside the update, it
 * cancels polling if the plan changed and then asks the view model to reissue a stale payment.
 */
package com.dormevan.app.dance.ui.vip.screen

import android.util.Log

import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.model.bestSavingPlan
import com.dormevan.app.dance.model.isAvailableAt
import com.dormevan.app.dance.model.payableCentsFor
import com.dormevan.app.dance.network.RemoteDataSource

import kotlinx.coroutines.flow.update

/**
 * 按券 ID 载入结缘券的回调：券可用时写入状态，必要时自动选中最省钱的套餐。
 */
class VipGuideViewModelLoadCouponCallback(private val couponId: String, private val viewModel: VipGuideViewModel) : RemoteDataSource.DataCallback<VipCouponInfo> {
    override fun onSuccess(coupon: VipCouponInfo) {
        // The response is dropped when its ID differs from the requested one or the coupon is not
        // available now, and state stays as it was.
        if (coupon.id != couponId || !coupon.isAvailableAt(System.currentTimeMillis())) return
        // This reads plans before the update. A null result means no plan is picked, and the
        // switch is skipped.
        val couponBest = bestSavingPlan(viewModel._uiState.value.plans, coupon)
        var shouldAutoSelect = false
        viewModel._uiState.update {
            val defaultPlanId = it.plans.firstOrNull()?.id
            val selectedPlan = it.plans.firstOrNull { p -> p.id == it.selectedPlanId }
            // A plan counts as undiscounted when the coupon leaves its payable amount at or above
            // its price. For example, 3000 payable on a 3000 price counts.
            val selectedNotDiscounted = selectedPlan == null || coupon.payableCentsFor(selectedPlan) >= selectedPlan.price
            // 未选套餐、仍是默认项或当前项用不上这张券时，自动切到最省钱的套餐
            shouldAutoSelect = couponBest != null &&
                (it.selectedPlanId == null || it.selectedPlanId == defaultPlanId || selectedNotDiscounted) &&
                couponBest.id != it.selectedPlanId
            if (shouldAutoSelect) {
                // Switching plans also clears payment and error. Otherwise only the coupon is
                // stored.
                it.copy(
                    selectedPlanId = couponBest!!.id,
                    error = null,
                    payment = null,
                    coupon = coupon,
                )
            } else {
                it.copy(coupon = coupon)
            }
        }
        // shouldAutoSelect is set inside the update lambda, which can rerun on contention, so the
        // value from its last run is used here.
        if (shouldAutoSelect) {
            // 套餐已切换，旧订单的轮询作废
            viewModel.pollingJob?.cancel()
            viewModel.pollingJob = null
        }
        viewModel.reissuePaymentIfStaleForCoupon()
    }
    override fun onError(message: String) {
        Log.w("VipGuideViewModel", "无法载入来自播放器的结缘券: $message")
    }
}
