package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field defaults to an empty string, so it can be built without arguments.
 */
data class CommentAuthor(
    @JsonName("id") val id: String = "",
    @JsonName("nickname") val nickname: String = "",
    @JsonName("avatar_url") val avatarUrl: String = ""
)
