/*
 * Drives the video player screen. It keeps one PlayerUiState in a StateFlow, owns an ExoPlayer
 * that is built on first need, and runs the chain open video, fetch detail, quota gate, prepare,
 * play. openVideo resets the per-video flags and requests the detail. Its callback hands off to
 * gateAndPlay, which may consume quota and then calls prepare with the address chosen by
 * resolvePlaybackGate. The jobs for progress ticking, heartbeat events and control-bar auto-hide
 * each cancel any earlier run before starting, and onCleared stops them all and releases the
 * player. Async results compare the current video id before writing, so late replies for a video
 * the user has left are dropped.
 */
package com.dormevan.app.dance.ui.player.screen

import android.app.Application
import android.os.SystemClock
import android.util.Log
import android.view.TextureView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.analytics.PlaybackSnapshot
import com.dormevan.app.dance.analytics.PlaybackTracker
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.data.FavoriteRepository
import com.dormevan.app.dance.data.GuestWriteGate
import com.dormevan.app.dance.data.PlayHistoryRepository
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.model.kt.PlayRecordInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.network.CommentRemoteDataSource
import com.dormevan.app.dance.network.CommentResult
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.network.UserManager
import com.dormevan.app.dance.network.UserSession
import com.dormevan.app.dance.quota.PlayAttemptTokens
import com.dormevan.app.dance.quota.ViewQuotaManager
import com.dormevan.app.dance.quota.buildPlayIdempotencyKey
import com.dormevan.app.dance.ui.compose.component.PlayMode
import com.dormevan.app.dance.ui.home.repository.HomeFeedRepository
import com.dormevan.app.dance.ui.player.PlaybackGate
import com.dormevan.app.dance.ui.player.PlaybackSpeed
import com.dormevan.app.dance.ui.player.QualityPolicy
import com.dormevan.app.dance.ui.player.VideoFillMode
import com.dormevan.app.dance.ui.player.resolvePlaybackGate
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 视频播放页的状态与播放编排：取详情 → 额度闸门 → 起播；进度写入播放记录（本地 + outbox 上报），
 * 评论、收藏、画质、倍速与循环方式都经由这里。
 */
