package com.dormevan.app.dance.identity

/** 设备令牌自愈（设备令牌被拒时使用）。 */
fun interface DeviceIdentitySelfHealer {
    /** 触发设备重登记，返回新的 token，失败返回 null。 */
    fun heal(): String?
}
