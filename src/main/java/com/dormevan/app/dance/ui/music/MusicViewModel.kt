/*
 * Runs a music-only player: it loads a catalog through the repository into one immutable
 * MusicUiState flow, builds a playback queue and hands it to a MediaController that connects
 * asynchronously to the MusicPlaybackService session. Every play request first rewrites the state
 * and then calls startQueueAt; if no controller exists yet, the request is parked in pendingPlay
 * and replayed when the connection future completes. Player listener callbacks feed isPlaying,
 * duration, item changes and errors back into the state. They also drive PlaybackTracker, with
 * startedResourceId recording which track has had a start event so that pause, resume, complete
 * and quit pair with it. A coroutine ticker polls the position while connected, and the released
 * flag set in onCleared turns late callbacks into no-ops.
 */
package com.dormevan.app.dance.ui.music

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.analytics.PlaybackSnapshot
import com.dormevan.app.dance.analytics.PlaybackTracker
import com.dormevan.app.dance.data.FavoriteRepository
import com.dormevan.app.dance.data.MusicResourceRepository
import com.dormevan.app.dance.data.lrc.LrcTimeline
import com.dormevan.app.dance.model.kt.MusicResourceInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.PlayMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MusicViewModel @JvmOverloads constructor(
    application: Application,
    private val repository: MusicResourceRepository = MusicResourceRepository(),
) : AndroidViewModel(application) {

    /**
     * The single source of UI truth; every change goes through update with copy, so concurrent
     * writers from coroutines and player callbacks never lose fields.
     */
    private val _uiState = MutableStateFlow(MusicUiState())
    val uiState: StateFlow<MusicUiState> = _uiState.asStateFlow()

    private val favoriteRepo = FavoriteRepository(application)

    /**
     * Non-null while a connection is in progress or established; connectController checks it to
     * avoid opening a second connection.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null
    private var mediaController: MediaController? = null
    /**
     * The resource requested before the controller connected; onControllerFutureReady replays it
     * and startQueueAt clears it.
     */
    private var pendingPlay: MusicResourceInfo? = null
    private var progressJob: Job? = null
    /**
     * Set only in onCleared; every listener callback and async continuation checks it so nothing
     * writes state after teardown.
     */
    private var released = false
    /**
     * Never reset, so the heartbeat cadence counts across tracks and ticker restarts.
     */
    private var tickCount = 0
    /**
     * Id of the track for which trackStart has fired and which has not yet completed or quit;
     * pause, resume and complete events are only reported against it.
     */
    private var startedResourceId: String? = null
    /**
     * Makes ensureLoaded one-shot; loadResources resets it on failure so a later ensureLoaded
     * retries.
     */
    private var loadRequested = false
    /**
     * Blocks overlapping favorite toggles while one repository call is in flight.
     */
    private var favoriteWorking = false

    /** 播放打点：快照与网络类型在打点时按需获取。 */
    private val tracker = PlaybackTracker(
        { playbackSnapshot() },
        { resolveNetworkType() },
    )

    /**
     * Checks Wi-Fi before cellular, so a network reporting both transports yields "wifi"; no
     * active network gives null capabilities and "none", and any exception falls back to
     * "unknown".
     */
    private fun resolveNetworkType(): String = runCatching {
        val cm = getApplication<Application>()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val caps = cm?.getNetworkCapabilities(cm.activeNetwork)
        when {
            caps == null -> "none"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "unknown"
        }
    }.getOrDefault("unknown")

    /**
     * Returns null when nothing is playing, so the tracker has no snapshot; an empty editionType
     * is reported as "music_only".
     */
    private fun playbackSnapshot(): PlaybackSnapshot? {
        val state = _uiState.value
        val playing = state.playing ?: return null
        return PlaybackSnapshot(
            playing.id,
            playing.title,
            state.positionMs,
            state.durationMs,
            state.isPlaying,
            editionType = playing.editionType.ifEmpty { "music_only" },
        )
    }

    /** 进度轮询：定时同步播放位置，每 [HEARTBEAT_EVERY_TICKS] 次发一次心跳。 */
    private fun startProgressTicker() {
        // Cancels any previous loop first so only one ticker ever writes positionMs.
        stopProgressTicker()
        progressJob = viewModelScope.launch {
            while (true) {
                // The loop ends by itself once the controller is disconnected; only the next
                // startQueueAt restarts it.
                val controller = mediaController ?: break
                val pos = controller.currentPosition
                _uiState.update {
                    // While an error is shown the last position is kept frozen; otherwise negative
                    // engine positions are clamped to 0.
                    val next = if (it.playbackError != null) it.positionMs
                    else if (pos >= 0L) pos else 0L
                    it.copy(positionMs = next)
                }
                // Pre-increment, so the first heartbeat fires on the 50th tick, about 10 s after
                // start at 200 ms per tick.
                if (++tickCount % HEARTBEAT_EVERY_TICKS == 0) tracker.fireHeartbeat()
                delay(PROGRESS_TICK_MS)
            }
        }
    }

    private fun stopProgressTicker() {
        progressJob?.cancel()
        progressJob = null
    }

    /** 播放失败时自动跳到下一首的连续次数；达到上限后停下并提示。 */
    private var consecutiveSkipCount = 0

    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (released) return
            _uiState.update { it.copy(isPlaying = isPlaying) }
            val id = _uiState.value.playing?.id
            if (!isPlaying) {
                // A pause is only reported for the track that had a start event, so pauses before
                // any start are not tracked.
                if (id != null && id == startedResourceId) tracker.trackPause()
            } else if (id != null) {
                // 换首时补 start，同首恢复补 resume。
                if (id != startedResourceId) {
                    startedResourceId = id
                    tracker.trackStart()
                } else {
                    tracker.trackResume()
                }
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (released) return
            if (playbackState == Player.STATE_READY) {
                consecutiveSkipCount = 0
                // 优先取引擎时长，取不到时用资源自带时长。
                val engine = mediaController?.duration ?: 0L
                _uiState.update {
                    it.copy(durationMs = if (engine > 0) engine else it.playing?.getDurationMs() ?: 0L)
                }
            }
        }

        /** 队列切到新曲目时，同步当前播放项并拉取详情。 */
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            if (released) return
            // 自然播完切到下一首时记一次完播。
            if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO &&
                startedResourceId != null
            ) {
                // Clearing startedResourceId here lets the next track's playback report a fresh
                // start instead of a resume.
                tracker.trackComplete()
                startedResourceId = null
            }
            // Items not found in the current playbackQueue are ignored; the mediaId set in
            // startQueueAt is the resource id.
            val id = mediaItem?.mediaId ?: return
            val next = _uiState.value.playbackQueue.firstOrNull { it.id == id } ?: return
            // play() has already written this track into the state, so returning here avoids
            // wiping lyrics and refetching details twice.
            if (_uiState.value.playing?.id == next.id) return
            _uiState.update {
                it.copy(
                    playing = next,
                    lyrics = LrcTimeline.parse(""), // 详情回来前先清旧歌词
                    positionMs = 0L,
                    durationMs = next.getDurationMs(),
                    playbackError = null,
                    isFavorite = null,
                    track = MusicTrack.Original,
                    originUrl = null,
                )
            }
            // Covers the case where playback continues through the transition without
            // onIsPlayingChanged firing; the id check stops a duplicate start.
            if (mediaController?.isPlaying == true && startedResourceId != next.id) {
                startedResourceId = next.id
                tracker.trackStart()
            }
            refreshFavoriteState(next.id)
            loadDetailFor(next)
        }

        // Auto-skips up to MAX_CONSECUTIVE_SKIP failures in a row: the counter goes 0, 1, 2 to 3
        // with a skip each time, and a fourth straight failure fails the check and shows an error
        // instead.
        override fun onPlayerError(error: PlaybackException) {
            if (released) return
            val info = _uiState.value.playing
            Log.e(TAG, "播放失败: ${info?.id} ${info?.title}", error)
            val controller = mediaController
            if (controller != null &&
                controller.hasNextMediaItem() &&
                consecutiveSkipCount < MAX_CONSECUTIVE_SKIP
            ) {
                consecutiveSkipCount++
                _uiState.update {
                    it.copy(
                        positionMs = 0L,
                        playbackError = null,
                        skipNotice = "「${info?.title.orEmpty()}」暂时放不了，已跳到下一首",
                    )
                }
                // An error leaves the player idle, so after moving to the next item it must
                // prepare again before play resumes.
                controller.seekToNext()
                controller.prepare()
                controller.play()
                return
            }
            // Reset so that once the user picks another track, auto-skipping is available again.
            consecutiveSkipCount = 0
            _uiState.update {
                it.copy(
                    positionMs = 0L,
                    isPlaying = false,
                    playbackError = "这首播放失败了，试试别的",
                )
            }
        }
    }

    /**
     * Clears both the catalog load error and the playback error in one update.
     */
    fun consumeError() {
        _uiState.update { it.copy(errorMessage = null, playbackError = null) }
    }

    fun consumeFavoriteToast() {
        _uiState.update { it.copy(favoriteToast = null) }
    }

    fun consumeSkipNotice() {
        _uiState.update { it.copy(skipNotice = null) }
    }

    /** 首次需要时加载曲库，只触发一次。 */
    fun ensureLoaded() {
        if (loadRequested) return
        loadRequested = true
        loadResources()
    }

    fun refresh() {
        loadResources()
    }

    /** 加载纯音乐曲库；分批回调时逐步更新列表。 */
    fun loadResources(): Job {
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        return viewModelScope.launch {
            // The batch callback may run several times; each call replaces the whole list and ends
            // the loading spinner early.
            repository.loadAll { batch ->
                loadRequested = true
                _uiState.update { it.copy(resources = batch, isLoading = false, errorMessage = null) }
            }.onSuccess { all ->
                loadRequested = true
                _uiState.update { it.copy(resources = all, isLoading = false, errorMessage = null) }
            }.onFailure { e ->
                // 失败复位 loadRequested，允许再次尝试。
                loadRequested = false
                Log.w(TAG, "纯音乐曲库加载失败", e)
                _uiState.update { it.copy(isLoading = false, errorMessage = MUSIC_LOAD_FAILED_TEXT) }
            }
        }
    }

    /** 以当前曲库为播放队列，从该曲开始播放并展开播放器。 */
    fun play(resource: MusicResourceInfo) {
        // The queue becomes a snapshot of the catalog at tap time; later catalog refreshes do not
        // change it.
        _uiState.update { it.copy(queue = it.resources) }
        play(resource, expand = true)
    }

    /** 从纯音乐里的播放列表入口进入纯音乐播放器。非纯音乐会被拦截。 */
    fun playFromPlaylist(items: List<VideoInfo>, index: Int) {
        // Non-music items are filtered out and the start index is recomputed in the filtered list:
        // for items [video A, music B, music C] and index 2, the queue is [B, C] and playback
        // starts at 1.
        if (released || items.isEmpty()) return
        val selected = items.getOrNull(index) ?: return
        if (!selected.isMusicOnly) return
        val musicItems = items.filter { it.isMusicOnly }
        val musicQueue = musicItems.map { it.toMusicResource() }
        // Takes the first item with the selected id; coerceAtLeast(0) keeps the index valid.
        val start = musicItems.indexOfFirst { it.id == selected.id }.coerceAtLeast(0)
        _uiState.update { it.copy(queue = musicQueue) }
        play(musicQueue[start], expand = true)
    }

    /** 按视频标题提取歌名，在曲库中找到对应音乐则播放。 */
    fun playMatchingTitle(title: String) = playMatchingTitle(title, null)

    /** [onNoMatch] 在没有找到对应音乐时回调。 */
    fun playMatchingTitle(title: String, onNoMatch: (() -> Unit)?) {
        if (released) return
        // The current catalog is tried first; a hit plays synchronously without launching a
        // coroutine.
        val songTitle = DanceMusicLinkageResolver.extractCoreSongTitle(title)
        val resources = uiState.value.resources
        val direct = DanceMusicLinkageResolver.findMatchingMusic(songTitle, resources)
        if (direct != null) {
            play(direct)
            return
        }
        viewModelScope.launch {
            // 曲库尚未加载时先加载一次再查。
            if (resources.isEmpty()) {
                // join waits for loadAll to finish, whether it succeeds or fails, before searching
                // again.
                loadResources().join()
                val loaded = DanceMusicLinkageResolver.findMatchingMusic(songTitle, uiState.value.resources)
                if (loaded != null) {
                    play(loaded)
                    return@launch
                }
            }
            onNoMatch?.invoke()
        }
    }

    /**
     * Shared by every public play entry; expand only opens the player and never collapses an
     * already expanded one.
     */
    private fun play(resource: MusicResourceInfo, expand: Boolean) {
        if (released) return
        // An unplayable track pauses the engine and shows an error, but leaves the controller
        // queue untouched; isFavorite stays null, so toggleFavorite is disabled for it.
        if (!resource.isPlayable) {
            mediaController?.pause()
            _uiState.update {
                it.copy(
                    playing = resource,
                    playerExpanded = expand || it.playerExpanded,
                    lyrics = LrcTimeline.parse(""),
                    positionMs = 0L,
                    isPlaying = false,
                    isFavorite = null,
                    playbackError = "这首暂时无法播放",
                )
            }
            return
        }
        // isFavorite is set to null so toggleFavorite ignores taps until refreshFavoriteState
        // returns the real value.
        _uiState.update {
            it.copy(
                playing = resource,
                playerExpanded = expand || it.playerExpanded,
                lyrics = LrcTimeline.parse(resource.lyricsLrc.orEmpty()),
                positionMs = 0L,
                durationMs = resource.getDurationMs(),
                isPlaying = false,
                playbackError = null,
                isFavorite = null,
                track = MusicTrack.Original,
                originUrl = null,
            )
        }
        refreshFavoriteState(resource.id)
        startQueueAt(resource)
        // 补拉详情（歌词、原站链接）。
        loadDetailFor(resource)
    }

    fun collapsePlayer() {
        _uiState.update { it.copy(playerExpanded = false) }
    }

    fun expandPlayer() {
        // Expanding does nothing when no track is selected.
        if (_uiState.value.playing == null) return
        _uiState.update { it.copy(playerExpanded = true) }
    }

    fun togglePlayPause() {
        val controller = mediaController ?: return
        // Ignored until the controller has connected.
        if (controller.isPlaying) controller.pause() else controller.play()
    }

    /** 版本切换暂未启用，始终为原唱。 */
    fun toggleTrack() {}

    fun setPlayMode(mode: PlayMode) {
        // Re-selecting the current mode returns early and skips touching the controller.
        if (_uiState.value.playMode == mode) return
        _uiState.update { it.copy(playMode = mode) }
        applyPlayMode(mode)
    }

    /**
     * Sequential and Shuffle both loop the whole queue; only the shuffle flag tells them apart,
     * and RepeatOne turns shuffle off.
     */
    private fun applyPlayMode(mode: PlayMode) {
        val controller = mediaController ?: return
        controller.repeatMode = when (mode) {
            PlayMode.Sequential -> Player.REPEAT_MODE_ALL
            PlayMode.RepeatOne -> Player.REPEAT_MODE_ONE
            PlayMode.Shuffle -> Player.REPEAT_MODE_ALL
        }
        controller.shuffleModeEnabled = mode == PlayMode.Shuffle
    }

    /** 有下一首时跳到下一首；未连接时忽略。 */
    fun playNext() {
        val controller = mediaController ?: return
        if (controller.hasNextMediaItem()) controller.seekToNext()
    }

    /** 上一首（由控制器决定回到开头还是切到前一首）。 */
    fun playPrevious() {
        mediaController?.seekToPrevious()
    }

    /** 切换当前曲目的收藏状态；失败或未登录时给出提示。 */
    fun toggleFavorite() {
        // A null isFavorite means the state is unknown or still loading, so the toggle is refused.
        val current = _uiState.value.playing ?: return
        val wasFavorite = _uiState.value.isFavorite ?: return
        if (favoriteWorking) return
        favoriteWorking = true
        viewModelScope.launch {
            val item = current.toPlaylistItem()
            // A removal counts as success once it returns; an add reports its own Boolean, and
            // false is treated as not being logged in.
            val result = runCatching {
                if (wasFavorite) {
                    favoriteRepo.remove(current.id)
                    true
                } else {
                    favoriteRepo.add(item)
                }
            }
            // Cleared before the result is checked, so failures and login prompts do not lock
            // further taps.
            favoriteWorking = false
            if (result.isFailure) {
                _uiState.update { it.copy(favoriteToast = "操作没成功，请再试一次") }
                return@launch
            }
            if (!result.getOrDefault(false)) {
                _uiState.update {
                    it.copy(favoriteToast = "登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录")
                }
                return@launch
            }
            val nowFavorite = !wasFavorite
            _uiState.update {
                // If the user has moved to another track meanwhile, neither the flag nor the toast
                // is applied.
                if (it.playing?.id == current.id) {
                    it.copy(
                        isFavorite = nowFavorite,
                        favoriteToast = if (nowFavorite) "已加入收藏" else "已取消收藏",
                    )
                } else it
            }
            Analytics.track(
                "video_favorite",
                mapOf(
                    "video_id" to current.id,
                    "action" to if (nowFavorite) "add" else "remove",
                    "source" to "music_player",
                ),
            )
        }
    }

    /** 拖拽进度条：引擎跳转 + UI 进度。 */
    fun seekTo(positionMs: Long) {
        val controller = mediaController ?: return
        // Clamped to the range 0 to duration: with durationMs 180000, a drag to 200000 seeks to
        // 180000, and while the duration is 0 every seek lands on 0.
        val target = positionMs.coerceIn(0L, _uiState.value.durationMs.coerceAtLeast(0L))
        // Captured before the state update so the seek event records the true starting point.
        val from = _uiState.value.positionMs
        controller.seekTo(target)
        _uiState.update { it.copy(positionMs = target) }
        tracker.trackSeek(from, target)
    }

    fun retryCurrent() {
        // Re-prepares the controller's current item, which an error left idle, and restarts it
        // from a cleared error state.
        val controller = mediaController ?: return
        _uiState.update { it.copy(positionMs = 0L, playbackError = null) }
        consecutiveSkipCount = 0
        controller.prepare()
        controller.play()
    }

    /** 播放队列面板开关。 */
    fun toggleQueuePanel() {
        _uiState.update { it.copy(queuePanelOpen = !it.queuePanelOpen) }
    }

    fun closeQueuePanel() {
        _uiState.update { it.copy(queuePanelOpen = false) }
    }

    /** 点队列项：跳播该项并收起面板。 */
    fun playQueueItem(index: Int) {
        // The index refers to playbackQueue, the list startQueueAt turned into the controller's
        // media items.
        val controller = mediaController ?: return
        val queue = _uiState.value.playbackQueue
        if (index !in queue.indices) return
        controller.seekTo(index, 0L)
        controller.play()
        _uiState.update { it.copy(queuePanelOpen = false) }
    }

    /** 完全关闭播放器：停播、释放、清迷你条。 */
    fun closePlayer() {
        // 主动关闭时记一次退出。
        if (startedResourceId != null) {
            tracker.trackQuit()
            startedResourceId = null
        }
        stopProgressTicker()
        // Releasing also nulls controllerFuture, so the next play reconnects through
        // connectController.
        releasePlayer()
        // The catalog, queue and play mode are kept, so the user can reopen the player from the
        // list.
        _uiState.update {
            it.copy(
                playing = null,
                playerExpanded = false,
                lyrics = LrcTimeline.parse(""),
                positionMs = 0L,
                durationMs = 0L,
                isPlaying = false,
                playbackError = null,
                track = MusicTrack.Original,
                originUrl = null,
            )
        }
    }

    override fun onCleared() {
        // Reports a quit like closePlayer does, then sets released before teardown so callbacks
        // fired during release are ignored.
        if (startedResourceId != null) {
            tracker.trackQuit()
            startedResourceId = null
        }
        released = true
        stopProgressTicker()
        disconnectController()
        super.onCleared()
    }

    // --- 控制器连接（MediaSessionService 异步连接） ---

    private fun connectController() {
        // Idempotent: once a future exists, later calls return until disconnectController clears
        // it.
        if (released || controllerFuture != null) return
        val context = getApplication<Application>()
        // 连接 MusicPlaybackService 托管的 MediaSession。
        val token = SessionToken(context, ComponentName(context, MusicPlaybackService::class.java))
        val future = MediaController.Builder(context, token).buildAsync()
        controllerFuture = future
        // The listener runs on the main executor, so mediaController and the state are always
        // assigned on the main thread.
        future.addListener(
            { onControllerFutureReady(future) },
            ContextCompat.getMainExecutor(context),
        )
    }

    private fun onControllerFutureReady(future: ListenableFuture<MediaController>) {
        if (released) return
        // The future is already complete here, so get does not block; a failed connection becomes
        // null.
        val controller = runCatching { future.get() }.getOrNull()
        if (controller == null) {
            Log.e(TAG, "连接后台播放服务失败")
            _uiState.update { it.copy(playbackError = "播放服务启动失败，请重开应用") }
            return
        }
        mediaController = controller
        controller.addListener(playerListener)
        // 同步连接时的播放状态。
        _uiState.update { it.copy(isPlaying = controller.isPlaying) }
        // Replays a play request that arrived before the connection; startQueueAt then clears
        // pendingPlay.
        pendingPlay?.let { startQueueAt(it) }
    }

    private fun disconnectController() {
        // The listener is removed before release so teardown events do not reach the state.
        mediaController?.removeListener(playerListener)
        mediaController?.release()
        mediaController = null
        // releaseFuture also cancels a connection that has not completed yet.
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
    }

    /* ---------------- 纯音乐播放队列 ---------------- */

    /** 详情回来后补齐歌词和原站链接（仅当仍在播放该曲）。 */
    private fun loadDetailFor(resource: MusicResourceInfo) {
        viewModelScope.launch {
            // Detail failures are ignored silently, and the lyrics already shown stay in place.
            val detail = (repository.loadDetail(resource.id).getOrNull() ?: return@launch)
            if (released) return@launch
            _uiState.update {
                // Returning the unchanged state discards details for a track the user has already
                // left.
                if (it.playing?.id != resource.id) return@update it
                it.copy(
                    lyrics = detail.lyricsLrc
                        ?.takeIf { lrc -> lrc.isNotEmpty() }
                        ?.let { lrc -> LrcTimeline.parse(lrc) }
                        ?: it.lyrics,
                    originUrl = detail.originUrl,
                )
            }
        }
    }

    /**
     * 把当前队列交给控制器，从 [startAt] 开始播放。
     * 控制器尚未连接时把 [startAt] 记入 [pendingPlay]，连接就绪后由 [onControllerFutureReady] 补播。
     */
    private fun startQueueAt(startAt: MusicResourceInfo) {
        val controller = mediaController ?: run {
            pendingPlay = startAt
            connectController()
            return
        }
        pendingPlay = null
        // A resource not found in the queue falls back to starting at index 0.
        val queue = _uiState.value.playbackQueue
        var startIndex = queue.indexOfFirst { it.id == startAt.id }
        if (startIndex < 0) startIndex = 0

        // 登记队列中各曲目的音频地址。
        MusicTrackUrlRegistry.clear()
        queue.forEach { item ->
            MusicTrackUrlRegistry.register(item.audioUrl, item.id, MusicTrack.Original)
        }

        // mediaId carries the resource id so onMediaItemTransition can map engine items back to
        // queue entries.
        val items = queue.map { m ->
            MediaItem.Builder()
                .setMediaId(m.id)
                .setUri(m.audioUrl?.let(Uri::parse))
                .build()
        }
        // Replaces the engine queue entirely and starts the chosen item at position 0.
        controller.setMediaItems(items, startIndex, 0L)
        // The play mode is reapplied because a new connection or queue does not carry the previous
        // repeat and shuffle settings.
        applyPlayMode(_uiState.value.playMode)
        controller.prepare()
        // Playback starts once the item is ready; the onIsPlayingChanged callback that follows
        // records the start event.
        controller.playWhenReady = true
        startProgressTicker()
    }

    private fun refreshFavoriteState(resourceId: String) {
        viewModelScope.launch {
            // A failed lookup yields null, which keeps the favorite toggle disabled for this
            // track.
            val fav = runCatching { favoriteRepo.isFavorite(resourceId) }.getOrNull()
            _uiState.update {
                // A result arriving after the user switched tracks is dropped.
                if (it.playing?.id == resourceId) it.copy(isFavorite = fav) else it
            }
        }
    }

    private fun releasePlayer() {
        mediaController?.let {
            // Stopping and clearing happen before disconnect, while the controller is still
            // usable.
            it.stop()
            // 引擎队列清空：避免快速重开时残留旧 MediaItem。
            it.clearMediaItems()
        }
        disconnectController()
    }

    companion object {
        private const val TAG = "MusicViewModel"
        private const val PROGRESS_TICK_MS = 200L
        /**
         * 50 ticks at 200 ms each gives one heartbeat about every 10 s.
         */
        private const val HEARTBEAT_EVERY_TICKS = 50 // ≈10s
        /**
         * After three consecutive auto-skips, the next failure stops and shows an error.
         */
        private const val MAX_CONSECUTIVE_SKIP = 3
        /** 纯音乐曲库加载失败文案。 */
        const val MUSIC_LOAD_FAILED_TEXT = "纯音乐暂时打不开"
    }
}
