package com.dormevan.app.dance.ui.playlist.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.model.kt.PublicPlaylistItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.model.kt.playableVideo
import com.dormevan.app.dance.ui.compose.component.ContentBadge
import com.dormevan.app.dance.ui.compose.component.DanceOverlayBackRow
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.music.MusicViewModel
import com.dormevan.app.dance.ui.playlist.PartialPlayConfirm
import com.dormevan.app.dance.ui.playlist.PublicPlaylistDetailUiState
import com.dormevan.app.dance.ui.playlist.PublicPlaylistPlayViewModel
import com.dormevan.app.dance.ui.playlist.playPlaylistFrom
import com.dormevan.app.dance.ui.playlist.component.PlaylistIdentityColumn
import com.dormevan.app.dance.ui.playlist.component.PlaylistPlayAllButton
import com.dormevan.app.dance.ui.playlist.component.PlaylistTrackRow
import com.dormevan.app.dance.ui.playlist.component.playlistActionShape
import com.dormevan.app.dance.ui.playlist.component.playlistColumnGap
import com.dormevan.app.dance.ui.playlist.component.playlistPageHPadding
import com.dormevan.app.dance.ui.playlist.component.playlistTrackRowTag

/**
 * 公共舞单详情：顶部返回行，下面左身份栏、右曲目栏。
 */
const val TAG_SCREEN = "public_playlist_detail"
/**
 * These tags are public so UI tests can find each branch: loading, error, empty list, notice and
 * so on.
 */
const val TAG_LOADING = "public_playlist_detail_loading"
const val TAG_TRACK_LIST = "public_playlist_detail_tracks"
const val TAG_TRACKS_EMPTY = "public_playlist_detail_tracks_empty"
const val TAG_LOAD_ERROR = "public_playlist_detail_load_error"
const val TAG_COVER = "playlist_identity_cover"
const val TAG_NAME = "playlist_identity_name"
const val TAG_SUMMARY = "playlist_identity_summary"
const val TAG_DESCRIPTION = "playlist_identity_description"
const val TAG_UNAVAILABLE_MARK = "public_playlist_detail_unavailable"
const val TAG_PLAY_ALL = "playlist_detail_play_all"
const val TAG_NOTICE = "public_playlist_detail_notice"
const val TAG_OFFICIAL = "public_playlist_detail_official"

/**
 * The two placeholder titles are kept distinct. An untitled but playable track must not read as
 * removed.
 */
private const val UNTITLED_TITLE = "这一首没有名字"
private const val UNAVAILABLE_TITLE = "这一首已经下架了"

/**
 * Delegates to the shared row tag, so this screen and the shared row component use the same tag
 * for a position.
 */
fun trackRowTag(position: Int): String = playlistTrackRowTag(position)

/** 不足一小时取分，超过才点小时。返回空串 = 不足一分钟。 */
fun formatApproxDuration(totalSeconds: Int): String {
    // Under a minute returns an empty string, which summaryText treats as "no duration" and drops
    // the "约" part. Seconds are truncated, not rounded: 150 gives "2 分钟", 3600 gives "1 小时", and
    // 3725 gives 62 minutes, shown as "1 小时 2 分".
    if (totalSeconds < 60) return ""
    val totalMinutes = totalSeconds / 60
    val hours = totalMinutes / 60
    val minutes = totalMinutes % 60
    return when {
        hours <= 0 -> "$totalMinutes 分钟"
        minutes == 0 -> "$hours 小时"
        else -> "$hours 小时 $minutes 分"
    }
}

