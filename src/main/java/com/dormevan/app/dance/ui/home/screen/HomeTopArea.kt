/*
 * Lays out the home screen's top row, with a showcase pane beside a compact grid of up to
 * TOP_AREA_TILE_COUNT category tiles. The single-video overload turns an optional video into a
 * list and delegates with no promo slot. The list overload splits the padded width between the two
 * panes. It sizes the showcase to the grid's computed height and hides whichever pane has no
 * content.
 */
package com.dormevan.app.dance.ui.home.screen

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.promo.PromoShowcaseFrames
import com.dormevan.app.dance.promo.PromoSlot

private val TopAreaGap = 12.dp
private val TopAreaHPadding = 20.dp
/**
 * Share of the width left after the gap that goes to the showcase; the grid takes the rest.
 */
const val SHOWCASE_WIDTH_WEIGHT = 0.52f
const val TOP_AREA_TILE_COUNT = 6

@Composable
fun HomeTopArea(
    showcase: VideoInfo?,
    categories: List<CategoryEntryItem>,
    tileImage: (CategoryEntryItem) -> Any?,
    modifier: Modifier = Modifier,
    onShowcaseClick: (VideoInfo) -> Unit = {},
    onCategoryClick: (CategoryEntryItem) -> Unit = {},
) {
    // A null showcase becomes an empty list, so the list overload skips the showcase pane.
    val showcaseVideos =
        showcase?.let { listOf(it) } ?: emptyList()
    HomeTopArea(
        showcaseVideos = showcaseVideos,
        categories = categories,
        tileImage = tileImage,
        modifier = modifier,
        promoSlot = null,
        onShowcaseClick = onShowcaseClick,
        onCategoryClick = onCategoryClick,
    )
}

@Composable
fun HomeTopArea(
    showcaseVideos: List<VideoInfo>,
    categories: List<CategoryEntryItem>,
    tileImage: (CategoryEntryItem) -> Any?,
    modifier: Modifier = Modifier,
    promoSlot: PromoSlot? = null,
    onShowcaseClick: (VideoInfo) -> Unit = {},
    onCategoryClick: (CategoryEntryItem) -> Unit = {},
) {
    // Nothing is emitted when both inputs are empty, rather than an empty padded row.
    if (showcaseVideos.isEmpty() && categories.isEmpty()) return
    // Frames are rebuilt only when the video list or the promo frame changes.
    val showcaseFrames = remember(showcaseVideos, promoSlot?.frame) {
        PromoShowcaseFrames.of(showcaseVideos, promoSlot?.frame)
    }
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TopAreaHPadding)
            .testTag("home_top_area"),
    ) {
        // The padding modifier has already shrunk maxWidth, and one gap sits between the two
        // children. For example, 360dp gives 348dp, split into about 180.96dp for the showcase and
        // 167.04dp for the tiles.
        val workingWidth = maxWidth - TopAreaGap
        val showcaseWidth = workingWidth * SHOWCASE_WIDTH_WEIGHT
        val tileWidth = workingWidth - showcaseWidth

        // The showcase is as tall as the grid rows needed for TOP_AREA_TILE_COUNT tiles.
        val tileScale = CategoryTileScale.Compact
        val cols = tileScale.columns
        val cellWidth = (tileWidth - TileGap * (cols - 1)) / cols
        // Ceiling division. With 3 columns, (6 + 2) / 3 = 2 rows.
        val rows = (TOP_AREA_TILE_COUNT + cols - 1) / cols
        // Each row is cellWidth / aspectRatio tall, plus a TileGap between adjacent rows.
        val gridHeight = cellWidth / tileScale.aspectRatio * rows +
            TileGap * (rows - 1)

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(TopAreaGap),
            verticalAlignment = Alignment.Top,
        ) {
            if (showcaseVideos.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .width(showcaseWidth)
                        .height(gridHeight),
                ) {
                    // fillMaxHeight stretches the showcase to the Box's gridHeight.
                    HomeShowcase(
                        frames = showcaseFrames,
                        modifier = Modifier.fillMaxHeight(),
                        promoTracker = promoSlot?.tracker,
                        onVideoClick = onShowcaseClick,
                    )
                }
            }
            if (categories.isNotEmpty()) {
                CategoryTileGrid(
                    categories = categories.take(TOP_AREA_TILE_COUNT),
                    tileImage = tileImage,
                    modifier = if (showcaseVideos.isNotEmpty()) {
                        Modifier.width(tileWidth)
                    } else {
                        // Without a showcase, the grid takes the full row width instead of
                        // tileWidth.
                        Modifier.fillMaxWidth()
                    },
                    onCategoryClick = onCategoryClick,
                )
            }
        }
    }
}
