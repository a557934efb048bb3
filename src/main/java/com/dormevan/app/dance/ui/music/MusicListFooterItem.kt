package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.ui.compose.component.ListEndFooter

// The end footer of the music list, wired to the content request action.
@Composable
internal fun LazyGridItemScope.MusicListFooterItem(
    contentRequestAction: (() -> Unit)?,
) {
            ListEndFooter(
                false,
                isLoadingMore = false,
                errorMessage = null,
                onRetry = null,
                onRequestContent = contentRequestAction,
            )
}
