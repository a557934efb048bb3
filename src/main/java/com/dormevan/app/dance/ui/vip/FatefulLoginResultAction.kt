package com.dormevan.app.dance.ui.vip

/** 登录结果对应的动作 */
internal enum class FatefulLoginResultAction {
    /** 登录成功：拉取红包 */
    FETCH_COUPON,

    /** 登录失败/取消：关闭封面 */
    CLOSE_COVER,
}