@Composable
fun PublicPlaylistDetailScreen(
    playlistId: String,
    playlistName: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PublicPlaylistPlayViewModel = viewModel(),
) {
    val context = LocalContext.current
    val musicViewModel: MusicViewModel = viewModel()
    val state by viewModel.uiState.collectAsState()

    // Keyed on playlistId only, so a change of name alone does not reopen the playlist.
    LaunchedEffect(playlistId) { viewModel.open(playlistId, playlistName) }

    // 有播放请求就先消费掉，再交给播放器从指定位置起播
    LaunchedEffect(state.playRequest) {
        val request = state.playRequest ?: return@LaunchedEffect
        viewModel.consumePlayRequest()
        playPlaylistFrom(context, request.items, request.startIndex, musicViewModel)
    }

    PublicPlaylistDetailContent(
        state = state,
        onBack = onBack,
        modifier = modifier,
        onRetry = viewModel::retry,
        onPlayAll = viewModel::playAll,
        onPlayTrack = viewModel::playFrom,
        onConfirmPartial = viewModel::confirmPartialPlay,
        onDismissConfirm = viewModel::dismissConfirm,
        onDismissBlocked = viewModel::dismissPlayBlocked,
    )
}

/**
 * 纯展示：吃状态输出画面。渲染哪一支由数据说了算：
 *  1. 有详情就画内容
 *  2. 详情没到 + 还没错：加载中（菊花 + 标题）
 *  3. 详情没到 + 错了：失败身子，可重试时配「再试一次」
 */
