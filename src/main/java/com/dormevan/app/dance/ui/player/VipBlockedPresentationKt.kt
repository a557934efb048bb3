/*
 * Maps a membership block to how it is shown: nothing when unblocked, otherwise a purchase gate
 * only when subscriptions are enabled.
 */
@file:JvmName("VipBlockedPresentationKt")

package com.dormevan.app.dance.ui.player

/**
 * 订阅锁定展示解析。
 * @param vipBlocked 是否被会员锁定
 * @param vipEnabled 订阅系统是否开启
 */
fun resolveVipBlockedPresentation(vipBlocked: Boolean, vipEnabled: Boolean): VipBlockedPresentation {
    if (!vipBlocked) return VipBlockedPresentation.None
    return if (vipEnabled) VipBlockedPresentation.PurchaseGate else VipBlockedPresentation.NoticeOnly
}
