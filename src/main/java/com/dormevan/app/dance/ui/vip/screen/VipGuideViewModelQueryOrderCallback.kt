/*
 * Bridges one order query's callback into a suspended coroutine. Success resumes with the status,
 * and failure resumes with null so the caller keeps polling.
 */
package com.dormevan.app.dance.ui.vip.screen

import android.util.Log

import com.dormevan.app.dance.channel.ChannelCallback
import com.dormevan.app.dance.model.VipOrderStatus

import kotlinx.coroutines.CancellableContinuation

import kotlin.coroutines.resume

/** 单次查询订单的回调：失败时以 null 恢复，轮询继续。 */
class VipGuideViewModelQueryOrderCallback(private val cont: CancellableContinuation<VipOrderStatus?>) : ChannelCallback<VipOrderStatus> {
    override fun onError(message: String) {
        Log.w("VipGuideViewModel", "查询订单失败（继续轮询）: $message")
        // The isActive check skips resuming a continuation that was already cancelled or resumed.
        if (cont.isActive) cont.resume(null)
    }

    override fun onSuccess(status: VipOrderStatus) {
        if (cont.isActive) cont.resume(status)
    }
}
