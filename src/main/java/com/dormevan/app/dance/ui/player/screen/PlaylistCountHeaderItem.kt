/*
 * Renders the playlist section header; the count comes from uiState.playlist, so 12 videos show "共
 * 12 支".
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun PlaylistCountHeaderItem(
    uiState: PlayerUiState,
): @Composable LazyItemScope.() -> Unit = {
    DetailSectionHeader(
        "选跳",
        "共 ${uiState.playlist.size} 支",
    )
}
