package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName

/**
 * 内容许愿反馈 - 提交响应。
 *
 * 字段：id / fulfil_status / created_at，缺省均为空串。
 */
data class SubmitContentRequestDto(
    val id: String = "",
    @SerializedName("fulfil_status") val fulfilStatus: String = "",
    @SerializedName("created_at") val createdAt: String = "",
)
