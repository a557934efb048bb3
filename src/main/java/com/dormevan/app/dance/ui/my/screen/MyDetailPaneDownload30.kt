package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.layout.d_2
import com.dormevan.app.dance.download.DownloadEntry
import com.dormevan.app.dance.ui.compose.component.DownloadVideoCard
import l0.n_2
import app.list.r_2

class MyDetailPaneDownload30(
    private val items: List<*>,
    private val onDownloadEntryClick: (Any?) -> Unit,
    private val onVideoMoreClick: (Any?) -> Unit,
) : (r_2, Int, n_2, Int) -> Unit {
    override fun invoke(scope: r_2, index: Int, composer: n_2, changed: Int) {
        // Every entry in items must be a DownloadEntry, or this cast throws ClassCastException.
        val entry = items[index] as DownloadEntry
        // The more click and the long press both call onVideoMoreClick with this entry.
        DownloadVideoCard(
            entry = entry,
            modifier = d_2.e(x0.n_2.b, 1.0f),
            onClick = MyDetailPaneDownloadClick(onDownloadEntryClick, entry),
            onMoreClick = MyDetailPaneDownloadMoreClick(onVideoMoreClick, entry),
            onMoreLongClick = MyDetailPaneDownloadMoreLongClick(onVideoMoreClick, entry),
        )
    }
}
