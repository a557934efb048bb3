package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.feedback.FeedbackMode

// ============================================
// 反馈入口（产品反馈 vs 侵权申诉）
// ============================================

/**
 * 反馈页入参：决定”产品反馈”还是”侵权申诉”模式，可预填 [keyword]。
 */
data class FeedbackEntry(
    val mode: FeedbackMode = FeedbackMode.PRODUCT,
    val keyword: String = "",
    /** 「我要反馈」入口来源页，默认 other */
    val sourcePage: String = "other",
    /** 「我要反馈」入口进入时浏览的上一个页面，无则空串 */
    val lastPage: String = "",
)
