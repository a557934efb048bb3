/*
 * Draws the music player in two forms: a fixed-height mini bar with play/pause and stop, and a
 * full-screen player with a cover backdrop, volume rail, queue and play-mode buttons, a central
 * stage, a seek bar and transport controls. Both read a MusicUiState and report every user action
 * through callbacks, keeping only local UI flags such as open sheets and the seek-bar drag. The
 * playback position flows from state.positionMs through a per-frame smoothing helper into the
 * lyric stage. While the seek bar is dragged, its preview flows back up through barScrub and
 * overrides that position. One-shot notices in the state are shown as toasts and then handed back
 * through consume callbacks.
 */
package com.dormevan.app.dance.ui.music

import android.widget.Toast
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.data.GuestWriteGate
import com.dormevan.app.dance.data.lrc.LyricClock
import com.dormevan.app.dance.image.QiniuThumbnail
import com.dormevan.app.dance.model.kt.MusicResourceInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.DanceBackButton
import com.dormevan.app.dance.ui.compose.component.DanceBackButtonDefaults
import com.dormevan.app.dance.ui.compose.component.PlayMode
import com.dormevan.app.dance.ui.compose.component.PlayModeSheet
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.danceClickable
import com.dormevan.app.dance.ui.player.screen.PlayerVolumeRail
import com.dormevan.app.dance.ui.playlist.component.AddToPlaylistSheet

/**
 * Public test tag for the play-mode button, so UI tests can find it by this string.
 */
const val PLAY_MODE_BUTTON_TAG = "music_play_mode_button"

/**
 * The touch strip is much taller than the 14dp track, so taps and drags near the bar still land on
 * it.
 */
private val SEEK_TOUCH_HEIGHT = 64.dp
private val SEEK_TRACK_HEIGHT = 14.dp
/**
 * Half of this size is used as horizontal inset for the background track, so the thumb's circle
 * stays inside the bar at both ends.
 */
private val SEEK_THUMB_SIZE = 34.dp
private val PLAY_MODE_BUTTON_WIDTH = 188.dp
/**
 * The side column is exactly as wide as the play-mode button, so the queue button above it, filled
 * to the column width, lines up with it.
 */
private val SIDE_RAIL_WIDTH = PLAY_MODE_BUTTON_WIDTH

/**
 * Fixed height of the mini bar, which includes the 4dp progress strip at its top.
 */
val MUSIC_MINI_BAR_HEIGHT = 88.dp

@Composable
fun MusicMiniBar(
    state: MusicUiState,
    onExpand: () -> Unit,
    onTogglePlay: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    // With nothing playing the bar returns before drawing anything, so callers can place it
    // unconditionally.
    val info = state.playing ?: return
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(MUSIC_MINI_BAR_HEIGHT)
            .background(colors.bgCard)
            .clickable(onClick = onExpand),
    ) {
        // Thin progress strip whose width is the progress fraction of the full bar width, e.g.
        // 0.25 fills a quarter.
        Box(
            modifier = Modifier
                .fillMaxWidth(state.progressFraction)
                .height(4.dp)
                .background(colors.primary),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 24.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            MusicCoverArt(
                artwork = resolveMusicArtwork(QiniuThumbnail.coverThumb(info.coverUrl)),
                modifier = Modifier.size(52.dp),
                fallbackIconSize = 24.dp,
                shape = RoundedCornerShape(28.dp),
            )
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = info.title,
                    color = colors.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // An error wins over the playing flag, so a failed track reads as failed even if
                // isPlaying is still true; otherwise it reads as playing or paused.
                val status = when {
                    state.playbackError != null -> "播放失败"
                    state.isPlaying -> "正在播放"
                    else -> "已暂停"
                }
                Text(
                    text = status,
                    color = colors.textSecondary,
                    fontSize = 20.sp,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.width(16.dp))
            // Icon and spoken label both follow isPlaying, so the button shows the action a tap
            // will take: pause while playing, play while paused.
            MiniIconButton(
                icon = if (state.isPlaying) R.drawable.ic_pause_white else R.drawable.ic_play_white,
                label = if (state.isPlaying) "暂停" else "播放",
                onClick = onTogglePlay,
            )
            Spacer(Modifier.width(12.dp))
            MiniIconButton(
                icon = R.drawable.ic_close,
                label = "停止播放",
                onClick = onClose,
            )
        }
    }
}

