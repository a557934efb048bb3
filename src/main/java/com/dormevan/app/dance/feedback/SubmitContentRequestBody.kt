package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName

/**
 * 提交需求 request body。
 * snake_case 字段名经 `@SerializedName` 指定。
 */
data class SubmitContentRequestBody(
    @SerializedName("dance_style_tag_id") val danceStyleTagId: String? = null,
    val keyword: String,
    val note: String = "",
    @SerializedName("source_page") val sourcePage: String,
    @SerializedName("source_platform") val sourcePlatform: String = "android",
)
