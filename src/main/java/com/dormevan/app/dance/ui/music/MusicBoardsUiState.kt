/*
 * Immutable state for the music boards screen; defaults mean not loading, with empty boards and
 * playlists.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.PublicPlaylistInfo
import com.dormevan.app.dance.model.kt.RankingBoardData

data class MusicBoardsUiState(
    val isLoading: Boolean = false,
    val boards: List<RankingBoardData> = emptyList(),
    val playlists: List<PublicPlaylistInfo> = emptyList()
)
