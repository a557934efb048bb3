/*
 * Holds one page of resource comments plus hot comments, paging numbers and the comment-enabled
 * flag.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

/** 资源评论分页数据 */
data class ResourceCommentPage(
    @SerializedName("list") val listRaw: List<ResourceComment>? = null,

    @SerializedName("hot_comments") val hotCommentsRaw: List<ResourceComment>? = null,

    @SerializedName("total") val total: Int = 0,

    @SerializedName("page") val page: Int = 1,

    @SerializedName("page_size") val pageSize: Int = 20,

    @SerializedName("comment_enabled") val commentEnabled: Boolean = false
) {
    /**
     * Null or missing arrays read as empty lists, so callers never need a null check.
     */
    val list: List<ResourceComment> get() = listRaw ?: emptyList()
    val hotComments: List<ResourceComment> get() = hotCommentsRaw ?: emptyList()
}
