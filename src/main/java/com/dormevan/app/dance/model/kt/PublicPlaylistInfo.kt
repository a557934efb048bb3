package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Every property has a default, so a response missing any key still decodes: counts fall back to
 * 0, flags to false, text and featuredRank to null.
 */
data class PublicPlaylistInfo(
    @JsonKey("id") val id: String? = null,
    @JsonKey("name") val name: String? = null,
    @JsonKey("description") val description: String? = null,
    @JsonKey("cover_url") val coverUrl: String? = null,
    @JsonKey("author_nickname") val authorNickname: String? = null,
    @JsonKey("author_avatar_url") val authorAvatarUrl: String? = null,
    @JsonKey("item_count") val itemCount: Int = 0,
    @JsonKey("favorite_count") val favoriteCount: Int = 0,
    @JsonKey("favorited") val favorited: Boolean = false,
    @JsonKey("is_official") val isOfficial: Boolean = false,
    @JsonKey("featured_rank") val featuredRank: Int? = null,
    @JsonKey("published_at") val publishedAt: String? = null,
)
