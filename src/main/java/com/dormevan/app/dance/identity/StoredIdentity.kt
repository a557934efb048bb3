package com.dormevan.app.dance.identity

/**
 * 落盘的身份快照：匿名用户 ID、设备令牌与保存时间。
 */
data class StoredIdentity(
    val anonymousUserId: String,
    val deviceToken: String,
    val savedAt: Long
)