@Composable
fun MusicPlayerScreen(
    state: MusicUiState,
    onCollapse: () -> Unit,
    onTogglePlay: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onSeek: (Long) -> Unit,
    onToggleTrack: () -> Unit = {},
    onPickPlayMode: (PlayMode) -> Unit = {},
    onOpenQueue: () -> Unit = {},
    onCloseQueue: () -> Unit = {},
    onPickQueueItem: (Int) -> Unit = {},
    onToggleFavorite: () -> Unit = {},
    onConsumeFavoriteToast: () -> Unit = {},
    onRetry: () -> Unit = {},
    onConsumeSkipNotice: () -> Unit = {},
    onWatchDanceVideo: ((VideoInfo) -> Unit)? = null,
) {
    // Like the mini bar, the full player draws nothing when state.playing is null.
    val info = state.playing ?: return
    // Keyed on the cover URL, so the artwork is resolved once per track rather than on every
    // recomposition during playback.
    val artwork = remember(info.coverUrl) {
        resolveMusicArtwork(QiniuThumbnail.coverThumb(info.coverUrl))
    }
    // Local flags for the two bottom sheets this screen opens itself; the queue panel's visibility
    // comes from state instead.
    var addToPlaylistVisible by remember { mutableStateOf(false) }
    var playModeSheetVisible by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Keyed on the message, so the toast shows once per new value; calling the consume callback
    // afterwards lets the owner clear it, since an unchanged value would never rerun the effect.
    LaunchedEffect(state.favoriteToast) {
        state.favoriteToast?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            onConsumeFavoriteToast()
        }
    }
    // Skip notices use the long toast duration, unlike the short favorite toast, and are consumed
    // the same way.
    LaunchedEffect(state.skipNotice) {
        state.skipNotice?.let {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            onConsumeSkipNotice()
        }
    }

    // Smoothing runs only when there are lyrics and no playback error; in every other case the raw
    // position passes straight through.
    val karaokePositionMs = rememberKaraokePositionMs(
        positionMs = state.positionMs,
        isPlaying = state.isPlaying,
        karaokeEnabled = state.hasLyrics && state.playbackError == null,
    )
    // Holds the seek bar's drag preview in milliseconds, or null when no drag is active.
    var barScrub by remember { mutableStateOf<Long?>(null) }
    // The preview takes priority, so the lyric stage follows the finger while dragging and returns
    // to the played position once the seek bar reports null.
    val shownPositionMs = barScrub ?: karaokePositionMs

    // The player always uses the light theme, whatever the app theme is.
    DanceTheme(darkTheme = false) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Fills the whole box behind the content column; it receives isPlaying so it can react
            // to the playback state.
            MusicCoverAtmosphere(
                artwork = artwork,
                isPlaying = state.isPlaying,
                modifier = Modifier.matchParentSize(),
            )
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(vertical = 20.dp),
            ) {
                PlayerTopBar(
                    info = info,
                    track = state.track,
                    canSwitchTrack = state.canSwitchTrack,
                    isFavorite = state.isFavorite,
                    onCollapse = onCollapse,
                    onToggleTrack = onToggleTrack,
                    onAddToPlaylist = { addToPlaylistVisible = true },
                    onToggleFavorite = onToggleFavorite,
                    onWatchDanceVideo = onWatchDanceVideo?.let { watch ->
                        { watch(info.toPlaylistItem()) }
                    },
                    modifier = Modifier.padding(
                        start = DanceBackButtonDefaults.containerHorizontalPadding,
                        end = 40.dp,
                    ),
                )
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 40.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // refreshKey is the track id, so the rail gets a new key whenever the track
                    // changes.
                    PlayerVolumeRail(
                        pageName = "MusicPlayerScreen",
                        refreshKey = info.id,
                    )
                    Spacer(Modifier.width(24.dp))
                    Column(
                        modifier = Modifier
                            .width(SIDE_RAIL_WIDTH)
                            .fillMaxHeight(),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // The queue button appears only when the queue holds more than one track;
                        // with one track the column holds just the play-mode button.
                        if (state.playbackQueue.size > 1) {
                            QueueEntryButton(
                                count = state.playbackQueue.size,
                                onClick = onOpenQueue,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Spacer(Modifier.height(16.dp))
                        }
                        PlayModeButton(
                            mode = state.playMode,
                            onClick = { playModeSheetVisible = true },
                        )
                    }
                    Spacer(Modifier.width(24.dp))
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Priority order for the stage: an error replaces everything, then lyrics,
                        // and only a track with neither gets the now-playing cover and title.
                        when {
                            state.playbackError != null ->
                                PlaybackErrorStage(
                                    message = state.playbackError,
                                    onRetry = onRetry,
                                )
                            state.hasLyrics ->
                                LyricStage(
                                    lyrics = state.lyrics,
                                    positionMs = shownPositionMs,
                                    onSeekTo = onSeek,
                                )
                            else -> NowPlayingStage(
                                info = info,
                                artwork = artwork,
                                isPlaying = state.isPlaying,
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 40.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    MusicSeekBar(
                        positionMs = state.positionMs,
                        durationMs = state.durationMs,
                        onSeek = onSeek,
                        onScrub = { barScrub = it },
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(32.dp))
                    TransportControls(
                        isPlaying = state.isPlaying,
                        onTogglePlay = onTogglePlay,
                        onPrevious = onPrevious,
                        onNext = onNext,
                    )
                }
            }
        }
        // The panel's visibility comes from state, so opening and closing it go through
        // onOpenQueue and onCloseQueue.
        if (state.queueVisible) {
            MusicQueuePanel(
                state = state,
                onPickQueueItem = onPickQueueItem,
                onClose = onCloseQueue,
            )
        }

        if (playModeSheetVisible) {
            // Context and haptics are read inside this branch, so they exist only while the sheet
            // is open.
            val sheetContext = LocalContext.current
            val haptics = LocalHapticFeedback.current
            PlayModeSheet(
                current = state.playMode,
                onPick = { mode ->
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    onPickPlayMode(mode)
                    playModeSheetVisible = false
                    Toast.makeText(sheetContext, mode.label(), Toast.LENGTH_SHORT).show()
                },
                onDismiss = { playModeSheetVisible = false },
            )
        }

        // The sheet receives the current track converted to a playlist item; dismissing just
        // clears the local flag.
        if (addToPlaylistVisible) {
            AddToPlaylistSheet(
                video = info.toPlaylistItem(),
                onDismiss = { addToPlaylistVisible = false },
            )
        }
    }
}

