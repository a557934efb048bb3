package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName

/**
 * 产品反馈 - 提交响应。
 *
 * 字段：id / status / created_at，缺省均为空串。
 */
data class SubmitProductFeedbackDto(
    val id: String = "",
    val status: String = "",
    @SerializedName("created_at") val createdAt: String = "",
)
