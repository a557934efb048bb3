package com.dormevan.app.dance.identity

/** 设备登记响应。 */
data class DeviceRegisterResponse(
    val anonymousUserId: String,
    val deviceToken: String,
    val isNew: Boolean,
)
