package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName as b_2

/**
 * server 端反馈 item。
 */
data class ProductFeedbackDto(
    val id: String = "",
    val category: String = "",
    val detail: String = "",
    val status: String = "",
    @b_2("is_vip") val isVip: Boolean = false,
    val priority: String = "normal", // normal / expedited
    @b_2("can_recall") val canRecall: Boolean = false,
    val reply: String? = null,
    @b_2("replied_at") val repliedAt: String? = null,
    @b_2("created_at") val createdAt: String = "",
)
