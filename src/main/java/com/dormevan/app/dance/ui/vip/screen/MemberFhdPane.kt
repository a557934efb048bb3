/*
 * Renders two member-only video boards, the high-definition board and the members-exclusive board,
 * as Compose panes. MemberFhdPane and MemberVipExclusivePane each take their board's slice of
 * MemberServiceUiState and a caption from fhdCaption or vipExclusiveCaption. They pass these, with
 * fixed Chinese status text, to the shared MemberBoardPane. That pane shows loading, error, empty
 * or grid content, checked in that order. Grid cells are FhdRow cards, and a tap reports the
 * tapped video together with the playlist of every video on the board. Test tags on captions,
 * cards and badges let UI tests locate each element.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.kt.RankingBoard
import com.dormevan.app.dance.model.kt.RankingItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.ChiliDifficultyBadge
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.CardScrimBottom as cardScrimBottom
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign as vipGoldDesign
import com.dormevan.app.dance.ui.compose.util.formatDuration
import com.dormevan.app.dance.ui.compose.util.formatHotScore
import com.dormevan.app.dance.ui.ranking.RankingLayout

const val MEMBER_FHD_CAPTION_TAG = "member_fhd_caption"

const val MEMBER_VIP_EXCLUSIVE_CAPTION_TAG = "member_vip_exclusive_caption"

/**
 * Each card's tag is this prefix joined to its video id, so a video with id 42 is tagged
 * "member_fhd_row_42".
 */
const val MEMBER_FHD_ROW_TAG_PREFIX = "member_fhd_row_"

/**
 * Both panes pass this value to MemberCollapsibleGrid as collapsedCount, so the two boards share
 * the same collapsed size.
 */
const val FHD_COLLAPSED_COUNT = 6

/**
 * Draws one 16:9 video card for a ranking item. It shows the cover, a bottom scrim, corner badges
 * chosen from section and board, the title, an optional hot metric and an optional duration. Taps
 * call onClick with the item's video.
 */
@Composable
fun FhdRow(
    board: RankingBoard?,
    item: RankingItem,
    onClick: (VideoInfo) -> Unit,
    modifier: Modifier = Modifier,
    section: MemberSection = MemberSection.FHD,
) {
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    // An item with no video returns before drawing anything. MemberBoardPane's playlist also drops
    // such items through mapNotNull, so item positions and playlist positions can differ.
    val video = item.video ?: return
    val metricText = board?.let { RankingLayout.metricTextOf(it, item) }
    val interactionSource = remember { MutableInteractionSource() }
    // The pressed state comes from the same interaction source that is passed to clickable below.
    // The card therefore shrinks to dimens.cardPressScale while held and springs back to 1 over
    // 120 ms.
    val pressed by interactionSource.collectIsPressedAsState()
    val cardScale by animateFloatAsState(
        targetValue = if (pressed) dimens.cardPressScale else 1f,
        animationSpec = tween(durationMillis = 120),
        label = "memberVideoCardScale",
    )

    // Scale is applied before clip, so the rounded clip shrinks with the card. Clip comes before
    // background, so the card colour keeps the rounded corners. The clickable has indication null,
    // so the scale animation is the only visual press feedback.
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .scale(cardScale)
                .clip(RoundedCornerShape(dimens.cardCorner))
                .background(colors.bgCard)
                .clickable(interactionSource = interactionSource, indication = null) { onClick(video) }
                .testTag(MEMBER_FHD_ROW_TAG_PREFIX + video.id)
                .semantics(mergeDescendants = false) {
                    role = Role.Button
                    contentDescription = "播放 ${video.title}"
                },
    ) {
        VideoCoverImage(
            video.coverUrl,
            null,
            Modifier.fillMaxSize(1f),
            ContentScale.Crop,
        )

        // 底部渐变遮罩，保证标题文字可读
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.55f)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, cardScrimBottom),
                        ),
                    ),
        )

        // 左上角：超清板单显示画质徽章，其余板单显示辣椒难度徽章
        if (section == MemberSection.FHD || board?.id == "fhd") {
            // The quality badge wins when either the section is FHD or the board id is "fhd", so
            // an FHD board shown under another section still gets it.
            QualityFhdBadge(Modifier.align(Alignment.TopStart).padding(8.dp))
        } else {
            // Difficulty text is trimmed first, so a value of "  " becomes empty and no chili
            // badge is drawn at all.
            video.displayDifficulty?.trim()?.takeIf { it.isNotEmpty() }?.let { difficulty ->
                ChiliDifficultyBadge(
                    difficultyText = difficulty,
                    difficultyLevel = video.difficultyLevel,
                    colors = colors,
                    dimens = dimens,
                    modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
                )
            }
        }

        // 右上角：会员专享角标
        if (section == MemberSection.VIP_EXCLUSIVE || video.contentType == "vip") {
            // This check is independent of the left badge, so a card can carry both a top-left
            // badge and the VIP badge.
            VipExclusiveBadge(Modifier.align(Alignment.TopEnd).padding(8.dp))
        }

        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
        ) {
            // A blank or whitespace-only title is shown as the local "unnamed dance" text rather
            // than as an empty line.
            val displayTitle = video.title.trim().ifEmpty { "未命名舞曲" }
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = displayTitle,
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style =
                    MaterialTheme.typography.bodyLarge.copy(
                        shadow = Shadow(colors.titleShadow, Offset(0f, 2f), 6f),
                        fontWeight = FontWeight.Bold,
                    ),
            )

            Spacer(modifier = Modifier.height(4.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Board metric text comes first; otherwise a positive hotScore is formatted. For
                // example, a null metric with hotScore 0 gives null, which hides the hot icon and
                // text.
                val hotTextValue = metricText ?: if (video.hotScore > 0) formatHotScore(video.hotScore) else null
                if (hotTextValue != null) {
                    Row(
                        modifier = Modifier,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_filter_hot),
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            colorFilter = ColorFilter.tint(colors.primary),
                        )
                        Spacer(modifier = Modifier.width(3.dp))
                        Text(
                            text = hotTextValue,
                            color = Color.White.copy(alpha = 0.9f),
                            style =
                                MaterialTheme.typography.labelSmall.copy(
                                    shadow = Shadow(Color.Black.copy(alpha = 0.65f), Offset(0f, 1f), 3f),
                                    fontWeight = FontWeight.SemiBold,
                                ),
                        )
                    }
                } else {
                    // With SpaceBetween, a lone duration child would sit at the start of the row.
                    // This 1 dp spacer keeps the duration pinned to the right end.
                    Spacer(modifier = Modifier.width(1.dp))
                }
                // A zero or negative duration hides the duration label entirely.
                if (video.duration > 0) {
                    Text(
                        text = formatDuration(video.duration),
                        color = Color.White.copy(alpha = 0.9f),
                        style =
                            MaterialTheme.typography.labelSmall.copy(
                                shadow = Shadow(Color.Black.copy(alpha = 0.65f), Offset(0f, 1f), 3f),
                                fontWeight = FontWeight.SemiBold,
                            ),
                    )
                }
            }
        }
    }
}

