/*
 * Identifies the comment and user that a reply targets, with empty-string defaults for any absent
 * field.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

data class CommentReplyTo(
    @SerializedName("comment_id") val commentId: String = "",
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("nickname") val nickname: String = ""
)
