/*
 * Holds a comment author's id, nickname and avatar URL, which Gson maps from snake_case JSON keys.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

data class CommentAuthor(
    @SerializedName("id") val id: String = "",
    @SerializedName("nickname") val nickname: String = "",
    @SerializedName("avatar_url") val avatarUrl: String = ""
)