/**
 * 会员板单通用面板：区块头 + 横幅说明 + 加载/错误/空状态 + 可折叠的双列视频网格。
 */
@Composable
private fun MemberBoardPane(
    section: MemberSection,
    board: RankingBoard?,
    items: List<RankingItem>,
    loading: Boolean,
    error: String?,
    caption: String,
    captionTag: String,
    loadingText: String,
    errorTitle: String,
    emptyTitle: String,
    emptyHint: String,
    onVideoClick: (VideoInfo, List<VideoInfo>) -> Unit,
    onRetryClick: () -> Unit,
    modifier: Modifier = Modifier,
    scrollable: Boolean = true,
) {
    val colors = DanceTheme.colors
    // The item count is shown only once the board has settled, that is, neither loading nor
    // failed. An empty board therefore shows a count of 0.
    val hideTitle = !loading && error == null
    // With scrollable false the column gets no scroll state of its own and simply lays out at full
    // content height.
    val scrollModifier = if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier
    // The scroll modifier is chained before padding, so the padding scrolls along with the content
    // instead of staying fixed at the viewport edges.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .then(scrollModifier)
                .padding(horizontal = MEMBER_PANE_PADDING_H, vertical = MEMBER_PANE_PADDING_V),
    ) {
        MemberPaneHeader(section = section, count = items.size, showCount = hideTitle)

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            modifier = Modifier.testTag(captionTag),
            text = caption,
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Branch order sets priority. If loading is true while an old error is still set, the
        // loading view is shown. An error hides the empty state even when items is empty.
        when {
            loading -> MemberPaneLoading(loadingText)
            error != null ->
                MemberPaneError(
                    section,
                    errorTitle,
                    error,
                    "这些舞还在，只是这次没取到，可以再试一次。",
                    onRetryClick,
                )
            items.isEmpty() ->
                MemberPaneEmpty(
                    section,
                    emptyTitle,
                    emptyHint,
                )
            else -> {
                // The playlist is built once from every item that has a video, not just the cards
                // visible while collapsed. Every card's click passes this same list.
                val playlist = items.mapNotNull { it.video }
                // Both sections share one grid shape: two columns, 16 dp gaps and the shared
                // collapsed count. The unit word comes from the section.
                MemberCollapsibleGrid(
                    section = section,
                    items = items,
                    collapsedCount = FHD_COLLAPSED_COUNT,
                    unitWord = section.countUnit,
                    columns = 2,
                    verticalSpacing = 16.dp,
                    horizontalSpacing = 16.dp,
                    itemContent = { item ->
                        FhdRow(
                            board = board,
                            item = item,
                            onClick = { video -> onVideoClick(video, playlist) },
                            section = section,
                        )
                    },
                )
            }
        }
    }
}

