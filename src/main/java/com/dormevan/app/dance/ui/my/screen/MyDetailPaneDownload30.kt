/*
 * Renders one download cell of a lazy grid. The grid calls invoke with an index. The item at that
 * index in items is cast to DownloadEntry and drawn by DownloadVideoCard at full width, and a
 * click passes the entry to onDownloadEntryClick. DownloadRowPlaceholder draws a single entry by
 * wrapping it in a one-item list and drawing index 0.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dormevan.app.dance.download.DownloadEntry
import com.dormevan.app.dance.ui.compose.component.DownloadVideoCard
import com.dormevan.app.dance.model.kt.VideoInfo

class MyDetailPaneDownload30(
    private val items: List<*>,
    private val onDownloadEntryClick: (DownloadEntry) -> Unit,
    private val onVideoMoreClick: (VideoInfo) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws if the item is not a DownloadEntry, so only download indices may reach
        // this cell.
        val entry = items[index] as DownloadEntry
        // The more click and the long press both call onVideoMoreClick with this entry's video.
        DownloadVideoCard(
            entry = entry,
            modifier = Modifier.fillMaxWidth(1.0f),
            onClick = MyDetailPaneKt_MyDetailPane_9_3_25_1(onDownloadEntryClick, entry),
            onMoreClick = MyDetailPaneKt_MyDetailPane_9_3_25_2(onVideoMoreClick, entry),
            onLongClick = MyDetailPaneKt_MyDetailPane_9_3_25_3(onVideoMoreClick, entry),
        )
    }
}

/** One download cell of the My grid: the single-item form of [MyDetailPaneDownload30]. */
@Composable
internal fun LazyGridItemScope.DownloadRowPlaceholder(entry: DownloadEntry, onClick: (DownloadEntry) -> Unit, onMore: (VideoInfo) -> Unit) =
    MyDetailPaneDownload30(listOf(entry), onClick, onMore)(this, 0)
