package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * total comes from its own key, not from list size; a missing list stays null.
 */
data class PublicPlaylistListData(
    @JsonKey("list") val list: List<PublicPlaylistInfo>? = null,
    @JsonKey("total") val total: Int = 0,
)
