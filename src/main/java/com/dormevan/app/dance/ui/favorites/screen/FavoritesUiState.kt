/*
 * Immutable favorites screen snapshot; its defaults describe the loading state before any fetch
 * completes.
 */
package com.dormevan.app.dance.ui.favorites.screen

import com.dormevan.app.dance.model.kt.VideoInfo

data class FavoritesUiState(
    val isLoading: Boolean = true,
    val favorites: List<VideoInfo> = emptyList(),
    /** 游客模式下隐藏身份绑定内容时为 true。 */
    val guestLocked: Boolean = false,
)
