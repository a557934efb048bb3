package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName

/**
 * 产品反馈 - 提交请求体。
 *
 *   - category     必填
 *   - detail       缺省空串
 *   - source_platform 缺省 "android"
 *   - diagnostic   app_version / last_page / last_error_code / device_model（缺省空串）
 */
data class SubmitProductFeedbackBody(
    val category: String,
    val detail: String = "",
    @SerializedName("app_version") val appVersion: String = "",
    @SerializedName("device_model") val deviceModel: String = "",
    @SerializedName("last_page") val lastPage: String = "",
    @SerializedName("last_error_code") val lastErrorCode: String = "",
    @SerializedName("source_platform") val sourcePlatform: String = "android",
)
