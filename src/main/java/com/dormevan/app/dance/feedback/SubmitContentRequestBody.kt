package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName as b_2

/**
 * 提交需求 request body。
 * snake_case 字段名经 `@b_2` 指定。
 */
data class SubmitContentRequestBody(
    @b_2("dance_style_tag_id") val danceStyleTagId: String? = null,
    val keyword: String,
    val note: String = "",
    @b_2("source_page") val sourcePage: String,
    @b_2("source_platform") val sourcePlatform: String = "android",
)
