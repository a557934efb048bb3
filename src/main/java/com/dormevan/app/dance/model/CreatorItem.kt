package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** 创作者条目 */
data class CreatorItem(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("avatar_url") val avatarUrl: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("resource_count") val resourceCount: Long = 0,
) : Serializable
