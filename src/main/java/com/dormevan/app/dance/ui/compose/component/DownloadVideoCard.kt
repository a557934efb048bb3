/*
 * Draws a download-list card by stacking a state badge and a progress strip over the shared
 * VideoCard, all inside one Box clipped to the card's rounded shape. Two helpers decide what
 * appears. downloadStateBadgeText returns badge text or null from the entry's local state, and
 * progressBarColor returns a bar colour or null, and only non-null results are drawn. Both read
 * entry.progress as a whole percentage: a progress of 42 gives "下载中 42%" and a bar filled to 0.42.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.download.DownloadEntry
import com.dormevan.app.dance.download.LocalDownloadState
import com.dormevan.app.dance.ui.compose.theme.DanceColors
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * 「我的下载」Tab 专用卡片。
 *
 * - 复用 [VideoCard] 展示封面、标题与 UP 信息
 * - 左上角叠加状态徽章（见 [downloadStateBadgeText]）：
 *   - DOWNLOADING → "下载中 NN%"
 *   - PAUSED      → "已暂停 NN%"
 *   - WAITING     → "等待中"
 *   - FAILED      → "下载失败"
 *   - ABSENT      → "本机未下载"
 *   - COMPLETED   → 不显示徽章
 * - 仅 [LocalDownloadState.DOWNLOADING] / [LocalDownloadState.PAUSED] 时在 16:9 封面区域底部叠加进度条
 */
@Composable
fun DownloadVideoCard(
    entry: DownloadEntry,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    onLongClick: (() -> Unit)? = null,
    onMoreClick: (() -> Unit)? = null,
) {
    // The theme colours and dimensions are read once here and shared by the badge, the bar track
    // and the shape.
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    val vi = entry.video
    // The badge text is computed before layout, so a null result skips the badge entirely rather
    // than drawing an empty label.
    val badgeText = downloadStateBadgeText(entry)
    // The same cardCorner radius is reused as the badge's top-start corner, so the badge edge
    // follows the card's curve.
    val shape = RoundedCornerShape(dimens.cardCorner)

    // Clipping the outer Box trims every overlay, including the badge and the bar, to the rounded
    // card outline.
    Box(
        modifier = modifier
            .clip(shape),
    ) {
        // VideoCard is the first child, so the badge and bar that follow paint above it. A null
        // cover URL is passed on as an empty string.
        VideoCard(
            title = vi.title,
            coverUrl = vi.coverUrl.orEmpty(),
            hotScore = vi.hotScore,
            favoriteCount = vi.favoriteCount,
            durationSec = vi.duration,
            contentType = vi.contentType,
            difficulty = vi.displayDifficulty,
            difficultyLevel = vi.difficultyLevel,
            playLimited = vi.playLimited,
            creator = vi.creator,
            modifier = Modifier.fillMaxWidth(),
            onClick = onClick,
            onLongClick = onLongClick,
            onMoreClick = onMoreClick,
        )

        // 左上角状态徽章：外侧角随卡片圆角，内侧右下角使用 contentBadgeHugCorner
        if (badgeText != null) {
            // The modifier order matters here. Clip comes before background so the fill takes the
            // asymmetric rounded shape, and padding comes after background so the padded area is
            // filled too.
            Text(
                text = badgeText,
                color = downloadBadgeTextColor(colors),
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .testTag(DOWNLOAD_STATE_BADGE_TAG)
                    .clip(
                        RoundedCornerShape(
                            topStart = dimens.cardCorner,
                            topEnd = 0.dp,
                            bottomEnd = dimens.contentBadgeHugCorner,
                            bottomStart = 0.dp,
                        ),
                    )
                    .background(colors.metaOverlayBg)
                    .padding(
                        horizontal = dimens.contentBadgeHugPaddingH,
                        vertical = dimens.contentBadgeHugPaddingV,
                    ),
            )
        }

        // 进度底条：仅 DOWNLOADING / PAUSED 显示，贴在 16:9 封面区域底部。
        // DOWNLOADING=primary / PAUSED=textTertiary
        val progressColor = progressBarColor(entry.localState, colors.primary, colors.textTertiary)
        if (progressColor != null) {
            // A full-width 16:9 box anchored at the top has the height of the cover. Aligning the
            // bar to its bottom places the bar at the cover's lower edge, not at the bottom of the
            // whole card.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .align(Alignment.TopStart),
            ) {
                // The bar is hidden from accessibility, so screen readers get the percentage only
                // from the badge text.
                LinearProgressIndicator(
                    progress = { entry.progress / 100f },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(4.dp)
                        .testTag(DOWNLOAD_PROGRESS_BAR_TAG)
                        .clearAndSetSemantics {},
                    color = progressColor,
                    trackColor = colors.metaOverlayBg,
                )
            }
        }
    }
}

/**
 * 左上角状态徽章文案；返回 null 时不显示徽章。
 *
 * - DOWNLOADING / PAUSED 显示"下载中 NN%" / "已暂停 NN%"
 * - WAITING 显示"等待中"
 * - FAILED 显示"下载失败"
 * - ABSENT 显示"本机未下载"
 * - COMPLETED 不显示
 */
fun downloadStateBadgeText(entry: DownloadEntry): String? = when (entry.localState) {
    // There is no else branch, so this `when` compiles only while it covers every
    // LocalDownloadState value. Adding a state forces a choice of badge text here.
    LocalDownloadState.COMPLETED -> null
    LocalDownloadState.WAITING -> "等待中"
    LocalDownloadState.DOWNLOADING -> "下载中 ${entry.progress}%"
    LocalDownloadState.PAUSED -> "已暂停 ${entry.progress}%"
    LocalDownloadState.FAILED -> "下载失败"
    LocalDownloadState.ABSENT -> "本机未下载"
}

/**
 * 进度条颜色分级：
 * - DOWNLOADING → [primary]
 * - PAUSED      → [neutral]
 * - 其他状态    → null（不画进度条）
 */
fun progressBarColor(state: LocalDownloadState, primary: Color, neutral: Color): Color? {
    // Unlike the badge function, the else branch here means any new state draws no bar by default.
    return when (state) {
        LocalDownloadState.DOWNLOADING -> primary
        LocalDownloadState.PAUSED -> neutral
        else -> null
    }
}

/** 状态徽章文字颜色。 */
fun downloadBadgeTextColor(colors: DanceColors): Color = colors.textOnPrimary

/**
 * These test tags are set on the bar and the badge so UI tests can find those nodes.
 */
const val DOWNLOAD_PROGRESS_BAR_TAG: String = "download_progress_bar"
const val DOWNLOAD_STATE_BADGE_TAG: String = "download_state_badge"
