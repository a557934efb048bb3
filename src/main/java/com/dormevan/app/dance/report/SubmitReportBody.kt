package com.dormevan.app.dance.report

import com.google.gson.annotations.SerializedName

/**
 * 举报提交请求体。
 * `target_type` / `target_id` 为可选字段：对资源本体的举报两者留 null，
 * 评论举报时分别为 `"comment"` 与评论 id。
 */
data class SubmitReportBody(
    @SerializedName("resource_id") val resourceId: String,
    @SerializedName("reason_code") val reasonCode: String,
    @SerializedName("detail") val detail: String,
    @SerializedName("source_platform") val sourcePlatform: String = "android",
    @SerializedName("target_type") val targetType: String? = null,
    @SerializedName("target_id") val targetId: String? = null,
)
