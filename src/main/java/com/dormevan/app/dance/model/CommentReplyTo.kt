package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Identifies the comment and user being replied to; all fields default to empty.
 */
data class CommentReplyTo(
    @JsonName("comment_id") val commentId: String = "",
    @JsonName("user_id") val userId: String = "",
    @JsonName("nickname") val nickname: String = ""
)
