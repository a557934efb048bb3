/*
 * Gson model for one content section, made of a key, a title, an optional subtitle and a kind
 * string. The section carries whichever payload it needs: videos, courses, playlists or a single
 * promo. Only videos defaults to an empty list; the other payloads default to null when left out
 * at construction.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class SectionInfo(
    @SerializedName("key")
    val key: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("subtitle")
    val subtitle: String? = null,
    @SerializedName("kind")
    val kind: String,
    @SerializedName("videos")
    val videos: List<VideoInfo> = emptyList(),
    @SerializedName("courses")
    val courses: List<CourseInfo>? = null,
    @SerializedName("playlists")
    val playlists: List<PublicPlaylistInfo>? = null,
    @SerializedName("promo")
    val promo: PromoInfo? = null,
) {
    /**
     * Strings to compare kind against; kind itself is a plain String, so a value outside this set
     * is accepted without error.
     */
    companion object {
        const val KIND_HERO_SPOTLIGHT  = "hero_spotlight"
        const val KIND_RAIL            = "rail"
        const val KIND_RAIL_RANKED     = "rail_ranked"
        const val KIND_GRID            = "grid"
        const val KIND_PROMO_BANNER    = "promo_banner"
        const val KIND_HERO_PAIR       = "hero_pair"
        const val KIND_COURSE_RAIL     = "course_rail"
        const val KIND_PLAYLIST_RAIL   = "playlist_rail"
        const val KIND_CATEGORY_ENTRY  = "category_entry"
        const val KIND_CONTINUE_ROW    = "continue_row"

        const val KEY_EDITOR_PICKS_ANDROID = "editor_picks_android"
    }
}
