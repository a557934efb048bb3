/*
 * Gson-mapped page of replies under one comment; the defaults apply when the JSON leaves a field
 * out.
 */
package com.dormevan.app.dance.network

import com.dormevan.app.dance.model.ResourceComment
import com.google.gson.annotations.SerializedName

/**
 * 单条评论的楼中楼一页结果。
 */
data class CommentReplyPage(
    @SerializedName("list") val listRaw: List<ResourceComment>? = null,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 20
) {
    /**
     * Null-safe view of the list: a missing or null JSON "list" reads as empty.
     */
    val list: List<ResourceComment>
        get() = listRaw ?: emptyList()
}
