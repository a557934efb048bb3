package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Missing board or items decode to null, not an empty value.
 */
data class RankingBoardData(
    @JsonKey("board") val board: RankingBoard? = null,
    @JsonKey("items") val items: List<RankingItem>? = null
)
