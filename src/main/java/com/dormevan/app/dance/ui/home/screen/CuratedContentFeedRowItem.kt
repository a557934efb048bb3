/*
 * Draws one feed row in a lazy list from a prebuilt list of items. Each item is cast to FeedRow,
 * and its variant picks which row composable draws it. Every row gets the same click and
 * long-click callbacks and a spacer below it.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dormevan.app.dance.model.kt.VideoInfo

internal class CuratedContentFeedRowItem(
    private val items: List<Any?>,
    private val onVideoClick: (VideoInfo) -> Unit,
    private val onVideoLongClick: (VideoInfo) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the item at this index is not a FeedRow, so the
        // list handed in must hold only feed rows.
        when (val row = items[index] as FeedRow) {
            is FeedRow.Normal -> FeedNormalRow(row = row, onVideoClick = onVideoClick, onVideoLongClick = onVideoLongClick)
            is FeedRow.MosaicLeft -> FeedMosaicLeftRow(row = row, onVideoClick = onVideoClick, onVideoLongClick = onVideoLongClick)
            is FeedRow.MosaicRight -> FeedMosaicRightRow(row = row, onVideoClick = onVideoClick, onVideoLongClick = onVideoLongClick)
            is FeedRow.DuoHero -> FeedDuoHeroRow(row = row, onVideoClick = onVideoClick, onVideoLongClick = onVideoLongClick)
        }
        // The gap comes after every row, the last one included, which keeps row spacing even
        // before the footer.
        Spacer(modifier = Modifier.height(CardGap))
    }
}