// Advances the shown position on every frame while playing so the lyric highlight moves smoothly.
@Composable
private fun rememberKaraokePositionMs(
    positionMs: Long,
    isPlaying: Boolean,
    karaokeEnabled: Boolean,
): Long {
    // Because these remember calls sit inside the branch, pausing, losing lyrics or an error drops
    // the clock and smoothed state; re-entering starts fresh from the current positionMs.
    if (karaokeEnabled && isPlaying) {
        val clock = remember { LyricClock() }
        var smoothPositionMs by remember { mutableLongStateOf(positionMs) }
        // Re-syncs the clock on the next frame each time the reported position or playing flag
        // changes, pairing the position with that frame's timestamp.
        LaunchedEffect(positionMs, isPlaying) {
            withFrameMillis { frameTimeMs ->
                clock.sync(positionMs, frameTimeMs, isPlaying)
            }
        }
        // Polls the clock every frame and stores what positionAt returns for that frame time; the
        // endless loop stops only when leaving the branch cancels this effect.
        LaunchedEffect(isPlaying) {
            while (true) {
                withFrameMillis { frameTimeMs ->
                    smoothPositionMs = clock.positionAt(frameTimeMs)
                }
            }
        }
        return smoothPositionMs
    }
    // When smoothing is off, the reported position is returned unchanged, so the lyric stage jumps
    // with each position update.
    return positionMs
}

