/*
 * Lists the ranking boards; boards stays null when the JSON omits it.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class RankingCatalog(
    @SerializedName("boards") val boards: List<RankingBoard>? = null
)
