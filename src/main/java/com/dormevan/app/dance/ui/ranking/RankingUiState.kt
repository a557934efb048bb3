/*
 * Immutable screen state holding loading and failure flags plus the loaded boards, which default
 * to empty.
 */
package com.dormevan.app.dance.ui.ranking

import com.dormevan.app.dance.model.kt.RankingBoardData

data class RankingUiState(
    val isLoading: Boolean = false,
    val failed: Boolean = false,
    val boards: List<RankingBoardData> = emptyList()
)
