package com.dormevan.app.dance.ui.player.screen

import android.os.SystemClock
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import com.dormevan.app.dance.network.UserManager
import kotlinx.coroutines.flow.update

/**
 * Only state, error and video-size callbacks do work here.
 */
class PlayerViewModelPlayerListener(private val viewModel: PlayerViewModel) : Player.Listener {
    /**
     * Terminal path, used when recovery is not attempted or fails: playback flags are cleared
     * before the message is shown.
     */
    fun handleFinalPlayerError(error: PlaybackException) {
        viewModel.stopHeartbeat()
        viewModel._uiState.update { it.copy(isPlaying = false, isLoading = false, isBuffering = false) }
        // For codes 2001, 2002 and 2004 an expired-address message wins whenever isUrlExpired is
        // true; other codes get a generic retry message.
        val msg = when (error.errorCode) {
            2001, 2002 -> if (viewModel.isUrlExpired()) "播放地址已过期，请刷新重试" else "网络连接异常，请检查网络"
            2004 -> if (viewModel.isUrlExpired()) "播放地址已过期，请刷新重试" else "视频加载失败，请重试"
            else -> "播放出错，请重试"
        }
        viewModel.trackVideoEvent("playback_error", mapOf("code" to error.errorCode, "msg" to msg))
        viewModel.showError(msg)
    }

    @Deprecated("")
    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onAudioSessionIdChanged(audioSessionId: Int) {}

    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {}

    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {}

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}

    override fun onIsLoadingChanged(isLoading: Boolean) {}

    override fun onVolumeChanged(volume: Float) {}

    override fun onEvents(player: Player, events: Player.Events) {}

    override fun onTracksChanged(tracks: Tracks) {}

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (viewModel.isReleased) return
        
        when (playbackState) {
                Player.STATE_READY -> {
                    // The pending buffer is consumed on READY, so each buffering span is reported
                    // at most once and dropped if the video changed meanwhile.
                    val pending = viewModel.pendingBuffer
                    viewModel.pendingBuffer = null
                    if (pending != null && pending.videoId == viewModel._uiState.value.currentVideo?.id) {
                        val duration = (SystemClock.elapsedRealtime() - pending.startedAtMs).coerceAtLeast(0L)
                        viewModel.trackVideoEvent("video_buffer_end", mapOf("buffer_duration_ms" to duration))
                    }
                    // Reset before the check below so a freshly ready item can start playing.
                    viewModel.completionHandled = false
                    // duration is negative (C.TIME_UNSET) while unknown; clamped to 0.
                    val durationMs = viewModel.exoPlayer?.duration?.coerceAtLeast(0L) ?: 0L
                    viewModel._uiState.update { it.copy(isLoading = false, isBuffering = false, durationMs = durationMs) }
                    
                    // Zero means no load is being timed. is_resume reads startPosition before it
                    // is cleared below. Zeroing stops later READY states, such as after seeks,
                    // from reporting again.
                    if (viewModel.videoLoadStartTime > 0) {
                        val loadDuration = SystemClock.elapsedRealtime() - viewModel.videoLoadStartTime
                        viewModel.trackVideoEvent("video_load_duration", mapOf("load_duration_ms" to loadDuration, "is_resume" to (viewModel.startPosition > 0)))
                        viewModel.videoLoadStartTime = 0L
                    }
                    // The deferred start position is applied once at the first READY, then cleared
                    // so later READY states don't seek back.
                    if (viewModel.startPosition > 0) {
                        viewModel.exoPlayer?.seekTo(viewModel.startPosition)
                        viewModel.startPosition = 0L
                    }
                    if (!viewModel._uiState.value.isPlaying && !viewModel.completionHandled) {
                        viewModel.startPlayback()
                    }
                }
                Player.STATE_BUFFERING -> {
                    viewModel._uiState.update { it.copy(isBuffering = true) }
                    val videoId = viewModel._uiState.value.currentVideo?.id
                    // One span per video: repeated BUFFERING for the same video keeps the first
                    // start time.
                    if (!videoId.isNullOrEmpty() && viewModel.pendingBuffer?.videoId != videoId) {
                        viewModel.pendingBuffer = PlayerViewModel.PendingBuffer(videoId, SystemClock.elapsedRealtime())
                        viewModel.trackVideoEvent("video_buffer_start")
                    }
                }
                Player.STATE_ENDED -> {
                    // ENDED and IDLE drop any open span so a later READY doesn't report it.
                    viewModel.pendingBuffer = null
                    viewModel.triggerCompletionOnce()
                }
                Player.STATE_IDLE -> {
                    viewModel.pendingBuffer = null
                }
        }
    }

    @Deprecated("")
    override fun onCues(cues: List<Cue>) {
        // Deprecated
    }

    override fun onMetadata(metadata: Metadata) {}

    override fun onRenderedFirstFrame() {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    override fun onPlayerError(error: PlaybackException) {
        // An open buffering span is abandoned on error.
        viewModel.pendingBuffer = null
        val codeName = error.errorCodeName
        val code = error.errorCode
        android.util.Log.e("PlayerViewModel", "Player error: $codeName (code=$code)")
        val isRecoverableError = code == 2001 || code == 2002 || code == 2004
        
        val video = viewModel._uiState.value.currentVideo
        
        // Recovery runs only for codes 2001, 2002 and 2004, while playbackRecoverAttempts is 0,
        // with a current video and a live view model.
        if (isRecoverableError && viewModel.playbackRecoverAttempts < 1 && video != null && !viewModel.isReleased) {
            // Counted before the request so a second error during recovery goes straight to the
            // final path. The resume position prefers the player's live position over the last UI
            // position when the former is 0 or missing.
            viewModel.playbackRecoverAttempts++
            val resumePos = viewModel.exoPlayer?.currentPosition?.takeIf { it > 0 } ?: viewModel._uiState.value.positionMs
            android.util.Log.w("PlayerViewModel", "Attempting playback auto-recovery for video ${video.id} at pos=${resumePos}ms (attempt=${viewModel.playbackRecoverAttempts})")
            
            // Shows buffering while the video detail is refetched.
            viewModel._uiState.update { it.copy(isBuffering = true) }
            
            val uid = UserManager.instance.bearer()
            viewModel.remoteDataSource.getVideoDetail(
                video.id,
                uid,
                PlayerViewModelPlayerErrorCallback(viewModel, resumePos, this, error)
            )
            // The callback now decides between resumed playback and handleFinalPlayerError.
            return
        }
        
        handleFinalPlayerError(error)
    }

    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {}

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    @Deprecated("")
    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onPlayerErrorChanged(error: PlaybackException?) {}

    @Deprecated("")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Deprecated
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        val w = videoSize.width
        val h = videoSize.height
        // Skips any zero dimension, which would make the ratio infinite or NaN; 1920x1080 gives
        // about 1.78.
        if (w > 0 && h > 0) {
            val aspectRatio = w.toFloat() / h.toFloat()
            viewModel._uiState.update { it.copy(videoAspectRatio = aspectRatio) }
            viewModel.onSourceSizeMeasured(h)
        }
    }

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}

    override fun onIsPlayingChanged(isPlaying: Boolean) {}
    
    override fun onSurfaceSizeChanged(width: Int, height: Int) {}

}
