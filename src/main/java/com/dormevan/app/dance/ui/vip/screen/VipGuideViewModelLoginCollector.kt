/*
 * Syncs login state into uiState whenever the observed user changes between present and absent.
 * Repeated emissions with the same state do nothing. A logout cancels polling and resets the
 * fateful-coupon flags. It then drops payment and coupon, and restarts the guest status load at
 * attempt 0 if plans are already loaded.
 */
package com.dormevan.app.dance.ui.vip.screen

import com.dormevan.app.dance.model.UserInfo

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * 观察当前用户：登录态变化时同步到 uiState；登出时停止轮询并清掉结缘券相关状态。
 */
internal class VipGuideViewModelLoginCollector(private val viewModel: VipGuideViewModel) : FlowCollector<UserInfo?> {
    override suspend fun emit(value: UserInfo?) {
        // A null user means logged out.
        val isLoggedIn = value != null
        val isLogged = viewModel._uiState.value.isLoggedIn
        if (isLoggedIn == isLogged) return  // 登录态未变
        viewModel._uiState.update { it.copy(
            isLoggedIn = isLoggedIn,
        ) }
        // A login only updates the flag, and everything below runs on logout.
        if (!isLoggedIn) {
            // 登出：停止轮询并重置结缘券相关的标记与状态
            viewModel.pollingJob?.cancel()
            viewModel.pollingJob = null
            // All four fateful-coupon markers are reset together, so none of them survives into
            // the next session.
            viewModel.fatefulLoginPending = false
            viewModel.fatefulDirectRevealInFlight = false
            viewModel.fatefulFetchedForToken = null
            viewModel.reissuedForCouponId = null
            // Payment and coupon belonged to the old session, so they are cleared in one update.
            viewModel._uiState.update {
                it.copy(
                    payment = null,
                    coupon = null,
                )
            }
            // 已有套餐时按访客身份重新载入结缘券状态
            if (viewModel._uiState.value.plans.isNotEmpty()) viewModel.loadGuestFatefulStatus(0)
        }
    }
}
