package com.dormevan.app.dance.ui.main

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.State
import com.dormevan.app.dance.ui.vip.VipGuideActivity
import com.dormevan.app.dance.ui.vip.screen.VipGuideUiState

/**
 * Opens the VIP purchase page, passing the current coupon id if there is one.
 */
internal class PurchaseVipHandler(
    private val mainContext: Context,
    private val vipGuideState: State<VipGuideUiState>,
) : () -> Unit {
    /**
     * Does nothing unless the context is an Activity; with no coupon, a null id is passed.
     */
    override operator fun invoke() {
        (mainContext as? Activity)?.let { activity ->
            val coupon = vipGuideState.value.coupon
            VipGuideActivity.startPurchase(activity, coupon?.id)
        }
    }
}
