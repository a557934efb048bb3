/*
 * Models one public playlist read from JSON by Gson, each property bound to a snake_case key via
 * @SerializedName.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so a no-argument constructor exists and keys missing from the JSON
 * leave null, zero or false.
 */
data class PublicPlaylistInfo(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("cover_url") val coverUrl: String? = null,
    @SerializedName("author_nickname") val authorNickname: String? = null,
    @SerializedName("author_avatar_url") val authorAvatarUrl: String? = null,
    @SerializedName("item_count") val itemCount: Int = 0,
    @SerializedName("favorite_count") val favoriteCount: Int = 0,
    @SerializedName("favorited") val favorited: Boolean = false,
    @SerializedName("is_official") val isOfficial: Boolean = false,
    @SerializedName("featured_rank") val featuredRank: Int? = null,
    @SerializedName("published_at") val publishedAt: String? = null,
)
