package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field has a default, so partial JSON still decodes: counts become 0, flags false, the rest
 * null. playableVideos treats null items the same as an empty list.
 */
data class PublicPlaylistDetail(
    @JsonName("id") val id: String? = null,
    @JsonName("name") val name: String? = null,
    @JsonName("description") val description: String? = null,
    @JsonName("cover_url") val coverUrl: String? = null,
    @JsonName("author_nickname") val authorNickname: String? = null,
    @JsonName("author_avatar_url") val authorAvatarUrl: String? = null,
    @JsonName("item_count") val itemCount: Int = 0,
    @JsonName("favorite_count") val favoriteCount: Int = 0,
    @JsonName("favorited") val favorited: Boolean = false,
    @JsonName("is_official") val isOfficial: Boolean = false,
    @JsonName("featured_rank") val featuredRank: Int? = null,
    @JsonName("published_at") val publishedAt: String? = null,
    @JsonName("items") val items: List<PublicPlaylistItem>? = null
)