@Composable
fun PublicPlaylistDetailContent(
    state: PublicPlaylistDetailUiState,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onRetry: () -> Unit = {},
    onPlayAll: () -> Unit = {},
    onPlayTrack: (Int) -> Unit = {},
    onConfirmPartial: () -> Unit = {},
    onDismissConfirm: () -> Unit = {},
    onDismissBlocked: () -> Unit = {},
) {
    val colors = DanceTheme.colors
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .background(colors.bgMain)
                .testTag(TAG_SCREEN),
    ) {
        DanceOverlayBackRow(
            onBack = onBack,
            tint = colors.textPrimary,
            horizontalPadding = playlistPageHPadding,
        )

        val detail = state.detail
        // The detail is checked first, so a non-null detail is drawn even when loadError is also
        // set. The error body appears only while there is no detail at all.
        when {
            detail != null -> DetailBody(state, onPlayAll, onPlayTrack, onConfirmPartial, onDismissConfirm, onDismissBlocked)
            // 内容没到 + 还没错：加载中
            state.loadError == null -> {
                Column(
                    modifier = Modifier.fillMaxSize().testTag(TAG_LOADING),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The loading body shows the name passed in by the caller, since no detail has
                    // arrived yet.
                    CircularProgressIndicator(color = colors.primary)
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "正在打开「${state.playlistName}」",
                        color = colors.textSecondary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            // 内容没到 + 错了：失败身子
            else ->
                LoadFailedBody(
                    playlistName = state.playlistName,
                    message = state.loadError ?: "",
                    canRetry = state.canRetry,
                    onRetry = onRetry,
                )
        }
    }
}

/**
 * 已拿到数据：左身份栏 + 右曲目栏（占满剩余宽度，自己滚）。
 */
@Composable
private fun DetailBody(
    state: PublicPlaylistDetailUiState,
    onPlayAll: () -> Unit,
    onPlayTrack: (Int) -> Unit,
    onConfirmPartial: () -> Unit,
    onDismissConfirm: () -> Unit,
    onDismissBlocked: () -> Unit,
) {
    Row(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(start = playlistPageHPadding, end = playlistPageHPadding, bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(playlistColumnGap),
    ) {
        IdentityColumn(state, onPlayAll, onConfirmPartial, onDismissConfirm, onDismissBlocked)
        // The weight lets the track list take all the width the identity column leaves, and it
        // scrolls on its own.
        TrackListColumn(
            state = state,
            onPlayTrack = onPlayTrack,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun IdentityColumn(
    state: PublicPlaylistDetailUiState,
    onPlayAll: () -> Unit,
    onConfirmPartial: () -> Unit,
    onDismissConfirm: () -> Unit,
    onDismissBlocked: () -> Unit,
) {
    // DetailBody is only reached with a non-null detail. This line unwraps it, and draws nothing
    // if it is null.
    val detail = state.detail ?: return
    // The name passed in by the caller wins, and detail.name is used only when that name is blank.
    // A null author nickname falls back to the official label.
    PlaylistIdentityColumn(
        coverUrl = detail.coverUrl,
        avatarUrl = detail.authorAvatarUrl,
        authorNickname = detail.authorNickname ?: "广场舞官方",
        name = state.playlistName.ifBlank { detail.name.orEmpty() },
        summary = summaryText(state),
        description = detail.description.orEmpty(),
        actionSlot = {
            // 提示面板在上，「全部播放」在下；没有提示时只剩按钮
            PlaylistPlayNotice(
                confirm = state.confirm,
                blockedMessage = state.playBlockedMessage,
                onConfirmPartial = onConfirmPartial,
                onDismissConfirm = onDismissConfirm,
                onDismissBlocked = onDismissBlocked,
            )
            PlaylistPlayAllButton(text = "全部播放", onClick = onPlayAll)
        },
    )
}

/**
 * 加载失败的身子：标题带上舞单名（没有名字时用通用说法），可重试时给「再试一次」。
 */
@Composable
private fun LoadFailedBody(
    playlistName: String,
    message: String,
    canRetry: Boolean,
    onRetry: () -> Unit,
) {
    // A blank name switches to a generic title rather than showing empty brackets.
    val title = if (playlistName.isBlank()) "这套舞单没打开" else "「$playlistName」没打开"
    EmptyState(
        title = title,
        modifier = Modifier.testTag(TAG_LOAD_ERROR),
        subtitle = message,
        actionText = if (canRetry) "再试一次" else null,
        onAction = if (canRetry) onRetry else null,
    )
}

/**
 * 「全部播放」的提示面板：
 *  - 优先：[confirm] → 交代下架数量，两个按钮（就播可播 / 先不播）
 *  - 其次：[blockedMessage] → 一句话交代 + 「知道了」
 *  - 两路都没：不显示
 */
@Composable
private fun PlaylistPlayNotice(
    confirm: PartialPlayConfirm?,
    blockedMessage: String?,
    onConfirmPartial: () -> Unit,
    onDismissConfirm: () -> Unit,
    onDismissBlocked: () -> Unit,
) {
    val colors = DanceTheme.colors
    val message: String
    val primaryLabel: String
    val secondaryLabel: String
    val primaryAction: () -> Unit
    // If both a confirm and a blocked message are present, only the confirm panel is shown. The
    // blocked message waits until the confirm is cleared.
    when {
        confirm != null -> {
            message = "「${confirm.playlistName}」原本 ${confirm.totalCount} 首，" +
                "其中 ${confirm.missingCount} 首下架了。现在能播 ${confirm.playable.size} 首。"
            primaryLabel = "就播这 ${confirm.playable.size} 首"
            secondaryLabel = "先不播"
            primaryAction = onConfirmPartial
        }
        blockedMessage != null -> {
            message = blockedMessage
            primaryLabel = "知道了"
            // An empty secondary label is the signal to draw a single button. The blocked message
            // only needs "知道了".
            secondaryLabel = ""
            primaryAction = onDismissBlocked
        }
        else -> return
    }
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colors.bgCard)
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .testTag(TAG_NOTICE),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = message,
            color = colors.textPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Medium,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            NoticeButton(primaryLabel, primary = true, onClick = primaryAction)
            if (secondaryLabel.isNotEmpty()) {
                // The secondary button is only drawn in the confirm branch, so it always dismisses
                // the confirm.
                NoticeButton(secondaryLabel, primary = false, onClick = onDismissConfirm)
            }
        }
    }
}

@Composable
private fun NoticeButton(
    text: String,
    primary: Boolean,
    onClick: () -> Unit,
) {
    val colors = DanceTheme.colors
    Text(
        text = text,
        modifier =
            Modifier
                .testTag(noticeButtonTag(text))
                .heightIn(min = 64.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (primary) colors.primary else colors.bgMain)
                .clickable(onClick = onClick)
                .padding(horizontal = 18.dp, vertical = 16.dp),
        color = if (primary) colors.textOnPrimary else colors.textPrimary,
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * "知道了" gives "public_playlist_detail_notice_btn_知道了".
 */
fun noticeButtonTag(label: String): String = "public_playlist_detail_notice_btn_$label"

/** 「共 N 首，其中 M 首播不了 · 约 H 小时」 */
private fun summaryText(state: PublicPlaylistDetailUiState): String {
    val summary =
        buildString {
            // With totalCount 12, unavailableCount 2 and playableSeconds 4500, the summary reads
            // "共 12 首，其中 2 首播不了 · 约 1 小时 15 分". The middle clause is left out when nothing is
            // unavailable.
            append("共 ${state.totalCount} 首")
            if (state.unavailableCount > 0) append("，其中 ${state.unavailableCount} 首播不了")
        }
    val spanText = formatApproxDuration(state.playableSeconds)
    return if (spanText.isEmpty()) summary else "$summary · 约 $spanText"
}

@Composable
private fun TrackListColumn(
    state: PublicPlaylistDetailUiState,
    onPlayTrack: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    Column(modifier = modifier.fillMaxSize()) {
        Text(
            text = "曲目",
            modifier =
                Modifier
                    .padding(bottom = 10.dp)
                    .testTag("playlist_tracks_title"),
            color = colors.textPrimary,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
        )
        if (state.rows.isEmpty()) {
            Text(
                text = "这套舞单还没有曲目",
                modifier = Modifier.padding(vertical = 12.dp).testTag(TAG_TRACKS_EMPTY),
                color = colors.textSecondary,
                fontSize = 22.sp,
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().testTag(TAG_TRACK_LIST),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                contentPadding = PaddingValues(bottom = 12.dp),
            ) {
                // Rows are keyed by index rather than by track, so the same track appearing twice
                // cannot produce a duplicate key. The index passed to onPlayTrack is 0-based,
                // while the displayed position is 1-based.
                itemsIndexed(state.rows, key = { index, _ -> "public_playlist_row_$index" }) { index, item ->
                    TrackRow(
                        position = index + 1,
                        item = item,
                        onClick = { onPlayTrack(index) },
                    )
                }
            }
        }
    }
}

/**
 * 一行曲目：能播的显示标题、标签和时长；下架的显示「已下架」胶囊。
 */
@Composable
internal fun TrackRow(
    position: Int,
    item: PublicPlaylistItem,
    onClick: () -> Unit,
) {
    val colors = DanceTheme.colors
    // A null result marks the track as unavailable. That drives the placeholder title, the missing
    // cover, the "已下架" capsule and the accessibility suffix.
    val info = item.playableVideo()
    val available = info != null
    val title =
        when {
            info == null -> UNAVAILABLE_TITLE
            // A null or blank title on a playable track gets its own placeholder, distinct from
            // the unavailable one.
            info.title.isNullOrBlank() -> UNTITLED_TITLE
            else -> info.title
        }
    // A zero or negative duration is hidden entirely rather than formatted.
    val duration =
        info?.duration
            ?.takeIf { it > 0 }
            ?.let { VideoInfo.formatSeconds(it) }
            .orEmpty()

    // Example: "第 3 首，<title>，时长 <duration>". The duration part is skipped when empty, and
    // "，现在播不了" is added only for unavailable tracks.
    val accessibilityLabel =
        buildString {
            append("第 $position 首，")
            append(title)
            if (duration.isNotEmpty()) append("，时长 $duration")
            if (!available) append("，现在播不了")
        }

    PlaylistTrackRow(
        position = position,
        title = title,
        coverUrl = info?.coverUrl,
        accessibilityLabel = accessibilityLabel,
        onClick = onClick,
        available = available,
    ) {
        // Unavailable rows replace the badge and duration with a bordered "已下架" capsule.
        if (available) {
            // Here available already means info is non-null. The safe calls are needed only
            // because the compiler does not carry that fact through the separate Boolean.
            ContentBadge(info?.playLimited == true, info?.contentType, Modifier, false)
            if (duration.isNotEmpty()) {
                Text(
                    text = duration,
                    color = colors.textSecondary,
                    fontSize = 22.sp,
                )
            }
        } else {
            Text(
                text = "已下架",
                modifier =
                    Modifier
                        .clip(playlistActionShape)
                        .background(colors.bgMain)
                        .border(1.dp, colors.divider, playlistActionShape)
                        .padding(horizontal = 16.dp, vertical = 6.dp)
                        .testTag(TAG_UNAVAILABLE_MARK),
                color = colors.textSecondary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