/** Reports the dragged position without seeking yet (seek-bar drag callbacks). */
internal fun previewAt(durationMs: Long, onScrub: (Long?) -> Unit, fraction: Float) {
    if (durationMs > 0L) onScrub((fraction * durationMs).toLong())
}

/** Clears the scrub preview, then seeks to the fraction when the duration is known. */
internal fun commit(onScrub: (Long?) -> Unit, durationMs: Long, onSeek: (Long?) -> Unit, fraction: Float) {
    onScrub(null)
    if (durationMs > 0L) onSeek((fraction * durationMs).toLong())
}

@Composable
private fun MusicSeekBar(
    positionMs: Long,
    durationMs: Long,
    onSeek: (Long) -> Unit,
    onScrub: (Long?) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Drag state lives here, so the bar shows the dragged fraction even though the seek happens
    // only when the drag ends.
    val colors = DanceTheme.colors
    val density = LocalDensity.current
    val haptics = LocalHapticFeedback.current
    // Measured width of the touch strip in pixels; it stays 0 until the first layout pass reports
    // a size.
    var trackWidthPx by remember { mutableIntStateOf(0) }
    var dragFraction by remember { mutableStateOf<Float?>(null) }
    // Unknown or zero duration pins the fraction to 0 instead of dividing by zero; e.g. 30000 ms
    // of 120000 ms gives 0.25, and a position past the end is clamped to 1.
    val fraction = if (durationMs <= 0L) 0f
    else (positionMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
    // While dragging, the finger's fraction replaces the played fraction for the fill, thumb and
    // time label.
    val shownFraction = dragFraction ?: fraction
    val thumbSizePx = with(density) { SEEK_THUMB_SIZE.toPx() }
    // Rebuilt on every recomposition from the current track width and thumb size; it turns touch
    // x-positions into fractions and fractions back into pixel positions.
    val geometry = MusicSeekGeometry(
        trackWidthPx = trackWidthPx.toFloat(),
        thumbSizePx = thumbSizePx,
    )
    // The thumb grows to 1.25 times its size while a drag is active and animates back to 1 when it
    // ends.
    val thumbScale by animateFloatAsState(
        targetValue = if (dragFraction != null) 1.25f else 1f,
        label = "seekThumbScale",
    )

    // Reports the dragged position without seeking yet.
    fun previewAt(fraction: Float) {
        if (durationMs > 0L) onScrub((fraction * durationMs).toLong())
    }

    // Clears the preview first, so the lyric stage returns to the played position, then seeks only
    // if the duration is known.
    fun commit(fraction: Float) {
        onScrub(null)
        if (durationMs > 0L) onSeek((fraction * durationMs).toLong())
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(SEEK_TOUCH_HEIGHT)
                .onSizeChanged { trackWidthPx = it.width }
                .pointerInput(durationMs, thumbSizePx) {
                    // A single tap seeks immediately with no preview step.
                    detectTapGestures(onTap = { offset ->
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        commit(geometry.fractionAt(offset.x))
                    })
                }
                .pointerInput(durationMs, thumbSizePx) {
                    detectHorizontalDragGestures(
                        onDragStart = { offset ->
                            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            val start = geometry.fractionAt(offset.x)
                            dragFraction = start
                            previewAt(start)
                        },
                        onDragEnd = {
                            val end = dragFraction
                            if (end != null) {
                                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                commit(end)
                            }
                            dragFraction = null
                        },
                        onDragCancel = {
                            dragFraction = null
                            onScrub(null)
                        },
                        onHorizontalDrag = { change, _ ->
                            change.consume()
                            val current = geometry.fractionAt(change.position.x)
                            dragFraction = current
                            previewAt(current)
                        },
                    )
                },
            contentAlignment = Alignment.CenterStart,
        ) {
            // The played fill spans from the geometry's start pixel to the pixel for the shown
            // fraction, converted to dp for layout.
            val playedStart = with(density) { geometry.playedStartPx().toDp() }
            val playedEnd = with(density) { geometry.playedEndPx(shownFraction).toDp() }
            val thumbCenter = with(density) { geometry.thumbCenterPx(shownFraction).toDp() }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SEEK_THUMB_SIZE / 2)
                    .height(SEEK_TRACK_HEIGHT)
                    .clip(CircleShape)
                    .background(colors.divider),
            )
            Box(
                modifier = Modifier
                    .offset(x = playedStart)
                    .width((playedEnd - playedStart).coerceAtLeast(0.dp))
                    .height(SEEK_TRACK_HEIGHT)
                    .clip(CircleShape)
                    .background(colors.primary),
            )
            Box(
                modifier = Modifier
                    .offset(x = thumbCenter - SEEK_THUMB_SIZE / 2)
                    .size(SEEK_THUMB_SIZE)
                    .scale(thumbScale)
                    .clip(CircleShape)
                    .background(colors.primary),
            )
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = MusicResourceInfo.formatMillis(
                    if (dragFraction != null) (durationMs * shownFraction).toLong() else positionMs
                ),
                color = colors.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.weight(1f))
            Text(
                text = MusicResourceInfo.formatMillis(durationMs),
                color = colors.textSecondary,
                fontSize = 22.sp,
            )
        }
    }
}

