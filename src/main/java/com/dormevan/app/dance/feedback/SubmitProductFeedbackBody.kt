package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName as b_2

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
    @b_2("app_version") val appVersion: String = "",
    @b_2("device_model") val deviceModel: String = "",
    @b_2("last_page") val lastPage: String = "",
    @b_2("last_error_code") val lastErrorCode: String = "",
    @b_2("source_platform") val sourcePlatform: String = "android",
)
