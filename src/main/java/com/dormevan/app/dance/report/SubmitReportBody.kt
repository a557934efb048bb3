package com.dormevan.app.dance.report

import com.google.gson.annotations.SerializedName as b_2

/**
 * 举报提交请求体。
 * `target_type` / `target_id` 为可选字段：对资源本体的举报两者留 null，
 * 评论举报时分别为 `"comment"` 与评论 id。
 */
data class SubmitReportBody(
    @b_2("resource_id") val resourceId: String,
    @b_2("reason_code") val reasonCode: String,
    @b_2("detail") val detail: String,
    @b_2("source_platform") val sourcePlatform: String = "android",
    @b_2("target_type") val targetType: String? = null,
    @b_2("target_id") val targetId: String? = null,
)
