package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName

/**
 * server 端反馈 item。
 */
data class ProductFeedbackDto(
    val id: String = "",
    val category: String = "",
    val detail: String = "",
    val status: String = "",
    @SerializedName("is_vip") val isVip: Boolean = false,
    val priority: String = "normal", // normal / expedited
    @SerializedName("can_recall") val canRecall: Boolean = false,
    val reply: String? = null,
    @SerializedName("replied_at") val repliedAt: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
)
