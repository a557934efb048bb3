package com.dormevan.app.dance.identity

/**
 * 设备指纹。installSource 未指定时取 channel。
 */
data class DeviceFingerprint(
    val androidId: String,
    val oaid: String,
    val deviceModel: String,
    val osVersion: String,
    val appVersion: String,
    val channel: String,
    val installSource: String = channel,
)
