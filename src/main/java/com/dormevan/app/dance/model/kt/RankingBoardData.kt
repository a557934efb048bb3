/*
 * Pairs one board's metadata with its ranked items; either may be null.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class RankingBoardData(
    @SerializedName("board") val board: RankingBoard? = null,
    @SerializedName("items") val items: List<RankingItem>? = null
)
