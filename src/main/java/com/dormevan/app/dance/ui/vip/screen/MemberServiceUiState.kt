/*
 * Holds separate loading, error, board and item-list state for the FHD and VIP-exclusive sections.
 * The defaults mean idle, no error and no data.
 */
package com.dormevan.app.dance.ui.vip.screen

import com.dormevan.app.dance.model.kt.RankingBoard
import com.dormevan.app.dance.model.kt.RankingItem

data class MemberServiceUiState(
    val fhdLoading: Boolean = false,
    val fhdError: String? = null,
    val fhdBoard: RankingBoard? = null,
    val fhdItems: List<RankingItem> = emptyList(),
    val vipExclusiveLoading: Boolean = false,
    val vipExclusiveError: String? = null,
    val vipExclusiveBoard: RankingBoard? = null,
    val vipExclusiveItems: List<RankingItem> = emptyList(),
)
