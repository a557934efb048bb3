package com.dormevan.app.dance.ui.player

/** 订阅锁定在入口处的展示：购买闸门 / 仅提示 / 无锁定。 */
enum class VipBlockedPresentation {
    /** 未被锁定，放行。 */
    None,
    /** 订阅系统开启：展示购买闸门。 */
    PurchaseGate,
    /** 订阅系统关闭：仅提示，不展示购买闸门。 */
    NoticeOnly,
}
