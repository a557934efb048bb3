package com.dormevan.app.dance.analytics

import java.util.UUID

/**
 * 客户端埋点事件。
 *
 * - [eventId]：唯一 ID（UUID v4）。
 * - [eventName]：事件名。
 * - [clientTs]：事件构造时刻的毫秒时间戳。
 * - [params]：任意事件级字段。
 */
data class AnalyticsEvent(
    val eventId: String = UUID.randomUUID().toString(),

    val eventName: String,

    val clientTs: Long = System.currentTimeMillis(),

    val params: Map<String, Any?> = emptyMap(),
)
