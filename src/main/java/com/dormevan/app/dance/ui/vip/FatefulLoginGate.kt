package com.dormevan.app.dance.ui.vip

/** 登录理由提示 */
internal const val FATEFUL_LOGIN_REASON = "登录后领红包"

/** 扫码登录提示（未登录态文案）：可抢 → 「扫码登录后开红包」 */
internal const val FATEFUL_GUEST_LOGIN_HINT_CAN_DRAW = "扫码登录后开红包"

/** 扫码登录提示（未登录态文案）：不可抢 → 「扫码登录查看会员特惠」 */
internal const val FATEFUL_GUEST_LOGIN_HINT_CANNOT_DRAW = "扫码登录查看会员特惠"

/** 开红包网络失败提示 */
internal const val FATEFUL_GUEST_FETCH_ERROR_NOTICE = "网络不太稳，红包没打开，请稍后再试"

/** 没有可领红包时的提示 */
internal const val FATEFUL_GUEST_NO_COUPON_NOTICE = "今天没有可以领的红包了，明天再来"

/**
 * 点击「抢红包」时的登录拦截决策：已登录直接拉券，未登录先拉起登录。
 */
internal fun fatefulGrabActionFor(isLoggedIn: Boolean): FatefulGrabAction =
    if (isLoggedIn) FatefulGrabAction.FETCH_COUPON else FatefulGrabAction.LAUNCH_LOGIN

/**
 * 未登录且状态可达时才展示缘分封面；已登录恒为 false。
 */
internal fun shouldShowFatefulCoverForGuest(isLoggedIn: Boolean, statusReachable: Boolean): Boolean =
    !isLoggedIn && statusReachable

/** 未登录态提示文案：可抢 → 「扫码登录后开红包」；不可抢 → 「扫码登录查看会员特惠」 */
internal fun fatefulGuestLoginHint(canDraw: Boolean): String =
    if (canDraw) FATEFUL_GUEST_LOGIN_HINT_CAN_DRAW else FATEFUL_GUEST_LOGIN_HINT_CANNOT_DRAW

/**
 * 登录回调结果分发：登录成功 → 拉取红包；登录失败 / 取消 → 关闭封面。
 */
internal fun fatefulLoginResultActionFor(loginSucceeded: Boolean): FatefulLoginResultAction =
    if (loginSucceeded) FatefulLoginResultAction.FETCH_COUPON else FatefulLoginResultAction.CLOSE_COVER
