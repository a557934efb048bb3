/*
 * Waits a fixed 400 ms, then reloads the guest fateful status with the next attempt number.
 */
package com.dormevan.app.dance.ui.vip.screen

import kotlinx.coroutines.delay

/**
 * 访客结缘券状态载入失败后的重试：稍等片刻再以下一次尝试序号重新载入。
 */
internal class VipGuideViewModelGuestStatusRetry(private val viewModel: VipGuideViewModel, private val attempt: Int) {
    suspend operator fun invoke() {
        delay(400L)
        viewModel.loadGuestFatefulStatus(attempt + 1)
    }
}