@Composable
private fun NowPlayingStage(
    info: MusicResourceInfo,
    artwork: MusicArtwork,
    isPlaying: Boolean,
) {
    val colors = DanceTheme.colors
    val transition = rememberInfiniteTransition(label = "nowPlayingBreath")
    // Breathing animation: scale goes from 1 to 1.06 over 2600 ms, then reverses, forever.
    val breathScale by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.06f,
        animationSpec = infiniteRepeatable(tween(2600, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "breathScale",
    )
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        MusicCoverArt(
            artwork = artwork,
            modifier = Modifier
                .size(156.dp)
                .scale(if (isPlaying) breathScale else 1f),
            fallbackIconSize = 64.dp,
            shape = RoundedCornerShape(76.dp),
        )
        Spacer(Modifier.height(36.dp))
        Text(
            text = info.title,
            color = colors.textPrimary,
            fontSize = 40.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp),
        )
        // The artist line and its spacer are skipped when the artist is blank, so the title sits
        // closer to the no-lyrics note.
        if (info.artist.isNotBlank()) {
            Spacer(Modifier.height(10.dp))
            Text(
                text = info.artist,
                color = colors.textSecondary,
                fontSize = 24.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(20.dp))
        // This stage is shown only when there are no lyrics and no error, so it always states that
        // the track has no lyrics yet.
        Text(
            text = "这首暂时没有歌词",
            color = colors.textTertiary,
            fontSize = 20.sp,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun PlayModeButton(mode: PlayMode, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = DanceTheme.colors
    // Any mode other than sequential counts as active and is shown filled with the primary color
    // and on-primary text.
    val isActive = mode != PlayMode.Sequential
    val titleColor = if (isActive) colors.textOnPrimary else colors.textPrimary
    val valueColor = if (isActive) colors.textOnPrimary else colors.textSecondary
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(32.dp))
            .background(if (isActive) colors.primary else colors.bgCard)
            .clickable(onClick = onClick)
            .width(PLAY_MODE_BUTTON_WIDTH)
            .heightIn(min = 64.dp)
            .testTag(PLAY_MODE_BUTTON_TAG)
            .padding(horizontal = 20.dp, vertical = 10.dp),
    ) {
        // The caption uses the secondary color, while the mode name below uses the stronger title
        // color.
        Text(text = "播放方式", color = valueColor, fontSize = 20.sp)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = mode.label(),
                color = titleColor,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.weight(1f))
            Icon(
                painter = painterResource(R.drawable.ic_expand_more),
                contentDescription = "展开播放方式",
                tint = titleColor,
                modifier = Modifier.size(28.dp),
            )
        }
    }
}

