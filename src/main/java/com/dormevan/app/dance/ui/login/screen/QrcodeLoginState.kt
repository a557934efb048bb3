package com.dormevan.app.dance.ui.login.screen

/**
 * 扫码登录状态机。
 */
enum class QrcodeLoginState {
    /** 待扫码 */
    Pending,
    /** 已扫码、待确认 */
    Scanned,
    /** 已确认 */
    Confirmed,
    /** 失效 */
    Expired,
}
