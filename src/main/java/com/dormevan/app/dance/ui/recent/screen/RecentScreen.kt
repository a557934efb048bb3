/*
 * Draws the watch-history screen and opens the player from it. RecentScreen collects
 * RecentViewModel's uiState, connects pull-to-refresh to viewModel.refresh, and hands the state
 * and click callbacks to the stateless RecentContent. RecentContent shows one of two empty states,
 * or a large "continue" card for the first record followed by a row for every record, the first
 * one included. A tap opens PlayerActivity with the whole history as a playlist, while a long
 * press or the more button opens the shared video actions from LocalVideoActions.
 */
package com.dormevan.app.dance.ui.recent.screen

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.R
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.model.kt.PlayRecordInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.DanceBackButton
import com.dormevan.app.dance.ui.compose.component.DanceBackButtonDefaults
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.component.ListEndFooter
import com.dormevan.app.dance.ui.compose.component.LocalVideoActions
import com.dormevan.app.dance.ui.compose.component.MoreActionButton
import com.dormevan.app.dance.ui.compose.component.SectionTitle
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.White
import com.dormevan.app.dance.ui.player.PlayerActivity

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecentScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: RecentViewModel = viewModel(),
) {
    // collectAsState recomposes the screen on every new RecentUiState, so the callbacks built
    // below always see the current records list.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val videoActions = LocalVideoActions.current
    val pullState = rememberPullToRefreshState()

    // The effect sits inside the if, so it enters composition when a pull starts refreshing. Keyed
    // on Unit, it calls refresh once and does not restart while isRefreshing stays true. It leaves
    // composition once refreshing ends, so the next pull starts it again.
    if (pullState.isRefreshing) {
        LaunchedEffect(Unit) {
            viewModel.refresh()
        }
    }
    // Hide the refresh indicator once loading has finished.
    LaunchedEffect(uiState.isLoading) {
        // This effect reruns only when isLoading changes, so ending the indicator depends on
        // refresh setting isLoading to true and then back to false.
        if (!uiState.isLoading && pullState.isRefreshing) pullState.endRefresh()
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .nestedScroll(pullState.nestedScrollConnection),
    ) {
        RecentContent(
            uiState = uiState,
            onBack = onBack,
            onRecordClick = { record -> navigateToPlayer(context, record.videoItem, uiState.records.map { it.videoItem }) },
            onRecordLongClick = { record -> videoActions.show(record.videoItem) },
        )
        // Progress stays at 0 until the user drags, so the container is composed only during a
        // drag or a refresh.
        if (pullState.progress > 0f || pullState.isRefreshing) {
            PullToRefreshContainer(
                state = pullState,
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
    }
}

/**
 * Draws everything from uiState and reports clicks through callbacks, with no view model of its
 * own. The long-click callback defaults to a no-op.
 */
@Composable
internal fun RecentContent(
    uiState: RecentUiState,
    onBack: () -> Unit,
    onRecordClick: (PlayRecordInfo) -> Unit,
    modifier: Modifier = Modifier,
    onRecordLongClick: (PlayRecordInfo) -> Unit = {},
) {
    val colors = DanceTheme.colors
    val hasRecords = uiState.records.isNotEmpty()
    // Loading is excluded so the empty state does not flash during a load. While loading with no
    // records, no when branch matches and only the header shows.
    val showEmpty = !hasRecords && !uiState.isLoading

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bgMain)
            .verticalScroll(rememberScrollState()),
    ) {
        HistoryHeader(onBack = onBack, guestLocked = uiState.guestLocked)

        when {
            // The guest-locked branch is tested first because both empty branches share the
            // showEmpty condition. Both empty states use onBack as their action.
            showEmpty && uiState.guestLocked -> EmptyState(
                title = "登录后才能看跳过的舞",
                subtitle = "跳过的舞一直记着，登录就能看见，换台机器也还在",
                icon = painterResource(R.drawable.ic_nav_history),
                actionText = "去登录",
                onAction = onBack,
            )

            showEmpty -> EmptyState(
                title = "暂无观看记录",
                subtitle = "去首页看看推荐内容吧",
                icon = painterResource(R.drawable.ic_nav_explore),
                actionText = "去首页",
                onAction = onBack,
            )

            hasRecords -> Column(modifier = Modifier.padding(28.dp, 18.dp)) {
                SectionTitle(text = "上次看到")
                Spacer(Modifier.height(10.dp))
                // The card always shows the first element of records, in whatever order the view
                // model supplies. Tap, long press and the more button each act on that same
                // record.
                ContinueRecordCard(
                    record = uiState.records.first(),
                    onClick = { onRecordClick(uiState.records.first()) },
                    onLongClick = { onRecordLongClick(uiState.records.first()) },
                    onMoreClick = { onRecordLongClick(uiState.records.first()) },
                )

                Spacer(Modifier.height(22.dp))
                SectionTitle(text = "全部记录")
                Spacer(Modifier.height(10.dp))
                // The full list starts again at index 0, so the first record appears both in the
                // card and as the first row.
                uiState.records.forEachIndexed { index, record ->
                    HistoryRecordRow(
                        record = record,
                        onClick = { onRecordClick(record) },
                        onLongClick = { onRecordLongClick(record) },
                        onMoreClick = { onRecordLongClick(record) },
                    )
                    // Spacers go only between rows. For example, 3 records give indices 0, 1 and 2
                    // with lastIndex 2, so 2 spacers are drawn.
                    if (index != uiState.records.lastIndex) {
                        Spacer(Modifier.height(10.dp))
                    }
                }
                ListEndFooter(false)
            }
        }
    }
}

