/*
 * Runs a shuffled short-dance feed. It fetches a probe page to learn the total, picks a random
 * start page, loads a de-duplicated pool, and appends further pages as the user nears the end.
 * Each page settle pauses the current stream and restarts a 400 ms dwell job. If the dwell
 * survives, resolveAndPlay either reuses a cached play URL or calls consumeQuota with that video's
 * stable idempotency key. It then hands the URL to the single lazily built ExoPlayer and starts a
 * progress polling loop. _uiState, both per-video caches and the three player and job fields are
 * shared across these paths, and injection slots such as repositoryOverride must be set before
 * first use.
 */
package com.dormevan.app.dance.ui.shuffle.screen

import android.app.Application
import android.util.Log
import android.view.TextureView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.quota.PlayAttemptTokens
import com.dormevan.app.dance.quota.buildPlayIdempotencyKey
import com.dormevan.app.dance.quota.ViewQuotaManager
import com.dormevan.app.dance.ui.home.repository.HomeFeedRepository
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 随机舞推流页的状态机与播放编排。
 *
 * - **装载**：先取探针页读 total，再随机抽起始页落草稿池，之后分页补足。
 * - **驻留切歌（400ms）**：onPageChanged 停旧码流、进度归零，驻留满阈值才调
 *   防刷消耗、拿播放地址；连滑只进最后一页落定者（[dwellJob] 取消）。
 * - **复用与过期**：已起播地址按 id 缓存（[resolvedUrls]），回翻不重复消耗；超 30 分钟
 *   TTL（[PLAY_URL_CACHE_TTL_MILLIS]）视为过期重拿播放地址（幂等键不变）。
 * - **进度**：[publishProgress] 优先读注入的进度源，未注入时回退读播放器当前位置/总时长。
 */
