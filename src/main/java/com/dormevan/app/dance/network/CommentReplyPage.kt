package com.dormevan.app.dance.network

import com.dormevan.app.dance.model.ResourceComment
import com.google.gson.annotations.SerializedName as b_2

/**
 * 单条评论的楼中楼一页结果。
 */
data class CommentReplyPage(
    @b_2("list") val listRaw: List<ResourceComment>? = null,
    @b_2("total") val total: Int = 0,
    @b_2("page") val page: Int = 1,
    @b_2("page_size") val pageSize: Int = 20
) {
    /**
     * Never null: a missing or null list field reads as an empty list, so callers can iterate
     * without checks.
     */
    val list: List<ResourceComment>
        get() = listRaw ?: emptyList()
}