@Composable
private fun PlaybackErrorStage(
    message: String,
    onRetry: () -> Unit,
) {
    val colors = DanceTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 40.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The message is the error text from state, shown large and centered above the retry
        // button.
        Text(
            text = message,
            modifier = Modifier.fillMaxWidth(),
            color = colors.textSecondary,
            fontSize = 32.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(28.dp))
        // The retry button's minimum height is 64dp, matching the other large touch targets on
        // this screen.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(32.dp))
                .background(colors.primary)
                .clickable(onClick = onRetry)
                .sizeIn(minHeight = 64.dp)
                .padding(horizontal = 32.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_play_white),
                contentDescription = null,
                tint = colors.textOnPrimary,
                modifier = Modifier.size(28.dp),
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = "再试一次",
                color = colors.textOnPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
private fun PlayerTopBar(
    info: MusicResourceInfo,
    track: MusicTrack?,
    canSwitchTrack: Boolean,
    isFavorite: Boolean?,
    onCollapse: () -> Unit,
    onToggleTrack: (() -> Unit)?,
    onAddToPlaylist: () -> Unit,
    onToggleFavorite: () -> Unit,
    onWatchDanceVideo: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    Column(modifier = modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            DanceBackButton(onClick = onCollapse)
            Spacer(Modifier.width(DanceBackButtonDefaults.gapAfterBack))
            Column(modifier = Modifier.weight(1f)) {
                Text(info.title,
                    color = colors.textPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis)
                if (info.artist.isNotBlank()) {
                    Text(
                        text = info.artist,
                        color = colors.textSecondary,
                        fontSize = 20.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            FavoriteButton(
                isFavorite = isFavorite,
                onClick = onToggleFavorite,
            )
            Spacer(Modifier.width(8.dp))
            // Sign-in is checked on every recomposition; when required, the button stays clickable
            // but shows a toast instead of opening the sheet.
            val requiresSignIn = GuestWriteGate.requiresSignIn()
            val context = LocalContext.current
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(32.dp))
                    .background(colors.bgCard)
                    .then(if (requiresSignIn) Modifier.semantics { disabled() } else Modifier)
                    .clickable {
                        if (requiresSignIn) {
                            // Long toast telling the user to sign in under the "我的" section before
                            // favoriting or building playlists.
                            Toast.makeText(context, "登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录", Toast.LENGTH_LONG).show()
                        } else {
                            onAddToPlaylist()
                        }
                    }
                    .sizeIn(minHeight = 64.dp)
                    .padding(horizontal = 22.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_playlist),
                    contentDescription = null,
                    tint = if (requiresSignIn) colors.textTertiary else colors.primary,
                    modifier = Modifier.size(24.dp),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "加到舞单",
                    color = if (requiresSignIn) colors.textTertiary else colors.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // The watch-video button is drawn only when the screen received a watch callback.
            if (onWatchDanceVideo != null) {
                Spacer(Modifier.width(16.dp))
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(colors.primary.copy(alpha = 0.15f))
                        .border(1.5.dp, colors.primary, RoundedCornerShape(20.dp))
                        .clickable(onClick = onWatchDanceVideo)
                        .sizeIn(minHeight = 44.dp)
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .testTag("music_watch_dance_video_button"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_play_white),
                        contentDescription = null,
                        tint = colors.primary,
                        modifier = Modifier.size(22.dp),
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "看舞蹈演示",
                        color = colors.textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Spacer(Modifier.width(16.dp))
            // A static, non-clickable tag marking the item as a dance track.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(colors.bgCard)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_music_note),
                    contentDescription = null,
                    tint = colors.primary,
                    modifier = Modifier.size(22.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "舞曲",
                    color = colors.textSecondary,
                    fontSize = 20.sp,
                )
            }
        }
    }
}

@Composable
private fun QueueEntryButton(
    count: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    // Same rounded card style and 64dp minimum height as the play-mode and playlist buttons, so
    // the side column reads as one set.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(32.dp))
            .background(colors.bgCard)
            .clickable(onClick = onClick)
            .sizeIn(minHeight = 64.dp)
            .padding(horizontal = 22.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_playlist),
            contentDescription = "播放列表",
            tint = colors.primary,
            modifier = Modifier.size(26.dp),
        )
        Spacer(Modifier.width(8.dp))
        // The label includes the queue size, e.g. "列表 5" for five tracks.
        Text(
            text = "列表 $count",
            color = colors.textPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun TransportControls(
    isPlaying: Boolean,
    onTogglePlay: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
) {
    // Previous, play/pause and next, in that order, with 36dp gaps between them.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        ControlButton(
            icon = R.drawable.ic_skip_previous,
            label = "上一首",
            onClick = onPrevious,
        )
        Spacer(Modifier.width(36.dp))
        // The middle button is emphasized, and its icon and label follow isPlaying the same way as
        // the mini bar.
        ControlButton(
            icon = if (isPlaying) R.drawable.ic_pause_white else R.drawable.ic_play_white,
            label = if (isPlaying) "暂停" else "播放",
            onClick = onTogglePlay,
            emphasized = true,
        )
        Spacer(Modifier.width(36.dp))
        ControlButton(
            icon = R.drawable.ic_skip_next,
            label = "下一首",
            onClick = onNext,
        )
    }
}

@Composable
private fun ControlButton(
    icon: Int,
    label: String,
    onClick: () -> Unit,
    emphasized: Boolean = false,
) {
    val colors = DanceTheme.colors
    // The emphasized button is 104dp against 84dp for the others, with a 48dp icon against 40dp.
    val size = if (emphasized) 104.dp else 84.dp
    Box(
        modifier = Modifier
            .size(size)
            .danceClickable(role = Role.Button, onClick = onClick)
            .clip(CircleShape)
            .background(if (emphasized) colors.primary else colors.bgCard),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = label,
            tint = if (emphasized) colors.textOnPrimary else colors.textPrimary,
            modifier = Modifier.size(if (emphasized) 48.dp else 40.dp),
        )
    }
}

