package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName as b_2

/**
 * 内容许愿反馈 - 提交响应。
 *
 * 字段：id / fulfil_status / created_at，缺省均为空串。
 */
data class SubmitContentRequestDto(
    val id: String = "",
    @b_2("fulfil_status") val fulfilStatus: String = "",
    @b_2("created_at") val createdAt: String = "",
)