class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * All screen state goes through update. Its copy-on-write edits are applied atomically, even
     * when several coroutines write at once.
     */
    internal val _uiState = MutableStateFlow(PlayerUiState())
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    /**
     * Stays null until ensurePlayer builds it, and is set back to null in onCleared.
     */
    var exoPlayer: ExoPlayer? = null
    var remoteDataSource: RemoteDataSource = RemoteDataSource()
    /** 起播位置：首个 READY 时跳转一次后清零。 */
    var startPosition: Long = 0L
    /** 本次加载开始的时刻（elapsedRealtime）；0 表示没有在计时。 */
    var videoLoadStartTime: Long = 0L
    /**
     * Guards triggerCompletionOnce. openVideo, resuming in togglePlayPause and onSeekDragEnd set
     * it back to false so the end can be handled again.
     */
    var completionHandled: Boolean = false
    /**
     * Set first thing in onCleared. The detail callbacks check it so they do nothing after
     * release.
     */
    var isReleased: Boolean = false
    /**
     * Reset to zero for each video in openVideo.
     */
    var playbackRecoverAttempts: Int = 0
    /**
     * Cleared for each new video in openVideo.
     */
    var pendingBuffer: PendingBuffer? = null
    /** 额度放行的地址：只对同一 videoId 有效。 */
    var quotaUnlock: QuotaUnlock? = null

    /**
     * Records which video a buffer wait began for and when it started.
     */
    data class PendingBuffer(val videoId: String, val startedAtMs: Long)
    /**
     * playUrl is null when the quota service returned a blank address. In that case the gate has
     * to rely on the video's own URL.
     */
    data class QuotaUnlock(val videoId: String, val playUrl: String?)

    /** 播放器工厂；测试换成不解码的替身。 */
    internal var playerFactory: () -> ExoPlayer? = { buildExoPlayer() }
    /** 额度扣减入口，默认直调 [ViewQuotaManager.consume]。 */
    internal var consumeQuota: suspend (String, String) -> ViewQuotaManager.Outcome =
        { videoId, key -> ViewQuotaManager.consume(getApplication(), videoId, key) }

    /**
     * The lazy repositories and sources are created only when first used.
     */
    private val historyRepo by lazy { PlayHistoryRepository(getApplication<Application>()) }
    private val favoriteRepo by lazy { FavoriteRepository(getApplication<Application>()) }
    private val commentSource by lazy { CommentRemoteDataSource() }
    private val feedRepository by lazy { HomeFeedRepository() }
    /**
     * Added to every player that ensurePlayer creates, and removed again in onCleared before
     * release.
     */
    private val listener = PlayerViewModelPlayerListener(this)
    /**
     * The tracker takes a lambda, not a value, so each event reads the state at the moment it
     * fires.
     */
    private val tracker = PlaybackTracker({ snapshot() })

    private var textureView: TextureView? = null
    private var progressJob: Job? = null
    private var heartbeatJob: Job? = null
    private var autoHideJob: Job? = null
    /**
     * Non-null only during a seek drag, when it holds the position the drag began at. While set,
     * the ticker skips its writes and saveProgress uses the dragged UI position.
     */
    private var seekDragFromMs: Long? = null
    /**
     * Makes sure trackStart fires once per opened video. playAt clears it when switching.
     */
    private var startedVideoId: String? = null
    private var completeTracked = false
    private var currentUrl: String? = null
    /**
     * Wall-clock time the current address was handed to the player, read by isUrlExpired.
     */
    private var urlIssuedAtMs = 0L
    private var fatefulCouponId: String? = null

    init {
        // Follows the user session for as long as the view model lives. The collector is cancelled
        // with viewModelScope.
        viewModelScope.launch { UserSession.user.collect(PlayerViewModelUserInfoCollector(this@PlayerViewModel)) }
    }

    /**
     * Passing true as the second argument makes the player handle audio focus itself.
     * setHandleAudioBecomingNoisy pauses playback when audio output becomes noisy, such as when
     * headphones are unplugged.
     */
    private fun buildExoPlayer(): ExoPlayer =
        ExoPlayer.Builder(getApplication())
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(),
                true,
            )
            .setHandleAudioBecomingNoisy(true)
            .build()

    /**
     * Returns the existing player if there is one. Otherwise it builds one through playerFactory,
     * logging and returning null on failure. A texture view set earlier is attached here, so
     * setTextureView and player creation can come in either order.
     */
    private fun ensurePlayer(): ExoPlayer? {
        exoPlayer?.let { return it }
        val created = runCatching { playerFactory() }
            .onFailure { Log.e(TAG, "ExoPlayer 装配失败", it) }
            .getOrNull() ?: return null
        created.addListener(listener)
        textureView?.let { created.setVideoTextureView(it) }
        exoPlayer = created
        return created
    }

    private fun snapshot(): PlaybackSnapshot? {
        val s = _uiState.value
        val v = s.currentVideo ?: return null
        // Missing id, title or edition become empty strings. With no current video the snapshot is
        // null.
        return PlaybackSnapshot(v.id.orEmpty(), v.title.orEmpty(), s.positionMs, s.durationMs, s.isPlaying, s.isBuffering, v.editionType.orEmpty())
    }

    fun readVipUser(): Boolean = UserManager.getInstance().isVip()

    /** 进入页面注入视频与队列；同一支视频重复注入（重组、旋转）时不重新起播。 */
    fun setPlayData(video: VideoItem, playlist: ArrayList<VideoItem>?, startPosition: Long) {
        // Skips the call when the same video is already loaded and a player exists, so an id match
        // alone does not block a first start.
        if (_uiState.value.currentVideo?.id == video.id && exoPlayer != null) return
        // A null or empty playlist becomes a one-item list. If the video is not in the list,
        // indexOfFirst gives -1, which is clamped to 0.
        val list: List<VideoItem> = playlist?.takeIf { it.isNotEmpty() } ?: listOf(video)
        val index = list.indexOfFirst { it.id == video.id }.coerceAtLeast(0)
        _uiState.update {
            it.copy(playlist = list, isVipUser = readVipUser(), loopMode = it.loopMode)
        }
        openVideo(video, index, startPosition.coerceAtLeast(0L))
    }

    private fun openVideo(video: VideoItem, index: Int, startAt: Long) {
        // Per-video flags are reset before any async work, so listener callbacks for the new media
        // never see the old video's values.
        startPosition = startAt
        completionHandled = false
        completeTracked = false
        playbackRecoverAttempts = 0
        pendingBuffer = null
        // Stops the old media so it does not keep playing while the new detail is loading.
        exoPlayer?.stop()
        stopProgressTicker()
        _uiState.update {
            it.copy(
                currentVideo = video, currentIndex = index, isLoading = true, isPlaying = false,
                isBuffering = false, positionMs = startAt, durationMs = video.duration * 1000L,
                vipBlocked = false, quotaGuide = null, isFavorite = video.isFavorite,
                comments = CommentUiState(), qualityTiers = emptyList(), currentQualityTier = "",
                gateChecked = false,
            )
        }
        // Favorite state and recommendations load in parallel with the detail request, and neither
        // waits for the quota gate.
        refreshFavorite(video.id)
        loadRecommendations(video.id)
        remoteDataSource.getVideoDetail(video.id, UserManager.getInstance().bearer(), object : RemoteDataSource.DataCallback<VideoItem> {
            override fun onSuccess(data: VideoItem) {
                // Drops the reply if the view model was released or the user has moved on to
                // another video.
                if (isReleased || _uiState.value.currentVideo?.id != video.id) return
                _uiState.update { it.copy(currentVideo = data) }
                // gateAndPlay suspends, so it runs in viewModelScope. The detail copy replaces the
                // list copy in state first.
                viewModelScope.launch { gateAndPlay(data) }
            }

            override fun onError(message: String) {
                if (isReleased || _uiState.value.currentVideo?.id != video.id) return
                // The list copy may already carry a playable address.
                viewModelScope.launch { gateAndPlay(video) }
            }
        })
    }

    /** 受限内容且会员体系开启时先提交一次额度扣减，再按 [resolvePlaybackGate] 决定播放地址。 */
    private suspend fun gateAndPlay(video: VideoItem) {
        // Consumes quota only for limited videos while VIP is enabled, and not again when this
        // video already holds an unlock. Reopening the same video therefore costs nothing extra.
        if (video.isPlayLimited && ChannelConfig.enableVip && quotaUnlock?.videoId != video.id) {
            // A new token for each attempt gives each consumption request its own idempotency key.
            val key = buildPlayIdempotencyKey(video.id, PlayAttemptTokens.next())
            val outcome = consumeQuota(video.id, key)
            // consumeQuota suspends, so the current video is checked again before its outcome is
            // applied.
            if (_uiState.value.currentVideo?.id != video.id) return
            when (outcome) {
                is ViewQuotaManager.Outcome.Allowed -> {
                    // A blank address is stored as null, but the unlock still counts for this
                    // video.
                    quotaUnlock = QuotaUnlock(video.id, outcome.playUrl.takeIf { it.isNotBlank() })
                    if (outcome.message.isNotBlank()) _uiState.update { it.copy(quotaToast = outcome.message) }
                }
                is ViewQuotaManager.Outcome.Exhausted -> {
                    // With no quota left, loading ends and the guide is shown. No player is
                    // prepared.
                    _uiState.update { it.copy(isLoading = false, gateChecked = true, quotaGuide = outcome.guide) }
                    return
                }
                // An unknown outcome leaves no unlock and falls through to the gate, which then
                // decides from the URLs alone.
                ViewQuotaManager.Outcome.Unknown -> Unit
            }
        }
        // The unlock is used only when it names this exact, non-empty video id.
        val unlock = quotaUnlock?.takeIf { it.videoId.isNotEmpty() && it.videoId == video.id }
        val gate = resolvePlaybackGate(
            playLimited = video.isPlayLimited,
            videoUrl = video.videoUrl?.takeIf { it.isNotBlank() } ?: unlock?.playUrl,
            previewUrl = video.previewUrl,
            vipEnabled = ChannelConfig.enableVip,
            quotaUnlocked = unlock != null,
        )
        // gateChecked becomes true whatever the gate decides.
        _uiState.update { it.copy(gateChecked = true) }
        when (gate) {
            is PlaybackGate.Play -> prepare(gate.url)
            is PlaybackGate.Preview -> prepare(gate.url)
            // A blocked limited video shows the VIP block. A blocked unlimited video has no usable
            // address and gets an error toast.
            PlaybackGate.Blocked ->
                if (video.isPlayLimited) {
                    trackVideoEvent("vip_feature_blocked")
                    _uiState.update { it.copy(isLoading = false, vipBlocked = true) }
                } else {
                    showError("这支舞暂时播不了，请换一支试试")
                }
        }
    }

    /**
     * Order matters: the source and speed are set before prepare, and the seek comes after it. A
     * resumeAt of 0 does no seek here.
     */
    private fun prepare(url: String, resumeAt: Long = 0L) {
        // Without a player, a long error toast is shown and nothing else changes.
        val player = ensurePlayer() ?: run { showError("播放器启动失败，请退出重进"); return }
        currentUrl = url
        // Wall-clock time serves the URL expiry check, while elapsedRealtime times the load so
        // clock changes do not skew it.
        urlIssuedAtMs = System.currentTimeMillis()
        videoLoadStartTime = SystemClock.elapsedRealtime()
        player.setMediaItem(MediaItem.fromUri(url))
        player.setPlaybackSpeed(_uiState.value.playbackSpeed.value)
        player.prepare()
        if (resumeAt > 0) player.seekTo(resumeAt)
        // Restarts the position ticker for the new source.
        startProgressTicker()
    }

    /**
     * The view is kept even when no player exists yet, so ensurePlayer can attach it later.
     */
    fun setTextureView(view: TextureView) {
        textureView = view
        exoPlayer?.setVideoTextureView(view)
    }

    fun onVideoContainerSized(width: Int, height: Int) {
        _uiState.update { it.copy(videoContainerWidthPx = width, videoContainerHeightPx = height) }
    }

    /** 拿到源视频高度后算出可选画质档与默认档。 */
    fun onSourceSizeMeasured(height: Int) {
        val video = _uiState.value.currentVideo ?: return
        val visible = QualityPolicy.visibleTiers(video.qualityVariants, height)
        // Keeps the current tier when it is still visible. Otherwise pickTier picks a default for
        // VIP or non-VIP users. For example, a stored "1080" on a 720-high source falls back, and
        // an empty string is used when nothing can be picked.
        val current = _uiState.value.currentQualityTier.takeIf { tier -> visible.any { it.tier == tier } }
        _uiState.update {
            it.copy(
                sourceVideoHeight = height, qualityTiers = visible,
                currentQualityTier = current ?: QualityPolicy.pickTier(visible, null, it.isVipUser)?.tier.orEmpty(),
            )
        }
    }

    /**
     * Does nothing before the player exists.
     */
    fun startPlayback() {
        val player = exoPlayer ?: return
        player.play()
        _uiState.update { it.copy(isPlaying = true, isLoading = false) }
        val id = _uiState.value.currentVideo?.id
        // A resume after a pause does not fire a second start event, because startedVideoId
        // already matches the id.
        if (id != null && id != startedVideoId) {
            startedVideoId = id
            tracker.trackStart()
        }
        startHeartbeat()
        resetAutoHide()
    }

    fun togglePlayPause() {
        val player = exoPlayer ?: return
        if (_uiState.value.isPlaying) {
            // Pausing also stops the heartbeat and writes a progress record.
            player.pause()
            _uiState.update { it.copy(isPlaying = false) }
            tracker.trackPause()
            stopHeartbeat()
            saveProgress()
        } else {
            // A finished video starts over from the beginning.
            if (player.playbackState == androidx.media3.common.Player.STATE_ENDED) player.seekTo(0L)
            // Cleared so the video can complete and advance again after a replay.
            completionHandled = false
            startPlayback()
            tracker.trackResume()
        }
    }

    fun playNext() {
        val s = _uiState.value
        // Wraps around. With 5 items, index 4 goes to 0. A one-item list does nothing.
        if (s.playlist.size > 1) playAt((s.currentIndex + 1) % s.playlist.size)
    }

    fun playPrev() {
        val s = _uiState.value
        // Adding the size first keeps the result non-negative. With 5 items, index 0 gives (0 - 1
        // + 5) % 5 = 4.
        if (s.playlist.size > 1) playAt((s.currentIndex - 1 + s.playlist.size) % s.playlist.size)
    }

    fun playAt(index: Int) {
        val s = _uiState.value
        // An index outside the list is ignored.
        val video = s.playlist.getOrNull(index) ?: return
        // The leaving video's progress and quit event are recorded before openVideo resets state
        // for the new one.
        saveProgress()
        if (startedVideoId != null) tracker.trackQuit()
        startedVideoId = null
        _uiState.update { it.copy(playlistVisible = false) }
        openVideo(video, index, 0L)
    }

    fun onSeekDragStart() {
        // Keeps the first start position if a drag start arrives twice.
        if (seekDragFromMs == null) seekDragFromMs = _uiState.value.positionMs
        autoHideJob?.cancel()
    }

    fun onSeekDragMove(positionMs: Long) {
        // Clamps to the duration, and a negative duration counts as 0. With durationMs = 60000,
        // dragging to 70000 stores 60000.
        _uiState.update { it.copy(positionMs = positionMs.coerceIn(0L, it.durationMs.coerceAtLeast(0L))) }
    }

    fun onSeekDragEnd() {
        // An end without a matching start is ignored.
        val from = seekDragFromMs ?: return
        seekDragFromMs = null
        val to = _uiState.value.positionMs
        exoPlayer?.let {
            // Seek parameters are set just before the seek that ends a drag.
            it.setSeekParameters(PlayerSeekPolicy.seekParameters())
            it.seekTo(to)
        }
        completionHandled = false
        tracker.trackSeek(from, to)
        resetAutoHide()
    }

    /** 当前进度写入播放记录（本地表 + outbox 上报 `POST api/v1/history`）。 */
    fun saveProgress() {
        val s = _uiState.value
        val video = s.currentVideo ?: return
        val player = exoPlayer
        // During a drag, or with no player, the position comes from UI state.
        val position = (if (seekDragFromMs == null) player?.currentPosition else null) ?: s.positionMs
        // A duration of zero or less (unknown) falls back to the duration in UI state.
        val duration = player?.duration?.takeIf { it > 0 } ?: s.durationMs
        val completed = PlayCompletePolicy.progressPct(position, duration) >= PlayCompletePolicy.COMPLETE_PROGRESS_PCT
        val record = PlayRecordInfo(video.id, VideoInfo.fromJava(video), position.coerceAtLeast(0L), duration.coerceAtLeast(0L), completed, System.currentTimeMillis())
        viewModelScope.launch {
            // A failed save is only logged.
            runCatching { historyRepo.upsert(record) }.onFailure { Log.w(TAG, "播放记录保存失败", it) }
        }
    }

    private fun refreshFavorite(videoId: String) {
        viewModelScope.launch {
            // If the lookup fails, state is left unchanged.
            val fav = runCatching { favoriteRepo.isFavorite(videoId) }.getOrNull() ?: return@launch
            _uiState.update { if (it.currentVideo?.id == videoId) it.copy(isFavorite = fav) else it }
        }
    }

    fun toggleFavorite() {
        val video = _uiState.value.currentVideo ?: return
        // Captured before launching, so the action matches what the user saw when tapping.
        val wasFavorite = _uiState.value.isFavorite
        viewModelScope.launch {
            val ok = runCatching {
                // A removal counts as success if it does not throw. An add uses the Boolean
                // result. Any exception becomes false.
                if (wasFavorite) { favoriteRepo.remove(video.id); true } else favoriteRepo.add(VideoInfo.fromJava(video))
            }.getOrElse { false }
            if (!ok) {
                // The sign-in message is shown only for a failed add by a guest.
                val text = if (!wasFavorite && GuestWriteGate.requiresSignIn()) GuestWriteGate.MESSAGE else "操作没成功，请再试一次"
                // nanoTime gives each toast a new id, so the same text shown twice still restarts
                // its banner timer.
                _uiState.update { it.copy(toast = PlayerToast(System.nanoTime(), text)) }
                return@launch
            }
            // Flips the flag only if the same video is still shown.
            _uiState.update { if (it.currentVideo?.id == video.id) it.copy(isFavorite = !wasFavorite) else it }
            Analytics.track("video_favorite", mapOf("video_id" to video.id, "action" to if (wasFavorite) "remove" else "add", "source" to "player"))
        }
    }

    /**
     * Loads feed page 1 without the current video. A failed fetch gives an empty list, and the
     * loading flag is still cleared.
     */
    private fun loadRecommendations(excludeId: String) {
        _uiState.update { it.copy(recommendationsLoading = true) }
        viewModelScope.launch {
            val items = feedRepository.fetchPage(1).getOrNull()?.items.orEmpty()
                .filter { it.id != excludeId }.map { it.toJava() }
            _uiState.update { it.copy(recommendations = items, recommendationsLoading = false) }
        }
    }

    fun enterFullscreen() {
        _uiState.update { it.copy(isFullscreen = true, controlBarVisible = true) }
        resetAutoHide()
    }

    fun exitFullscreen() {
        // The auto-hide timer is cancelled so the bar is not hidden after leaving fullscreen.
        autoHideJob?.cancel()
        _uiState.update { it.copy(isFullscreen = false, controlBarVisible = true) }
    }

    fun toggleControlBar() {
        val show = !_uiState.value.controlBarVisible
        if (show) showControlBar() else _uiState.update { it.copy(controlBarVisible = false) }
    }

    fun showControlBar() {
        _uiState.update {
            // Bumping focusRequestId asks the UI to move focus to play/pause again, even when the
            // target has not changed.
            it.copy(controlBarVisible = true, focusTarget = PlayerFocusTarget.PLAY_PAUSE, focusRequestId = it.focusRequestId + 1)
        }
        resetAutoHide()
    }

    /** 全屏播放中控制栏 5 秒无操作自动收起。 */
    fun resetAutoHide() {
        // Each call restarts the 5 s countdown. After it, the bar hides only if fullscreen
        // playback is still running and neither the settings panel nor the quality sheet is open.
        autoHideJob?.cancel()
        autoHideJob = viewModelScope.launch {
            delay(AUTO_HIDE_MS)
            val s = _uiState.value
            if (s.isFullscreen && s.isPlaying && !s.settingsPanelVisible && !s.qualitySheetVisible) {
                _uiState.update { it.copy(controlBarVisible = false) }
            }
        }
    }

    fun toggleSettingsPanel(show: Boolean) = _uiState.update { it.copy(settingsPanelVisible = show) }

    fun toggleQualitySheet(show: Boolean) = _uiState.update { it.copy(qualitySheetVisible = show) }

    /** 切换画质：同一位置换源续播。 */
    fun selectQualityTier(tier: String) {
        val variant = _uiState.value.qualityTiers.firstOrNull { it.tier == tier } ?: return
        _uiState.update { it.copy(currentQualityTier = tier, qualitySheetVisible = false) }
        // Reprepares only when the tier has its own stream at a different address. Otherwise only
        // the label changes.
        if (variant.hasOwnStream && variant.url != currentUrl) {
            // Resumes the new source at the player position, or at the UI position when there is
            // no player.
            prepare(variant.url, exoPlayer?.currentPosition ?: _uiState.value.positionMs)
        }
    }

    fun setPlaybackSpeed(speed: PlaybackSpeed) {
        // The speed is applied now and also kept in state, so prepare applies it to later sources.
        exoPlayer?.setPlaybackSpeed(speed.value)
        _uiState.update { it.copy(playbackSpeed = speed) }
    }

    fun setLoopMode(mode: PlayMode) = _uiState.update { it.copy(loopMode = mode.toLegacyInt()) }

    fun setVideoFillMode(mode: VideoFillMode) = _uiState.update { it.copy(videoFillMode = mode) }

    fun setMirrorMode(enabled: Boolean) = _uiState.update { it.copy(isMirror = enabled) }

    fun showPlaylistPanel() = _uiState.update { it.copy(playlistVisible = true) }

    fun hidePlaylistPanel() = _uiState.update { it.copy(playlistVisible = false) }

    /** 首次切到评论页（或视频变化）时拉第一页。 */
    fun loadCommentsIfNeeded() {
        val id = _uiState.value.currentVideo?.id
        // Loads only when the comments state needs a first page for this id, and never with no
        // current video.
        if (!_uiState.value.comments.needsFirstPageLoad(id, false) || id == null) return
        // loadedResourceId is set before the request, so a reply for another video fails the check
        // below and is dropped.
        _uiState.update { it.copy(comments = it.comments.copy(loading = true, error = null, loadedResourceId = id)) }
        viewModelScope.launch {
            val result = commentSource.loadComments(id, 1)
            _uiState.update {
                if (it.comments.loadedResourceId != id) return@update it
                it.copy(comments = when (result) {
                    is CommentResult.Success -> it.comments.copy(
                        items = result.data.list, hotComments = result.data.hotComments, total = result.data.total,
                        page = 1, pageSize = result.data.pageSize, commentEnabled = result.data.commentEnabled, loading = false,
                    )
                    is CommentResult.Failure -> it.comments.copy(loading = false, error = result.message.ifBlank { "评论没拉到，过会儿再看看" })
                })
            }
        }
    }

    fun loadMoreComments() {
        val c = _uiState.value.comments
        val id = c.loadedResourceId ?: return
        // No request is made when there are no more pages or any load is already running.
        if (!c.hasMore || c.loading || c.loadingMore) return
        _uiState.update { it.copy(comments = it.comments.copy(loadingMore = true)) }
        viewModelScope.launch {
            // A missing or non-positive page size falls back to the default page size.
            val result = commentSource.loadComments(id, c.page + 1, c.pageSize.takeIf { it > 0 } ?: CommentRemoteDataSource.DEFAULT_PAGE_SIZE)
            _uiState.update {
                if (it.comments.loadedResourceId != id) return@update it
                it.copy(comments = when (result) {
                    is CommentResult.Success -> it.comments.copy(
                        items = it.comments.items + result.data.list, total = result.data.total,
                        page = c.page + 1, loadingMore = false,
                    )
                    is CommentResult.Failure -> it.comments.copy(loadingMore = false)
                })
            }
        }
    }

    fun expandReplies(commentId: String) {
        // The reducer decides, from the thread's current state, whether to ignore the tap, show
        // replies already loaded, or fetch a page.
        when (val decision = ReplyThreadReducer.decideExpand(_uiState.value.comments.replyThreads[commentId])) {
            ExpandDecision.Ignore -> Unit
            ExpandDecision.ShowLoaded -> updateThread(commentId, PlayerViewModelExpandReplies)
            is ExpandDecision.Fetch -> {
                // The thread is marked as fetching before the request, and the result is applied
                // through another step afterwards.
                updateThread(commentId, PlayerViewModelFetchReplies(decision.page))
                viewModelScope.launch {
                    val result = commentSource.loadReplies(commentId, decision.page, REPLY_PAGE_SIZE)
                    updateThread(commentId, if (result is CommentResult.Success) PlayerViewModelFetchRepliesSuccess(decision.page, result) else PlayerViewModelFetchRepliesFailure)
                }
            }
        }
    }

    fun collapseReplies(commentId: String) = updateThread(commentId, PlayerViewModelCollapseReplies)

    /**
     * A step that returns null removes the thread entry. Otherwise the entry is replaced.
     */
    private fun updateThread(commentId: String, step: (ReplyThreadState?) -> ReplyThreadState?) {
        _uiState.update {
            val threads = it.comments.replyThreads
            val next = step(threads[commentId])
            val updated = if (next == null) threads - commentId else threads + (commentId to next)
            it.copy(comments = it.comments.copy(replyThreads = updated))
        }
    }

    fun dismissQuotaGuide() = _uiState.update { it.copy(quotaGuide = null) }

    fun consumeToast() = _uiState.update { it.copy(toast = null) }

    fun consumeQuotaToast() = _uiState.update { it.copy(quotaToast = null) }

    fun attachFatefulCouponIdForVipGate(couponId: String) {
        fatefulCouponId = couponId
    }

    /**
     * One-shot: returns the stored id and clears it, so a second call gives null.
     */
    fun consumeFatefulCouponIdForVipGate(): String? = fatefulCouponId.also { fatefulCouponId = null }

    /** 签名播放地址发出超过有效期（30 分钟）视为过期。 */
    fun isUrlExpired(): Boolean = currentUrl != null && System.currentTimeMillis() - urlIssuedAtMs > URL_TTL_MS

    fun showError(message: String) {
        // Error toasts are marked long, and loading and buffering are cleared.
        _uiState.update { it.copy(isLoading = false, isBuffering = false, toast = PlayerToast(System.nanoTime(), message, isLong = true)) }
    }

    private fun startHeartbeat() {
        heartbeatJob?.cancel()
        heartbeatJob = viewModelScope.launch {
            // Runs until cancelled. The first heartbeat comes 10 s after the start.
            while (true) {
                delay(HEARTBEAT_MS)
                tracker.fireHeartbeat()
            }
        }
    }

    fun stopHeartbeat() {
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    private fun startProgressTicker() {
        stopProgressTicker()
        progressJob = viewModelScope.launch {
            while (true) {
                // Ends the loop once the player is gone.
                val player = exoPlayer ?: break
                val duration = player.duration.takeIf { it > 0 } ?: _uiState.value.durationMs
                val position = player.currentPosition
                // Skips state writes during a drag so the dragged position is not overwritten.
                if (seekDragFromMs == null) {
                    _uiState.update { it.copy(positionMs = position, durationMs = duration, bufferedPercent = player.bufferedPercentage) }
                }
                // The complete event fires at most once per play-through, guarded by
                // completeTracked.
                if (PlayCompletePolicy.shouldTrackOnProgress(position, duration, completeTracked)) {
                    completeTracked = true
                    tracker.trackComplete()
                }
                delay(PROGRESS_TICK_MS)
            }
        }
    }

    private fun stopProgressTicker() {
        progressJob?.cancel()
        progressJob = null
    }

    /** 播完只处理一次：按循环方式重播、随机或顺延下一支；列表到头则停下。 */
    fun triggerCompletionOnce() {
        // Later calls are ignored until something resets completionHandled.
        if (completionHandled) return
        completionHandled = true
        stopHeartbeat()
        // Fires the complete event here if the ticker never reached its threshold.
        if (!completeTracked) {
            completeTracked = true
            tracker.trackComplete()
        }
        saveProgress()
        val s = _uiState.value
        when (PlayMode.fromLegacyInt(s.loopMode)) {
            PlayMode.RepeatOne -> {
                tracker.track("video_replay")
                completeTracked = false
                // Repeat-one seeks to 0, starts again and clears completeTracked so the replay can
                // complete.
                exoPlayer?.seekTo(0L)
                startPlayback()
            }
            PlayMode.Shuffle ->
                if (s.playlist.size > 1) {
                    // Picks a random index other than the current one. With 3 items at index 1,
                    // the pick is from 0 and 2.
                    playAt(s.playlist.indices.filter { it != s.currentIndex }.random())
                } else {
                    _uiState.update { it.copy(isPlaying = false) }
                }
            PlayMode.Sequential ->
                if (s.currentIndex + 1 < s.playlist.size) {
                    playAt(s.currentIndex + 1)
                } else {
                    _uiState.update { it.copy(isPlaying = false) }
                }
        }
    }

    fun trackVideoEvent(name: String, params: Map<String, Any?> = emptyMap()) {
        // The cast holds because null values were filtered out just before.
        @Suppress("UNCHECKED_CAST")
        tracker.track(name, params.filterValues { it != null } as Map<String, Any>)
    }

    override fun onCleared() {
        // The quit event fires before release, while the snapshot still has state to read.
        if (startedVideoId != null) tracker.trackQuit()
        // Set before teardown, so detail callbacks that arrive later do nothing.
        isReleased = true
        stopProgressTicker()
        stopHeartbeat()
        autoHideJob?.cancel()
        exoPlayer?.let {
            it.removeListener(listener)
            it.release()
        }
        exoPlayer = null
        textureView = null
        super.onCleared()
    }

    companion object {
        private const val TAG = "PlayerViewModel"
        private const val PROGRESS_TICK_MS = 500L
        private const val HEARTBEAT_MS = 10_000L
        private const val AUTO_HIDE_MS = 5_000L
        /**
         * 30 × 60 × 1000 = 1,800,000 ms, the address lifetime checked by isUrlExpired.
         */
        private const val URL_TTL_MS = 30 * 60 * 1000L
    }
}
