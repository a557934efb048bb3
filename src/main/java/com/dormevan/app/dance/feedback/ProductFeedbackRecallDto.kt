package com.dormevan.app.dance.feedback

/** 撤回响应。 */
data class ProductFeedbackRecallDto(
    val id: String = "",
    val status: String = "",
)