@Composable
private fun FavoriteButton(isFavorite: Boolean?, onClick: () -> Unit) {
    val colors = DanceTheme.colors
    val context = LocalContext.current
    // Only an explicit true counts as favored; null, meaning the state is not known, is drawn as
    // not favored.
    val favored = isFavorite == true
    // Whether favoriting is locked for this state comes from GuestWriteGate; a locked button shows
    // the sign-in toast instead of toggling.
    val locksFavorite = GuestWriteGate.locksFavorite(isFavorite)
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(colors.bgCard)
            .clickable(enabled = isFavorite != null) {
                if (locksFavorite) {
                    Toast.makeText(context, "登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录", Toast.LENGTH_LONG).show()
                } else {
                    onClick()
                }
            }
            .then(if (locksFavorite) Modifier.semantics { disabled() } else Modifier)
            .sizeIn(minWidth = 64.dp, minHeight = 64.dp),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(
                if (favored) R.drawable.ic_favorite_red
                else R.drawable.ic_favorite_border_white
            ),
            contentDescription = if (favored) "取消收藏" else "收藏",
            tint = when {
                locksFavorite -> colors.textTertiary
                favored -> Color.Red
                else -> colors.textPrimary
            },
            modifier = Modifier.size(30.dp),
        )
    }
}

@Composable
private fun MiniIconButton(icon: Int, label: String, onClick: () -> Unit) {
    val colors = DanceTheme.colors
    Box(
        modifier = Modifier
            .size(64.dp)
            .clip(CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = label,
            tint = colors.textPrimary,
            modifier = Modifier.size(34.dp),
        )
    }
}
