/*
 * Turns a flat list of videos into feed rows that follow a repeating rhythm of layout templates,
 * then draws each row kind with Compose. chunkFeedRows walks the list once and takes each row's
 * template from RhythmStep. When too few videos remain for a template, it falls back to a plain
 * row of up to FEED_COLUMNS cards. The row composables render the resulting FeedRow values, and
 * both mosaic kinds share MosaicRow, a custom Layout that measures the stacked columns first and
 * then sizes the big cell to their height. Every cell ends in a VideoCard that hands the clicked
 * or long-clicked video back to the caller, and shared padding and gap values keep card edges
 * aligned across row kinds.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoCard
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/** Curated feed layout: 4-column normal rows with explicit page rhythm. */
const val FEED_COLUMNS = 4

/**
 * Every row and separator uses the same horizontal inset, so card edges line up vertically across
 * the different row kinds.
 */
private val FeedHPadding = 20.dp
/**
 * Gap between cards, used horizontally in every row and vertically inside mosaic columns;
 * MosaicRow subtracts it twice from the row width.
 */
private val FeedCardGap = 12.dp
/**
 * MosaicRow's measure block matches on this layout id to tell the big cell apart from the stacked
 * columns.
 */
private const val MOSAIC_BIG_SLOT = "mosaic_big"
/**
 * Prefix for column layout ids, with the column index appended; the measure block never matches on
 * these and takes the columns in composition order.
 */
private const val MOSAIC_COLUMN_SLOT = "mosaic_column_"

/**
 * 自动构建"节奏混合"的 feed 视觉编排:
 *
 * **行模板**:
 * ```
 * mosaic_left       1 主 + 4 副 (主在左, 4 副按 2 列堆叠)
 * duo_hero          2 张主推并肩
 * normal            最多 4 张
 * mosaic_right      4 副 + 1 主 (主在右, 4 副按 2 列堆叠)
 * ```
 *
 * 模板按 [RhythmStep] 顺序轮转; 不足以填满某个模板的余量自动降级为 normal。
 */
internal fun chunkFeedRows(items: List<VideoInfo>): List<FeedRow> {
    val rows = mutableListOf<FeedRow>()
    val steps = RhythmStep.values()
    // i is the index of the first video not yet placed; rhythmIndex counts emitted rows, so the
    // template advances one step per row however many videos that row consumed.
    var i = 0
    var rhythmIndex = 0

    while (i < items.size) {
        val remaining = items.size - i
        // The modulo makes the templates cycle back to the first RhythmStep after the last one.
        val pattern = steps[rhythmIndex % steps.size]
        when (pattern) {
            // A mosaic needs five videos, one big and four stacked; with fewer, control leaves the
            // when and reaches the normal fallback below, so 3 remaining here yields one Normal
            // row of 3.
            RhythmStep.MOSAIC_LEFT -> if (remaining >= 5) {
                // toList copies the subList view, so the row does not alias the caller's list.
                rows += FeedRow.MosaicLeft(
                    big = items[i],
                    stacked = items.subList(i + 1, i + 5).toList(),
                )
                i += 5
                rhythmIndex++
                continue
            }

            // Consumes the same five videos as the left mosaic but in reversed roles: the first
            // four are stacked and the fifth is the big one.
            RhythmStep.MOSAIC_RIGHT -> if (remaining >= 5) {
                rows += FeedRow.MosaicRight(
                    stacked = items.subList(i, i + 4).toList(),
                    big = items[i + 4],
                )
                i += 5
                rhythmIndex++
                continue
            }

            // With only one video left, this step falls through and the fallback emits a Normal
            // row holding that single video.
            RhythmStep.DUO_HERO -> if (remaining >= 2) {
                rows += FeedRow.DuoHero(left = items[i], right = items[i + 1])
                i += 2
                rhythmIndex++
                continue
            }

            // Normal steps do nothing inside the when and go straight to the shared fallback.
            RhythmStep.NORMAL_1, RhythmStep.NORMAL_2 -> Unit
        }

        // Shared path for normal steps and for templates that could not be filled; because the
        // loop guarantees i < size, take is between 1 and 4, so every pass moves i forward.
        val take = minOf(FEED_COLUMNS, items.size - i)
        rows += FeedRow.Normal(items.subList(i, i + take).toList())
        // The rhythm advances after a fallback row as well, so a mosaic that could not be filled
        // is not retried on the next row.
        rhythmIndex++
        i += take
    }

    return rows
}

