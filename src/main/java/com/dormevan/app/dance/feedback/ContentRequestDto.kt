/*
 * Gson reads one content request from JSON, with @SerializedName binding the snake_case keys.
 */
package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName

/**
 * Only the style tag id and name may be null; other fields default to empty, zero or false.
 */
data class ContentRequestDto(
    val id: String = "",
    @SerializedName("dance_style_tag_id") val danceStyleTagId: String? = null,
    @SerializedName("dance_style_name") val danceStyleName: String? = null,
    val keyword: String = "",
    val note: String = "",
    @SerializedName("fulfil_status") val fulfilStatus: String = "",
    @SerializedName("support_count") val supportCount: Int = 0,
    @SerializedName("supported_by_me") val supportedByMe: Boolean = false,
    @SerializedName("created_at") val createdAt: String = "",
)
