package com.dormevan.app.dance.ui.vip

/**
 * 点击「抢红包」时的动作：已登录才拉券，未登录必须先登录。
 */
internal enum class FatefulGrabAction {
    /** 已登录：拉取红包 */
    FETCH_COUPON,

    /** 未登录：拉起登录页 */
    LAUNCH_LOGIN,
}
