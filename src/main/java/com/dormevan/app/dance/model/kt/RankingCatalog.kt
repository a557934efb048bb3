package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * boards is null rather than empty when the key is missing.
 */
data class RankingCatalog(
    @JsonKey("boards") val boards: List<RankingBoard>? = null
)
