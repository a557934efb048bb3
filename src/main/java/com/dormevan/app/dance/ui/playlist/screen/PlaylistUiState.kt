package com.dormevan.app.dance.ui.playlist.screen

import com.dormevan.app.dance.data.DancePlaylist

/** 列表屏的 UI 状态。 */
data class PlaylistUiState(
    val isLoading: Boolean = true,
    val playlists: List<DancePlaylist> = emptyList(),
    val openedPlaylist: DancePlaylist? = null,
    val pendingUndo: PendingUndo? = null,
    val toast: String? = null,
    val guestLocked: Boolean = false,
)