/**
 * Draws the back button, the title and a subtitle in one row. Its test tags let tests find each
 * part.
 */
@Composable
private fun HistoryHeader(
    onBack: () -> Unit,
    guestLocked: Boolean,
) {
    val colors = DanceTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("history_header")
            .padding(start = DanceBackButtonDefaults.containerHorizontalPadding, top = 6.dp, end = 28.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DanceBackButton(onBack, Modifier.testTag("history_header_back_button"))
        Spacer(Modifier.width(DanceBackButtonDefaults.gapAfterBack))
        // The weighted inner row takes only the width left after the back button, so a long title
        // or subtitle is cut off with an ellipsis instead of overflowing the header.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "观看历史",
                modifier = Modifier.testTag("history_header_title"),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                color = colors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(18.dp))
            Text(
                text = historyHeaderSubtitle(guestLocked),
                modifier = Modifier.testTag("history_header_subtitle"),
                style = MaterialTheme.typography.bodyMedium,
                color = colors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * guestLocked wins over the channel flag. For example, guestLocked false with
 * ChannelConfig.enableLogin true gives the second text, and both false gives the last.
 */
private fun historyHeaderSubtitle(guestLocked: Boolean): String = when {
    guestLocked -> "本地自动保存，登录后可查看"
    ChannelConfig.enableLogin -> "本地自动保存，登录后可同步"
    else -> "本地自动保存，可在本机继续播放"
}

/**
 * combinedClickable on the whole card handles tap and long press. The "continue" pill inside has
 * no click handler of its own, so a tap on it reaches the card's onClick.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ContinueRecordCard(
    record: PlayRecordInfo,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onMoreClick: () -> Unit,
) {
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        shape = RoundedCornerShape(dimens.radiusMedium),
        colors = CardDefaults.cardColors(containerColor = colors.bgCard),
    ) {
        Row(
            modifier = Modifier.padding(18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            HistoryCover(
                record = record,
                modifier = Modifier.width(260.dp),
            )
            Spacer(Modifier.width(20.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = record.videoItem.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    color = colors.textPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(10.dp))
                // formatProgress and formatPositionText both come from PlayRecordInfo. The card
                // shows the two texts stacked above a bar driven by progressRatio.
                Text(
                    text = record.formatProgress(),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    color = colors.textPrimary,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = record.formatPositionText(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.textSecondary,
                )
                Spacer(Modifier.height(12.dp))
                // The lambda form reads progressRatio at draw time, and LinearProgressIndicator
                // expects a value from 0 to 1. Clipping the 6dp-high bar with a 3dp radius gives
                // fully round ends.
                LinearProgressIndicator(
                    progress = { record.progressRatio },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp)),
                    color = colors.primary,
                    trackColor = colors.bgMain,
                )
            }
            Spacer(Modifier.width(24.dp))
            MoreActionButton(onMoreClick, Modifier, false)
            Spacer(Modifier.width(8.dp))
            Row(
                modifier = Modifier
                    .heightIn(min = dimens.minClickHeight)
                    .clip(RoundedCornerShape(dimens.radiusMedium))
                    .background(colors.primary)
                    .padding(horizontal = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = colors.textOnPrimary,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "继续播放",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    color = colors.textOnPrimary,
                )
            }
        }
    }
}

/**
 * Modifier order matters here. Clip comes before background and clickable so the fill and ripple
 * are rounded, and padding comes after clickable so the padded area is also part of the touch
 * target.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun HistoryRecordRow(
    record: PlayRecordInfo,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onMoreClick: () -> Unit,
) {
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = dimens.minClickHeight)
            .clip(RoundedCornerShape(dimens.radiusMedium))
            .background(colors.bgCard)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(16.dp, 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HistoryCover(
            record = record,
            modifier = Modifier.width(132.dp),
        )
        Spacer(Modifier.width(16.dp))
        // With weight(1f), the title takes whatever width the cover, progress text and icons
        // leave, and is cut to one line.
        Text(
            text = record.videoItem.title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            color = colors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(16.dp))
        Text(
            text = record.formatProgress(),
            style = MaterialTheme.typography.bodyLarge,
            color = colors.textSecondary,
        )
        Spacer(Modifier.width(10.dp))
        MoreActionButton(onMoreClick, Modifier, false)
        // The arrow is decorative and has no content description. Its test tag lets tests find it.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .testTag("history_arrow_icon"),
            tint = colors.textSecondary,
        )
    }
}

/**
 * The caller sets only the width, and aspectRatio derives the height. A width of 260dp in the card
 * gives a height of about 146.25dp, and 132dp in a row gives 74.25dp.
 */
@Composable
private fun HistoryCover(
    record: PlayRecordInfo,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    // The bgMain fill sits beneath the cropped cover image and fills the rounded box wherever the
    // image draws nothing.
    Box(
        modifier = modifier
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(DanceTheme.dimens.radiusSmall))
            .background(colors.bgMain),
    ) {
        VideoCoverImage(
            coverUrl = record.videoItem.coverUrl,
            contentDescription = "视频封面",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // The completed badge is drawn over the cover's top-left corner only when
        // record.isCompleted is true. Its background is the primary color at 88% alpha.
        if (record.isCompleted) {
            Text(
                text = "已看完",
                style = MaterialTheme.typography.labelMedium,
                color = White,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp)
                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(6.dp))
                    .background(colors.primary.copy(alpha = 0.88f))
                    .padding(10.dp, 4.dp),
            )
        }
    }
}

/**
 * A context that is not an Activity, such as a plain ContextWrapper, makes the function return
 * without navigating. Each VideoInfo is converted with toJava into the ArrayList<VideoItem> that
 * PlayerActivity.start takes.
 */
private fun navigateToPlayer(context: Context, video: VideoInfo, list: List<VideoInfo>) {
    val activity = context as? Activity ?: return
    PlayerActivity.start(activity, video.toJava(), ArrayList<VideoItem>(list.map { it.toJava() }))
}
