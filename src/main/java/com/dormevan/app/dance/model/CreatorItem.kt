package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as JsonName
import java.io.Serializable

/** 创作者条目 */
data class CreatorItem(
    @JsonName("id") val id: String = "",
    @JsonName("name") val name: String = "",
    @JsonName("avatar_url") val avatarUrl: String = "",
    @JsonName("description") val description: String = "",
    @JsonName("resource_count") val resourceCount: Long = 0,
) : Serializable
