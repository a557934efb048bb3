package com.dormevan.app.dance.ui.shuffle.screen

/**
 * 一次播放地址取回的结果：地址 [url] 及其截止可用时间点 [expiresAtMillis]（毫秒）。
 */
internal data class ResolvedPlayUrl(val url: String, val expiresAtMillis: Long)
