/*
 * Describes one public playlist read from JSON through Gson, with its metadata, author, counters,
 * flags and optional items, which playableVideos() narrows to the entries that can be played.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

/**
 * Counts default to 0 and flags to false, but featuredRank stays null, so an unranked playlist can
 * be told apart from rank 0; items may be null.
 */
data class PublicPlaylistDetail(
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
    @SerializedName("items") val items: List<PublicPlaylistItem>? = null
)
