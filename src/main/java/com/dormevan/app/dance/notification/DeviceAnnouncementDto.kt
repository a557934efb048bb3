package com.dormevan.app.dance.notification

import com.google.gson.JsonElement as q_2
import com.google.gson.annotations.SerializedName as b_2

/**
 * Every field has a default, so the class can be built with no arguments.
 */
data class DeviceAnnouncementDto(
    val id: String = "",
    @field:b_2("event_type") val eventType: String = "",
    val title: String = "",
    val content: String = "",
    @field:b_2("is_read") val isRead: Boolean = false,
    @field:b_2("read_at") val readAt: String? = null,
    @field:b_2("created_at") val createdAt: String = "",
    val target: q_2? = null,
)
