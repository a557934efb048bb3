/*
 * Carries one feedback record for the UI and derives flags from its status, priority and reply
 * strings.
 */
package com.dormevan.app.dance.feedback

/**
 * UI 用单条反馈 record(客戶端 helpers 都在 Item 上)。
 */
data class ProductFeedbackItem(
    val id: String,
    val category: String,
    val detail: String,
    val status: String,
    val createdAt: String,
    val isVip: Boolean = false,
    val priority: String = "normal",
    val canRecall: Boolean = false,
    val reply: String? = null,
    val repliedAt: String? = null,
) {
    /**
     * A null, empty or whitespace-only reply counts as no reply.
     */
    val hasReply: Boolean get() = !reply.isNullOrBlank()
    val isExpedited: Boolean get() = priority == "expedited"
    val isPending: Boolean get() = status == "pending"
    val isRecalled: Boolean get() = status == "recalled"
}