class ShuffleFeedViewModel(
    application: Application,
) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "ShuffleFeedViewModel"

        /** 草稿池一页条数。 */
        const val PAGE_SIZE: Int = 20

        /** 当前页 + 后续页的草稿预取阈值（距池尾不足 [PREFETCH_DISTANCE] 即补页）。 */
        const val PREFETCH_DISTANCE: Int = 3

        /** 驻留起播阈值（ms）：连滑中只进最后一页落定者才触发消耗。 */
        const val DWELL_MILLIS: Long = 400L

        /** 进度轮询间隔（ms）。 */
        const val PROGRESS_POLL_MILLIS: Long = 500L

        /** 播放地址缓存 TTL（ms）：30 分钟，超时按相同幂等键重拿。 */
        const val PLAY_URL_CACHE_TTL_MILLIS: Long = 30 * 60 * 1000L

        /** 探针页号：先取此页读 total，再随机抽起始页。 */
        private const val PROBE_PAGE = 1

        /**
         * Shown whenever a failed fetch result carries an exception with a null message.
         */
        private const val DEFAULT_ERROR = "内容加载失败，请检查网络后重试"
    }

    /** 总页数：由探针页的 total 与 [PAGE_SIZE] 算出。 */
    private var totalPages = 0

    /**
     * One player instance is reused for every video. ensurePlayer creates it and releasePlayer
     * nulls it.
     */
    private var exoPlayer: ExoPlayer? = null

    /** 承载视频帧的纹理视图；须绑到播放器（[bindTextureView]），否则只有声音没有画面。 */
    private var textureView: TextureView? = null
    /**
     * At most one polling loop exists, because startProgressPolling refuses to launch while this
     * job is active.
     */
    private var progressJob: Job? = null

    /** 驻留起播任务：[onPageChanged] 每次取消重启。 */
    private var dwellJob: Job? = null

    /** 播放器工厂注入槽：生产默认 [buildExoPlayer]；测试换成假播放器。 */
    internal var playerFactory: () -> ExoPlayer? = { buildExoPlayer() }

    /** 最近一次交给播放器起播的地址（供测试核验）。 */
    internal var lastStartedUrl: String? = null
        /**
         * Only startPlayback writes this field. resumePlayback compares it with the cached URL to
         * tell whether the player already holds the current video's media.
         */
        private set

    /**
     * 进度源注入槽：返回（位置 ms，时长 ms）；
     * 为 null 时回退读播放器本地位置与时长。
     */
    internal var progressSource: (() -> Pair<Long, Long>?)? = null

    /**
     * The lazy delegate reads repositoryOverride only on first access, so setting the override
     * after the first fetch has no effect.
     */
    private val repository: HomeFeedRepository by lazy { repositoryOverride ?: HomeFeedRepository() }

    /** 仓库注入槽：首次取仓库时读取，未设置则用真实 [HomeFeedRepository]，测试换成桩。 */
    internal var repositoryOverride: HomeFeedRepository? = null

    /** 随机源注入槽：生产默认随机数，测试换成确定序列。 */
    internal var randomSource: (Int) -> Int = { bound -> Random.nextInt(bound) }

    /**
     * Every mutation goes through update with copy, so concurrent coroutines never overwrite each
     * other's fields with a stale snapshot.
     */
    private val _uiState = MutableStateFlow(ShuffleFeedUiState())
    val uiState: StateFlow<ShuffleFeedUiState> = _uiState.asStateFlow()

    /** 已起播地址缓存（按 videoId）：驻留回翻不重复消耗，TTL 过期重拿。 */
    private val resolvedUrls = LinkedHashMap<String, ResolvedPlayUrl>()

    /**
     * 视频级幂等键缓存（videoId → idempotencyKey）：回翻、重试都沿用同一键。
     */
    private val idempotencyKeys = LinkedHashMap<String, String>()

    /** 时钟注入槽：生产默认壁钟；测试推到 TTL 之外验证过期重拿。 */
    internal var nowMillis: () -> Long = { System.currentTimeMillis() }

    /** 防刷消耗注入槽：生产默认直调 [ViewQuotaManager.consume]。 */
    internal var consumeQuota: suspend (String, String) -> ViewQuotaManager.Outcome =
        { videoId, key -> ViewQuotaManager.consume(getApplication(), videoId, key) }

    /** 默认播放器装配：application 上下文、影片音频属性并接管音频焦点。 */
    private fun buildExoPlayer(): ExoPlayer =
        ExoPlayer.Builder(getApplication())
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build(),
                /* handleAudioFocus = */ true
            )
            .setHandleAudioBecomingNoisy(true)
            .build()

    /** 懒装配播放器：首次创建时挂错误监听、绑已有画面视图；失败返回 null 并提示。 */
    private fun ensurePlayer(): ExoPlayer? {
        // Returns the existing instance, so the factory runs again only after releasePlayer has
        // cleared the field.
        exoPlayer?.let { return it }
        // A thrown exception sets an error message. A factory that simply returns null also yields
        // null, but without any message.
        val created = try {
            playerFactory()
        } catch (e: Exception) {
            Log.e(TAG, "ExoPlayer 装配失败", e)
            _uiState.update { it.copy(errorMessage = "播放器启动失败，请退出重进") }
            null
        } ?: return null

        created.repeatMode = Player.REPEAT_MODE_ONE  // 当前这支循环播放
        // Registered once per instance. releasePlayer removes it before releasing.
        created.addListener(playerErrorListener)
        // A view bound through bindTextureView while no player existed gets attached here on
        // creation.
        textureView?.let { created.setVideoTextureView(it) }  // 已绑视图即时挂帧
        exoPlayer = created
        return created
    }

    /** 播放错误：停进度轮询并显示失败条。 */
    private val playerErrorListener = object : Player.Listener {
        // Stopping polling leaves the last published position on screen beside the failure bar.
        override fun onPlayerError(error: PlaybackException) {
            Log.e(TAG, "起播失败：${error.errorCodeName}", error)
            stopProgressPolling()
            _uiState.update {
                it.copy(playback = ShufflePlayback.Failed("这支舞没能播出来，重试一次试试"))
            }
        }
    }

    /**
     * 发布当前位置/时长：优先读进度源，否则读播放器；两者都没有则不更新。
     * 时长未知记 0，位置夹在 [0, 时长] 内。
     */
    private fun publishProgress() {
        // A progressSource that returns null falls through to the player. If there is no player
        // either, the method returns without touching state.
        val tel = progressSource?.invoke() ?: exoPlayer?.let { p ->
            p.currentPosition to p.duration
        } ?: return
        val (pos, dur) = tel
        // C.TIME_UNSET or a non-positive duration becomes 0. For example, pos 12000 with dur 10000
        // publishes 10000, and pos 5000 with unknown duration publishes 5000 unclamped.
        val duration = if (dur == C.TIME_UNSET || dur <= 0) 0L else dur
        val position = pos.coerceAtLeast(0L)
        _uiState.update {
            it.copy(
                positionMs = if (duration > 0) position.coerceAtMost(duration) else position,
                durationMs = duration
            )
        }
    }

    /**
     * The dwell is cancelled first so a pending resolve cannot start playback on a player that is
     * being torn down.
     */
    private fun releasePlayer() {
        dwellJob?.cancel()
        stopProgressPolling()
        exoPlayer?.let {
            try {
                it.removeListener(playerErrorListener)
                it.release()
            } catch (e: Exception) {
                Log.e(TAG, "释放播放器失败", e)
            } finally {
                // Runs even if release throws, so the next ensurePlayer builds a fresh player. The
                // view is dropped too, so the screen must call bindTextureView again.
                exoPlayer = null
                textureView = null
            }
        }
    }

    /**
     * 绑定画面视图：已有播放器时即时挂帧，传 null 则清除画面输出。
     */
    fun bindTextureView(view: TextureView?) {
        // The view is stored even without a player so that ensurePlayer can attach it later.
        textureView = view
        val player = exoPlayer ?: return
        if (view == null) player.clearVideoSurface() else player.setVideoTextureView(view)
    }

    /** 切走底部 Tab：驻留与进度轮询全停并暂停播放。 */
    fun onTabInactive() {
        // Cancelling the dwell stops a pending resolve from consuming quota while the tab is
        // hidden. Both URL caches are kept, so resume can reuse them.
        dwellJob?.cancel()
        stopProgressPolling()
        _uiState.update { it.copy(isPlaying = false) }
        exoPlayer?.playWhenReady = false
    }

    /**
     * 额度接口不可用时的兜底：内容不受限且自带可播地址 → 直接播该地址并提示没能记次；
     * 否则显示通用失败条。
     */
    private fun fallbackWhenQuotaUnreachable(video: VideoInfo) {
        // Playback needs a non-limited item with a non-blank videoUrl, and only then does it
        // proceed without a quota decision.
        val unlimitedPlayable = !video.playLimited && !video.videoUrl.isNullOrBlank()
        if (!unlimitedPlayable) {
            _uiState.update {
                it.copy(playback = ShufflePlayback.Failed("这次没连上，请再试一次"))
            }
            return
        }
        android.util.Log.w(TAG, "额度接口不可用，按不受限内容降级播放：${video.id}")
        // The non-null assertion relies on the isNullOrBlank check above. This URL is not put into
        // resolvedUrls, so a later resume goes through the dwell and quota call again.
        startPlayback(video.videoUrl!!)
        _uiState.update {
            it.copy(playback = ShufflePlayback.Playing(degraded = true), quotaMessage = "这支没能记上次数")
        }
    }

    /**
     * 进场：
     * - 池空且未在加载 → 首次装载；
     * - 已有草稿池 → 恢复当前那支。
     */
    fun start() {
        // A non-empty pool means the view model survived a tab switch, so only playback is
        // resumed. An empty pool that is already loading is left alone.
        val state = _uiState.value
        if (state.items.isEmpty()) {
            if (!state.isLoading) loadInitial()
        } else {
            resumePlayback()
        }
    }

    /** 翻页落定（界面 Pager 稳定后回调）：重定位播放头 → 停旧码流 → 驻留起播。 */
    fun onPageChanged(index: Int) {
        val items = _uiState.value.items
        // Out-of-range indexes are ignored, including any index on an empty pool.
        if (index !in items.indices) return
        // Re-settling on the same index keeps the published progress, but it still pauses and
        // restarts the dwell.
        if (index != _uiState.value.currentIndex) {
            _uiState.update { it.copy( currentIndex = index, positionMs = 0L, durationMs = 0L) }
        }
        // 滑动瞬间立刻暂停旧视频
        exoPlayer?.playWhenReady = false
        // Prefetch fires when index >= size - 3. With 20 items that is index 17 onward, and
        // loadMore itself ignores calls while loading or when hasMore is false.
        stopProgressPolling()
        // 驻留起播：每次重启计时，连滑只进最后一页落定者
        scheduleResolve(index)
        // 就近预取：池尾不足 PREFETCH_DISTANCE 即补页，无限滑动不缺货
        if (index >= items.size - PREFETCH_DISTANCE) loadMore()
    }

    /**
     * 手动重试（失败条的重试钮）：清当前那支的地址缓存并重新驻留起播，幂等键沿用。
     */
    fun retryCurrent() {
        // Only the URL cache entry is removed. The idempotency key stays, so the repeated
        // consumeQuota call carries the same key.
        val state = _uiState.value
        state.items.getOrNull(state.currentIndex)?.let { video ->
            resolvedUrls.remove(video.id)
        }
        // Runs even if currentIndex is invalid, in which case resolveAndPlay returns at its
        // getOrNull.
        scheduleResolve(state.currentIndex)
    }

    private fun loadInitial() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            val repo = repository
            // The probe page's total drives both the page count and the random start page.
            val probe = repo.fetchPage(PROBE_PAGE, PAGE_SIZE)
            probe.exceptionOrNull()?.let { error ->
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = error.message ?: DEFAULT_ERROR
                    )
                }
                return@launch
            }
            val probeData = probe.getOrThrow()
            // Stored so that loadMore can compute nextPageAfter without re-probing.
            totalPages = totalPageCount(probeData.total, PAGE_SIZE)
            val startPage = pickRandomStartPage(
                total = probeData.total,
                pageSize = PAGE_SIZE,
                random = randomSource
            )
            // When the random start equals the probe page, the probe data is reused instead of
            // fetched twice.
            val data = if (startPage == PROBE_PAGE) {
                probeData
            } else {
                val page = repo.fetchPage(startPage, PAGE_SIZE)
                page.exceptionOrNull()?.let { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = error.message ?: DEFAULT_ERROR
                        )
                    }
                    return@launch
                }
                page.getOrThrow()
            }
            // 池内按 id 去重
            val pool = data.items.distinctBy { it.id }
            val nextPage = nextPageAfter(startPage, totalPages)
            // isPlaying is set to true so the first startPlayback plays immediately. hasMore needs
            // both a non-empty pool and more than one page.
            _uiState.update {
                it.copy(
                    items = pool,
                    currentIndex = 0,
                    isLoading = false,
                    errorMessage = null,
                    hasMore = pool.isNotEmpty() && totalPages > PROBE_PAGE,
                    nextPage = nextPage,
                    isPlaying = true
                )
            }
            // 只为播放头那支驻留起播
            if (pool.isNotEmpty()) scheduleResolve(0)
        }
    }

    /** 恢复播放（切回 Tab）：缓存有效则直接续播，否则重走驻留起播。 */
    private fun resumePlayback() {
        // The snapshot is taken before isPlaying flips. Only items and currentIndex are read from
        // it.
        val state = _uiState.value
        _uiState.update { it.copy(isPlaying = true) }
        val video = state.items.getOrNull(state.currentIndex) ?: return
        // A valid cached URL that the player already holds means the media is resumed without
        // another consumption. Otherwise the dwell path runs again.
        val cachedUrl = validCachedUrl(video.id)
        // A matching URL means the player already has this media prepared, so it resumes without a
        // quota call. A valid cache entry with a different player URL still goes through the
        // dwell, where it is reused without consuming.
        if (cachedUrl != null && cachedUrl == lastStartedUrl) {
            exoPlayer?.playWhenReady = true
            startProgressPolling()
        } else {
            scheduleResolve(state.currentIndex)
        }
    }

    /** 驻留起播：重启计时 → 期满调 [resolveAndPlay]。连滑中被新落定取消。 */
    private fun scheduleResolve(index: Int) {
        dwellJob?.cancel()
        // The player is built before the delay so a factory failure surfaces immediately. The
        // return value is not needed here.
        ensurePlayer()  // 先装配播放器
        dwellJob = viewModelScope.launch {
            // Cancellation during this delay (a newer settle, a tab switch or release) prevents
            // resolveAndPlay from running.
            delay(DWELL_MILLIS)
            resolveAndPlay(index)
        }
    }

    /**
     * 为落定页拿播放地址并起播（防刷消耗真正触发点）：
     * 1. 缓存有效（含 TTL） → 直接复用起播，**不重复消耗**；
     * 2. 否则用该视频的幂等键调 [consumeQuota]；消耗期间已翻走则结果作废；
     * 3. 结果：Allowed 起播并缓存 / Exhausted 额度墙遮罩 / Unknown 走
     *    [fallbackWhenQuotaUnreachable]。
     */
    private suspend fun resolveAndPlay(index: Int) {
        // items are read fresh at dwell expiry. The index was fixed when the dwell was scheduled.
        val video = _uiState.value.items.getOrNull(index) ?: return

        // 缓存有效：直接复用起播，不重复消耗
        validCachedUrl(video.id)?.let { url ->
            startPlayback(url)
            _uiState.update { it.copy(playback = ShufflePlayback.Playing()) }
            return
        }

        _uiState.update { it.copy(playback = ShufflePlayback.Resolving) }
        // A key is created once per video id and never removed, so every retry, revisit or TTL
        // refetch of that video sends the same key.
        val key = idempotencyKeys.getOrPut(video.id) {
            buildPlayIdempotencyKey(video.id, PlayAttemptTokens.next())
        }

        val outcome = consumeQuota(video.id, key)
        // If the user moved during the suspend, the whole outcome, including a URL, is discarded
        // without caching or any state change.
        if (_uiState.value.currentIndex != index) return
        when (outcome) {
            is ViewQuotaManager.Outcome.Allowed -> {
                // A blank URL is not cached, so the next attempt calls consumeQuota again.
                if (outcome.playUrl.isBlank()) {
                    // 空地址：挡在失败条
                    _uiState.update {
                        it.copy(playback = ShufflePlayback.Failed("这支舞暂时播不了，请换一支试试"))
                    }
                    return
                }
                // For example, with now = 1,000,000 the entry expires at 2,800,000, which is
                // 1,800,000 ms later.
                resolvedUrls[video.id] = ResolvedPlayUrl(
                    url = outcome.playUrl,
                    expiresAtMillis = nowMillis() + PLAY_URL_CACHE_TTL_MILLIS
                )
                startPlayback(outcome.playUrl)
                // A blank message becomes null, which clears any earlier quota notice.
                val notice = if (outcome.message.isNotBlank()) outcome.message else null
                _uiState.update {
                    it.copy(
                        playback = ShufflePlayback.Playing(),
                        quotaMessage = notice
                    )
                }
            }
            is ViewQuotaManager.Outcome.Exhausted -> {
                // No media is started. The previous stream stays paused from onPageChanged.
                _uiState.update {
                    it.copy(
                playback = ShufflePlayback.Exhausted(outcome.guide)
            )
                }
            }
            ViewQuotaManager.Outcome.Unknown -> fallbackWhenQuotaUnreachable(video)
        }
    }

    /** 有效缓存直播地址（未过期），否则 null（含过期清理）。 */
    private fun validCachedUrl(videoId: String): String? {
        val cached = resolvedUrls[videoId] ?: return null
        // Expiry is inclusive, so at exactly expiresAtMillis the entry is removed and null is
        // returned.
        if (nowMillis() >= cached.expiresAtMillis) {
            resolvedUrls.remove(videoId)
            return null
        }
        return cached.url
    }

    /** 把地址交给播放器起播并开进度轮询。 */
    private fun startPlayback(url: String) {
        // Recorded before ensurePlayer, so it is set even when player creation fails.
        lastStartedUrl = url
        _uiState.update { it.copy( positionMs = 0L, durationMs = 0L) }
        ensurePlayer()?.let { player ->
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
            // Follows the UI flag, so media started while the tab is inactive is prepared but
            // paused.
            player.playWhenReady = _uiState.value.isPlaying
        }
        // Polling starts even when paused. startProgressPolling returns early if there is neither
        // a player nor a progressSource.
        startProgressPolling()
    }

    /** 拉下一页草稿追加（去重，资源池无限滑动）。 */
    fun loadMore() {
        val state = _uiState.value
        // isLoading is shared with loadInitial, so only one page fetch runs at a time. The page
        // number is captured before launching.
        if (state.isLoading || !state.hasMore || state.items.isEmpty()) return
        val page = state.nextPage
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            val repo = repository
            val result = repo.fetchPage(page, PAGE_SIZE)
            result.onSuccess { data ->
                _uiState.update { current ->
                    val seen = current.items.mapTo(mutableSetOf()) { it.id }
                    // seen.add returns false for ids already in the pool and for repeats within
                    // the new page, so both are dropped.
                    val fresh = data.items.filter { seen.add(it.id) }
                    val merged = current.items + fresh
                    current.copy(
                        items = merged,
                        isLoading = false,
                        errorMessage = null,
                        hasMore = fresh.isNotEmpty(),
                        nextPage = nextPageAfter(page, totalPages)
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    // nextPage and hasMore are left unchanged, so the next loadMore retries the
                    // same page.
                    it.copy(isLoading = false, errorMessage = error.message ?: DEFAULT_ERROR)
                }
            }
        }
    }

    /** 暂停 / 继续：同步播放器与进度轮询。 */
    fun togglePlayPause() {
        val newState = !_uiState.value.isPlaying
        _uiState.update { it.copy(isPlaying = newState) }
        exoPlayer?.playWhenReady = newState
        // Polling stops while paused, so the published position freezes until play resumes.
        if (newState) startProgressPolling() else stopProgressPolling()
    }

    private fun startProgressPolling() {
        if (exoPlayer == null && progressSource == null) return
        // This guard prevents several loops from publishing at once when resume, toggle and
        // startPlayback overlap.
        if (progressJob?.isActive == true) return
        progressJob = viewModelScope.launch {
            while (true) {
                // Progress is published before the first delay, so the UI updates immediately. The
                // loop ends only through cancellation at delay.
                publishProgress()
                delay(PROGRESS_POLL_MILLIS)
            }
        }
    }

    private fun stopProgressPolling() {
        progressJob?.cancel()
        progressJob = null
    }

    override fun onCleared() {
        // Releasing before super also cancels the dwell and polling jobs explicitly.
        releasePlayer()
        super.onCleared()
    }
}
