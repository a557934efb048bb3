/*
 * Gson model for one comment. The same type is used at top level and nested inside its own replies
 * list, which makes it recursive.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

/** 评论列表与回复列表复用的单条评论 */
data class ResourceComment(
    @SerializedName("id") val id: String = "",

    @SerializedName("author") val author: CommentAuthor = CommentAuthor(),

    @SerializedName("content") val content: String = "",

    @SerializedName("like_count") val likeCount: Int = 0,

    @SerializedName("reply_count") val replyCount: Int = 0,

    @SerializedName("is_liked") val isLiked: Boolean = false,

    @SerializedName("is_mine") val isMine: Boolean = false,

    /** 审核状态，可能缺省为 null */
    @SerializedName("review_status") val reviewStatus: String? = null,

    @SerializedName("reply_to") val replyTo: CommentReplyTo? = null,

    /** 内嵌回复，可能缺省；读取时用 replies 得到非空列表 */
    @SerializedName("replies") val repliesRaw: List<ResourceComment>? = null,

    @SerializedName("created_at") val createdAt: String = ""
) {
    /**
     * A missing or null replies field leaves repliesRaw null; this getter turns that into an empty
     * list so callers need no null check. replyCount is a separate field and need not equal
     * replies.size.
     */
    val replies: List<ResourceComment> get() = repliesRaw ?: emptyList()
}
