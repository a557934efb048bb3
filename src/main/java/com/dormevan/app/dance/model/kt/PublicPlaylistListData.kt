/*
 * Wraps a list of public playlists with a total count that defaults to zero.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class PublicPlaylistListData(
    @SerializedName("list") val list: List<PublicPlaylistInfo>? = null,
    @SerializedName("total") val total: Int = 0,
)