/**
 * Two big cells with equal weight, so each gets half of the width left after the padding and one
 * gap.
 */
@Composable
internal fun FeedDuoHeroRow(
    row: FeedRow.DuoHero,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = FeedHPadding)
            .testTag("feed_duo_hero_row"),
        horizontalArrangement = Arrangement.spacedBy(FeedCardGap),
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .sizeIn(minHeight = 64.dp),
        ) {
            FeedBigCell(
                video = row.left,
                onVideoClick = onVideoClick,
                onVideoLongClick = onVideoLongClick,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Box(
            modifier = Modifier
                .weight(1f)
                .sizeIn(minHeight = 64.dp),
        ) {
            FeedBigCell(
                video = row.right,
                onVideoClick = onVideoClick,
                onVideoLongClick = onVideoLongClick,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * The big cell is placed first and fills width and height, so it stretches to the height of the
 * stacked columns, which MosaicRow measures first.
 */
@Composable
internal fun FeedMosaicLeftRow(
    row: FeedRow.MosaicLeft,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
    MosaicRow(
        big = {
            FeedBigCell(
                video = row.big,
                onVideoClick = onVideoClick,
                onVideoLongClick = onVideoLongClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
                coverFillsHeight = true,
            )
        },
        stacked = row.stacked,
        bigOnLeft = true,
        onVideoClick = onVideoClick,
        onVideoLongClick = onVideoLongClick,
        modifier = modifier.testTag("feed_mosaic_left_row"),
    )
}

/**
 * Mirror of the left mosaic; only bigOnLeft and the test tag differ.
 */
@Composable
internal fun FeedMosaicRightRow(
    row: FeedRow.MosaicRight,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
    MosaicRow(
        big = {
            FeedBigCell(
                video = row.big,
                onVideoClick = onVideoClick,
                onVideoLongClick = onVideoLongClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
                coverFillsHeight = true,
            )
        },
        stacked = row.stacked,
        bigOnLeft = false,
        onVideoClick = onVideoClick,
        onVideoLongClick = onVideoLongClick,
        modifier = modifier.testTag("feed_mosaic_right_row"),
    )
}

/**
 * Cards share the row through equal weights across FEED_COLUMNS slots.
 */
@Composable
internal fun FeedNormalRow(
    row: FeedRow.Normal,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = FeedHPadding),
        horizontalArrangement = Arrangement.spacedBy(FeedCardGap),
    ) {
        row.items.forEach { video ->
            FeedCell(
                video = video,
                onVideoClick = onVideoClick,
                onVideoLongClick = onVideoLongClick,
                modifier = Modifier.weight(1f),
            )
        }
        // Spacers fill the unused slots, so a short last row of 2 keeps each card at a quarter of
        // the width instead of stretching to half; with more than FEED_COLUMNS items the count is
        // negative and repeat runs zero times.
        repeat(FEED_COLUMNS - row.items.size) {
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * A centered label between two 1dp rules whose equal weights split the leftover width evenly on
 * both sides.
 */
@Composable
internal fun FeedSeparator(
    text: String,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = FeedHPadding)
            .testTag("feed_separator"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .height(1.dp)
                .background(colors.divider, RectangleShape),
        )
        Text(
            text = text,
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .height(1.dp)
                .background(colors.divider, RectangleShape),
        )
    }
}

/**
 * Lays out one big cell beside two columns of stacked cards, with the big cell on the start or end
 * side as bigOnLeft says.
 */
@Composable
private fun MosaicRow(
    bigOnLeft: Boolean,
    big: @Composable () -> Unit,
    stacked: List<VideoInfo>,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
    // chunked(2) turns four stacked videos into two columns of two; a list of three would give
    // columns of 2 and 1.
    val columns = stacked.chunked(2)
    Layout(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = FeedHPadding),
        content = {
            Box(
                modifier = Modifier
                    .layoutId(MOSAIC_BIG_SLOT)
                    .sizeIn(minHeight = 64.dp),
            ) {
                big()
            }
            columns.forEachIndexed { index, column ->
                Column(
                    modifier = Modifier.layoutId("$MOSAIC_COLUMN_SLOT$index"),
                    verticalArrangement = Arrangement.spacedBy(FeedCardGap),
                ) {
                    column.forEach { video ->
                        FeedCell(
                            video = video,
                            onVideoClick = onVideoClick,
                            onVideoLongClick = onVideoLongClick,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        },
    ) { measurables, constraints ->
        // Big cell takes half of the width left after the two gaps; the rest is split between two columns.
        val gapPx = FeedCardGap.roundToPx()
        // Example with width 1001 and gapPx 12: innerWidth 977, bigWidth 488, cardsWidth 489,
        // firstColumnWidth 244, second column 245, so odd pixels go to the cards side and then to
        // the second column.
        val width = constraints.maxWidth
        val innerWidth = width - gapPx * 2
        val bigWidth = innerWidth / 2
        val cardsWidth = innerWidth - bigWidth
        val firstColumnWidth = cardsWidth / 2
        val columnWidths = listOf(firstColumnWidth, cardsWidth - firstColumnWidth)

        // Columns are measured at an exact width with minHeight 0, so each reports its natural
        // stacked height.
        val columnPlaceables = measurables
            .filter { it.layoutId != MOSAIC_BIG_SLOT }
            .mapIndexed { index, measurable ->
                val columnWidth = columnWidths.getOrElse(index) { firstColumnWidth }
                measurable.measure(
                    constraints.copy(
                        minWidth = columnWidth,
                        maxWidth = columnWidth,
                        minHeight = 0,
                    ),
                )
            }
        // The tallest column sets the row height, which is 0 when there are no stacked videos.
        val rowHeight = columnPlaceables.maxOfOrNull { it.height } ?: 0
        // The big cell is measured at an exact height, which forces it to the row height; first()
        // would throw without a big slot, but the content above always emits one.
        val bigPlaceable = measurables.first { it.layoutId == MOSAIC_BIG_SLOT }
            .measure(
                Constraints(
                    minWidth = bigWidth,
                    maxWidth = bigWidth,
                    minHeight = rowHeight,
                    maxHeight = rowHeight,
                ),
            )

        layout(width, rowHeight) {
            var stackX = 0
            // With the big cell on the left, the columns start one gap after its right edge.
            if (bigOnLeft) {
                bigPlaceable.place(0, 0)
                stackX = bigWidth + gapPx
            }
            columnPlaceables.forEachIndexed { index, placeable ->
                placeable.place(stackX, 0)
                // Moves past the column just placed plus one gap, using the same width it was
                // measured with.
                stackX += columnWidths.getOrElse(index) { firstColumnWidth } + gapPx
            }
            if (!bigOnLeft) {
                // After both columns, stackX equals cardsWidth plus two gaps, which is width minus
                // bigWidth, so the big cell ends flush with the right edge.
                bigPlaceable.place(stackX, 0)
            }
        }
    }
}

/**
 * Standard grid cell, tagged by video id so each card can be found in tests.
 */
@Composable
private fun FeedCell(
    video: VideoInfo,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .sizeIn(minHeight = 64.dp)
            .testTag("feed_video_${video.id}"),
    ) {
            // A null cover URL is passed on as an empty string, because VideoCard takes a non-null
            // value.
            VideoCard(
                title = video.title,
                coverUrl = video.coverUrl ?: "",
                hotScore = video.hotScore,
                durationSec = video.duration,
            favoriteCount = video.favoriteCount,
            playLimited = video.playLimited,
            contentType = video.contentType,
            difficulty = video.displayDifficulty,
            difficultyLevel = video.difficultyLevel,
            onClick = { onVideoClick(video) },
            onLongClick = { onVideoLongClick(video) },
            creator = video.creator,
        )
    }
}

/**
 * Same card as FeedCell but with its own test tag, and it passes coverFillsHeight through; the
 * mosaic rows set it to true so the cover fills the stretched height.
 */
@Composable
private fun FeedBigCell(
    video: VideoInfo,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
    modifier: Modifier = Modifier,
    coverFillsHeight: Boolean = false,
) {
    Box(
        modifier = modifier
            .sizeIn(minHeight = 64.dp)
            .testTag("feed_big_video_${video.id}"),
    ) {
        VideoCard(
            title = video.title,
            coverUrl = video.coverUrl ?: "",
            hotScore = video.hotScore,
            durationSec = video.duration,
            favoriteCount = video.favoriteCount,
            playLimited = video.playLimited,
            contentType = video.contentType,
            difficulty = video.displayDifficulty,
            difficultyLevel = video.difficultyLevel,
            onClick = { onVideoClick(video) },
            onLongClick = { onVideoLongClick(video) },
            coverFillsHeight = coverFillsHeight,
            creator = video.creator,
        )
    }
}
