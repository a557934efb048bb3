/*
 * Manages the play controls and loading for a public playlist detail screen through a single state
 * flow. open and retry start fetch, which loads the playlist from the repository and writes either
 * its detail or an error into the state. playAll and playFrom do nothing until that detail has
 * loaded. Each then sets exactly one outcome: a blocking message, a partial-play confirmation, or
 * a play request. The UI must call consumePlayRequest after acting on a request and use the
 * dismiss methods to close overlays.
 */
package com.dormevan.app.dance.ui.playlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.model.kt.playableVideo
import com.dormevan.app.dance.model.kt.playableVideos
import com.dormevan.app.dance.model.kt.VideoInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 公开歌单详情页的播放视图模型。
 *
 * ### 从头播放的保护
 * 首项不可用就阻断并说明原因；可播条数少于总数就先让用户确认。
 */
class PublicPlaylistPlayViewModel(
    /** 为空时使用默认仓库。 */
    private val injectedRepository: PublicPlaylistRepository? = null,
) : ViewModel() {

    /**
     * A default repository is built only on first access, and only when none was injected.
     */
    private val repository: PublicPlaylistRepository by lazy {
        injectedRepository ?: PublicPlaylistRepository()
    }

    private val _uiState = MutableStateFlow(PublicPlaylistDetailUiState())
    val uiState: StateFlow<PublicPlaylistDetailUiState> = _uiState.asStateFlow()

    /**
     * "♪ 播放全部" 按钮的入口：首项播不了就阻断，队列不完整就先确认，否则从头起播。
     */
    fun playAll() {
        val s = _uiState.value
        val detail = s.detail ?: return // 还没拿到数据
        val videos = s.rows
        // The name passed to open takes precedence; if it is blank, the loaded name is used, or an
        // empty string when that is null.
        val name = s.playlistName.ifBlank { detail.name.orEmpty() } // 保底
        val playable = detail.playableVideos()

        // Branch order matters. Empty rows are checked before indexing rows[0], and an unplayable
        // first row blocks before the count check can ask for confirmation.
        when {
            videos.isEmpty() -> block(
                "「$name」还没有曲目，换一套试试",
            )

            // 第一首就播不了：说清原因。
            videos[0].playableVideo() == null -> block(
                when {
                    // This branch is reached only when the first row cannot play; if no row can
                    // play at all, the message reports totalCount instead.
                    playable.isEmpty() -> "「$name」里的 ${s.totalCount} 首现在都播不了，换一套试试"
                    else -> "「$name」的第一首下架了，这一场没法从头跳。可以点下面任意一首开始"
                },
            )

            // 队列不完整（条数对不上=有下架条目，这一场听不全）也要确认。
            playable.size < s.totalCount -> _uiState.update {
                // The block message is cleared so that only one overlay is shown.
                it.copy(
                    playBlockedMessage = null,
                    confirm = PartialPlayConfirm(
                        playlistName = name,
                        totalCount = s.totalCount,
                        playable = playable,
                    ),
                )
            }

            else -> request(playable, 0)
        }
    }

    /** 点某一首播放：只检查被点的这一首，从它在可播队列中的位置起播。 */
    fun playFrom(index: Int) {
        val s = _uiState.value
        val detail = s.detail ?: return
        // A tap index outside the rows is ignored without any message.
        val tapped = s.rows.getOrNull(index) ?: return
        val video = tapped.playableVideo()
        if (video == null) {
            block("这一首已经下架了，播不了。可以点别的，或者用上面的「全部播放」")
            return
        }
        val playable = detail.playableVideos()
        // 按 id 在可播队列里定位，找不到就从头开始。
        val playIndex = playable.indexOfFirst { it.id == video.id }.coerceAtLeast(0)
        request(playable, playIndex)
    }

    // ── 弹层确认（不可用首项 / 部分可播）────────────

    /** 阻断弹层 */
    private fun block(message: String) {
        // Setting a block message also clears any pending confirmation, so the two overlays never
        // show together.
        _uiState.update { it.copy(playBlockedMessage = message, confirm = null) }
    }

    /** 发出播放请求，同时收起所有弹层 */
    private fun request(playable: List<VideoInfo>, index: Int) {
        // playRequest stays set until consumePlayRequest clears it.
        _uiState.update {
            it.copy(
                playBlockedMessage = null,
                confirm = null,
                playRequest = PlaylistPlayRequest(playable, index),
            )
        }
    }

    /** 用户确认"用现在能播的先开始"：拿可播队列从头起播 */
    fun confirmPartialPlay() {
        // Plays the list captured when the confirmation was created, not a recomputed one.
        val c = _uiState.value.confirm ?: return
        _uiState.update { it.copy(confirm = null, playRequest = PlaylistPlayRequest(c.playable, 0)) }
    }

    // ── UI 事件出口 ──────────────────────────────────

    /** 播放请求已被接走，清掉这个一次性事件。 */
    fun consumePlayRequest() {
        _uiState.update { it.copy(playRequest = null) }
    }

    fun dismissConfirm() {
        _uiState.update { it.copy(confirm = null) }
    }

    fun dismissPlayBlocked() {
        _uiState.update { it.copy(playBlockedMessage = null) }
    }

    // ── 加载 ────────────────────────────────────────

    /**
     * 按 id 加载。同一 id 正在加载或已经加载成功时不重拉。
     */
    fun open(playlistId: String, playlistName: String) {
        if (playlistId.isBlank()) return
        val cur = _uiState.value
        // 同一 id 已在加载或已有数据就不拉。
        if (cur.playlistId == playlistId && (cur.isLoading || cur.detail != null)) return
        // Replaces the whole state, dropping the previous detail, overlays and any pending play
        // request.
        _uiState.value = PublicPlaylistDetailUiState(playlistId = playlistId, playlistName = playlistName)
        fetch(playlistId)
    }

    /** 重试，复用当前 id，不重置歌单名 */
    fun retry() {
        val cur = _uiState.value
        if (!cur.canRetry || cur.isLoading) return
        _uiState.update { it.copy(loadError = null, canRetry = false) }
        fetch(cur.playlistId)
    }

    private fun fetch(playlistId: String) {
        // canRetry is false while loading, so retry does nothing until this load fails with a
        // retryable error.
        _uiState.update { it.copy(isLoading = true, loadError = null, canRetry = false) }

        viewModelScope.launch {
            repository.getPublicPlaylist(playlistId).fold(
                onSuccess = { detail ->
                    _uiState.update {
                        // If open has switched to another id while this request was in flight, the
                        // stale result is discarded.
                        if (it.playlistId != playlistId) return@update it
                        it.copy(
                            isLoading = false,
                            detail = detail,
                        )
                    }
                },
                onFailure = { e ->
                    // PublicPlaylistException 携带可重试标记；其它异常一律可重试。
                    val retryable = (e as? PublicPlaylistException)?.retryable ?: true
                    _uiState.update {
                        if (it.playlistId != playlistId) return@update it
                        it.copy(
                            isLoading = false,
                            loadError = e.message
                                ?: "这套舞单没打开，网络好像不太好",
                            canRetry = retryable,
                        )
                    }
                },
            )
        }
    }

}
