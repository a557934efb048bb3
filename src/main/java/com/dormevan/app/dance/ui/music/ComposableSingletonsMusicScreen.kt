/*
 * A lazy-list item showing an empty-state message with a music-note icon. fillParentMaxSize sizes
 * the box to the list's viewport, so the centered message sits in the middle of the visible area.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.component.EmptyState

internal val musicEmptyStateItem: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) {
        // Title and subtitle are literal strings rather than string resources, so they are not
        // localized.
        EmptyState(
            title = "暂无舞曲",
            subtitle = "下拉页面可以重新加载",
            icon = painterResource(R.drawable.ic_music_note),
        )
    }
}
