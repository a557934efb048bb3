package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.model.kt.SectionInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoCard
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

internal const val RANKED_TOP_CARD_SCALE = 1.28f

// 榜单形态：
//
// - RailRankedSection：横向榜单行，首位卡片加宽，16:9 封面左下角显示 1/2/3... 序号

private val RemovedSectionKinds: Set<String> = setOf(
    "continue_row",
)

/** 顶部区域的 section：key 为 editor_picks_android，或 kind 属于顶部区域类型。 */
fun isTopAreaSection(section: SectionInfo): Boolean =
    section.key == "editor_picks_android" || isTopAreaSectionKind(section.kind)

fun isTopAreaSectionKind(kind: String): Boolean =
    kind == "hero_spotlight" ||
        kind == "category_entry" ||
        kind == "promo_banner"

fun isRemovedSectionKind(kind: String): Boolean = kind in RemovedSectionKinds

/**
 * Keeps the remaining sections in their original order.
 */
fun dropRemovedSections(sections: List<SectionInfo>): List<SectionInfo> =
    sections.filterNot { isRemovedSectionKind(it.kind) }

// 按屏宽显式计算每卡宽度。窄屏 3 列，宽屏 4 列。
private val FormHPadding = 20.dp
private val FormCardGap = 12.dp
private val CuratedWideBreakpoint = 900.dp

/**
 * The breakpoint is inclusive, so exactly 900dp gives 4 columns.
 */
fun curatedRowColumns(screenWidthDp: Dp): Int =
    if (screenWidthDp >= CuratedWideBreakpoint) 4 else 3

fun curatedRowCardWidth(screenWidthDp: Dp): Dp {
    val cols = curatedRowColumns(screenWidthDp)
    // Example: at 400dp, 3 columns give (400 - 40 - 24) / 3 = 112dp per card. At 1000dp, 4 columns
    // give (1000 - 40 - 36) / 4 = 231dp.
    return (screenWidthDp - FormHPadding * 2 - FormCardGap * (cols - 1)) / cols
}

/**
 * 榜单 / 单卡拓展版——横向 LazyRow 卡片，封面左下角数字序号（1/2/3...）。
 * 首位卡片宽度按 RANKED_TOP_CARD_SCALE 放大。
 */
@Composable
fun RailRankedSection(
    section: SectionInfo,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty section takes no space at all.
    if (section.videos.isEmpty()) return
    // 按屏宽计算确定的卡片宽度。
    val kMetrics = LocalConfiguration.current
    val cardWidthDp = curatedRowCardWidth(kMetrics.screenWidthDp.dp)
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .testTag("curated_rail_ranked_" + section.key),
        contentPadding = PaddingValues(horizontal = FormHPadding),
        horizontalArrangement = Arrangement.spacedBy(FormCardGap),
        verticalAlignment = Alignment.Bottom,
    ) {
        // At 112dp the first card is 112 × 1.28 ≈ 143.4dp wide, so the row overflows the column
        // count and scrolls.
        val top1Width = cardWidthDp * RANKED_TOP_CARD_SCALE
        // Keys must be unique within a LazyRow, so duplicate video ids in section.videos throw at
        // composition. Rank comes from list position, not from the video.
        itemsIndexed(section.videos, key = { _, video -> video.id }) { index, video ->
            val rank = index + 1
            val isTopOne = rank == 1
            val cellWidth = if (isTopOne) top1Width else cardWidthDp
            Box(
                modifier = Modifier
                    .width(cellWidth)
                    .sizeIn(minHeight = 64.dp)
                    .testTag("curated_ranked_" + section.key + "_" + rank),
            ) {
                VideoCard(
                    title = video.title,
                    coverUrl = video.coverUrl ?: "",
                    hotScore = video.hotScore,
                    durationText = video.duration,
                    isFavorited = false,
                    creator = video.creator,
                    favoriteCount = video.favoriteCount,
                    playLimited = video.playLimited,
                    contentType = video.contentType,
                    displayDifficulty = video.displayDifficulty,
                    difficultyLevel = video.difficultyLevel,
                    onClick = { onVideoClick(video) },
                    onLongPress = { onVideoLongClick(video) },
                    onCoverLongPress = { onVideoLongClick(video) },
                )
                // 与 16:9 封面等大的叠层，序号贴在封面左下角。
                Box(
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .align(Alignment.TopStart),
                ) {
                    // The badge lands on the cover's bottom-left only while VideoCard draws a
                    // full-width 16:9 cover at its top.
                    RankBadge(
                        rank = rank,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 8.dp, bottom = 4.dp),
                    )
                }
            }
        }
    }
}


@Composable
private fun RankBadge(rank: Int, modifier: Modifier = Modifier) {
    val colors = DanceTheme.colors
    // Ranks 1–3 get the focus colour and 44sp. All later ranks get textPrimary and 34sp.
    val isHighRank = rank <= 3
    Text(
        text = rank.toString(),
        modifier = modifier.semantics { contentDescription = "第 $rank 名" },
        color = if (isHighRank) colors.focus else colors.textPrimary,
        fontSize = (if (isHighRank) 44 else 34).sp,
        fontStyle = FontStyle.Italic,
        fontWeight = FontWeight.Bold,
    )
}
