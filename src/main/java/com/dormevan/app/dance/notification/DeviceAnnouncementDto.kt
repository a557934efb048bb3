/*
 * Gson maps each snake_case JSON key to its field through @SerializedName. The all-default
 * constructor means absent keys keep these defaults, not nulls. target is kept as a raw
 * JsonElement, so any JSON shape is accepted.
 */
package com.dormevan.app.dance.notification

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class DeviceAnnouncementDto(
    val id: String = "",
    @field:SerializedName("event_type") val eventType: String = "",
    val title: String = "",
    val content: String = "",
    @field:SerializedName("is_read") val isRead: Boolean = false,
    @field:SerializedName("read_at") val readAt: String? = null,
    @field:SerializedName("created_at") val createdAt: String = "",
    val target: JsonElement? = null,
)