/** 会员「超清」板单。 */
@Composable
fun MemberFhdPane(
    state: MemberServiceUiState,
    isVip: Boolean,
    onVideoClick: (VideoInfo, List<VideoInfo>) -> Unit,
    onRetryClick: () -> Unit,
    modifier: Modifier = Modifier,
    scrollable: Boolean = true,
) {
    // Feeds only the fhd-prefixed fields of the state into the shared pane. Its loading, error and
    // empty views show high-definition wording.
    MemberBoardPane(
        section = MemberSection.FHD,
        board = state.fhdBoard,
        items = state.fhdItems,
        loading = state.fhdLoading,
        error = state.fhdError,
        caption = fhdCaption(state.fhdBoard, isVip),
        captionTag = MEMBER_FHD_CAPTION_TAG,
        loadingText = "正在找超清的舞",
        errorTitle = "超清专区没能加载出来",
        emptyTitle = "这里还没有超清的舞",
        emptyHint = "有超清片源的舞会自动出现在这一栏。",
        onVideoClick = onVideoClick,
        onRetryClick = onRetryClick,
        modifier = modifier,
        scrollable = scrollable,
    )
}

/** 会员「会员专享」板单。 */
@Composable
fun MemberVipExclusivePane(
    state: MemberServiceUiState,
    isVip: Boolean,
    onVideoClick: (VideoInfo, List<VideoInfo>) -> Unit,
    onRetryClick: () -> Unit,
    modifier: Modifier = Modifier,
    scrollable: Boolean = true,
) {
    // Mirrors MemberFhdPane but reads the vipExclusive-prefixed fields. Its tags and wording
    // belong to the members-exclusive board.
    MemberBoardPane(
        section = MemberSection.VIP_EXCLUSIVE,
        board = state.vipExclusiveBoard,
        items = state.vipExclusiveItems,
        loading = state.vipExclusiveLoading,
        error = state.vipExclusiveError,
        caption = vipExclusiveCaption(state.vipExclusiveBoard, isVip),
        captionTag = MEMBER_VIP_EXCLUSIVE_CAPTION_TAG,
        loadingText = "正在找会员专享的舞",
        errorTitle = "会员专享没能加载出来",
        emptyTitle = "这里还没有会员专享的舞",
        emptyHint = "运营把哪支舞设为会员专享，它就会出现在这一栏。",
        onVideoClick = onVideoClick,
        onRetryClick = onRetryClick,
        modifier = modifier,
        scrollable = scrollable,
    )
}

/** 超清卡片左上角徽章：半透明黑底白字 "超清 1080P"，取代辣椒难度角标。 */
@Composable
private fun QualityFhdBadge(modifier: Modifier = Modifier) {
    // The clip and the border use the same 4 dp shape, so the translucent white outline follows
    // the rounded black background.
    Row(
        modifier =
            modifier
                .clip(RoundedCornerShape(4.dp))
                .background(Color.Black.copy(alpha = 0.65f))
                .border(1.dp, Color.White.copy(alpha = 0.35f), RoundedCornerShape(4.dp))
                .padding(6.dp, 2.dp)
                .testTag("member_fhd_badge"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "超清 1080P",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** 卡片右上角的会员专享角标：金底皇冠图标 + "VIP 专享"。 */
@Composable
private fun VipExclusiveBadge(modifier: Modifier = Modifier) {
    // Unlike the quality badge, this badge has no border. Its gold fill comes from vipGoldDesign.
    Row(
        modifier =
            modifier
                .clip(RoundedCornerShape(4.dp))
                .background(vipGoldDesign)
                .padding(6.dp, 2.dp)
                .testTag("member_vip_exclusive_badge"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_vip_crown),
            contentDescription = null,
            modifier = Modifier.size(12.dp),
        )
        Spacer(modifier = Modifier.width(3.dp))
        // Dark brown text is used instead of white, over the gold background.
        Text(
            text = "VIP 专享",
            color = Color(0xFF3E2723),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * 超清板单横幅：优先用板单自带的 caption；没有或为空白时回落到本地文案，
 * 非会员补一句开通会员的说明。
 */
fun fhdCaption(
    board: RankingBoard?,
    isVip: Boolean,
): String {
    // A missing board, a missing caption or a whitespace-only caption all fall through to the
    // local text. For example, a caption of "   " fails isNotBlank and is ignored.
    val fromServer = board?.caption?.takeIf { it.isNotBlank() }
    if (fromServer != null) {
        return fromServer
    }
    // Members are told they can pick the highest quality. Non-members are told they currently get
    // standard definition only.
    return if (isVip) {
        "这些舞的片源本身就是超清。你是会员，播放时可以选到最高画质。"
    } else {
        "这些舞的片源本身就是超清。开通会员后播放时可以选到最高画质，现在只能看标清。"
    }
}

/**
 * 会员专享板单横幅：优先用板单自带的 caption；没有或为空白时回落到本地文案。
 */
fun vipExclusiveCaption(
    board: RankingBoard?,
    isVip: Boolean,
): String {
    // Same fallback rule as fhdCaption: a server caption is used only when it is non-blank.
    val fromServer = board?.caption?.takeIf { it.isNotBlank() }
    if (fromServer != null) {
        return fromServer
    }
    // Members are told they can play directly. Non-members are told they can only browse the list
    // for now.
    return if (isVip) {
        "这些舞要会员才能播。你是会员，点开就能跳。"
    } else {
        "这些舞要开通会员才能播。现在可以先看看都有哪些。"
    }
}
