/*
 * Holds the screen state for the dance playlist list and detail views in one StateFlow, and sends
 * every edit to PlaylistRepository. Each edit maps the repository result to a toast, and on
 * success it calls refresh to reload the list. Refresh also runs on every collected user session
 * value and on each cloud sync generation after the first. Each new refresh cancels the one before
 * it. Removing a video records its old index in pendingUndo, and undoRemove uses that index to put
 * the video back.
 */
package com.dormevan.app.dance.ui.playlist.screen

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.data.GuestWriteGate
import com.dormevan.app.dance.data.PlaylistRepository
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.network.UserSession
import com.dormevan.app.dance.sync.CloudSyncNotifier
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 舞单列表/详情 VM —— 持有加载状态/toast/撤回; 仓库只出数据 */
class PlaylistViewModel(application: Application) : AndroidViewModel(application) {

    /** 新一次刷新开始时取消上一次未完成的刷新 */
    private var refreshJob: Job? = null

    private val repo = PlaylistRepository(application)

    /**
     * All writes go through update, which swaps in a copied state, so concurrent coroutines never
     * write over each other's fields.
     */
    private val _uiState = MutableStateFlow(PlaylistUiState())
    val uiState: StateFlow<PlaylistUiState> = _uiState.asStateFlow()

    init {
        // 登录状态或云同步变化时刷新列表
        observeUserSession()
        // Both collectors call refresh, so a burst of session and sync events still leaves only
        // the last refresh running.
        observeCloudSync()
    }

    /** 监听 UserSession, 用户每次变化都刷新列表 */
    private fun observeUserSession() {
        viewModelScope.launch {
            UserSession.user.collect { refresh() }
        }
    }

    /** 弹出一条提示 */
    private fun toast(msg: String?) {
        // A new message overwrites any toast the UI has not yet consumed; passing null clears it,
        // as consumeToast does.
        _uiState.update { it.copy(toast = msg) }
    }

    /** 把视频加入指定舞单, 成功后提示并刷新 */
    fun addVideoTo(playlistId: String, video: VideoInfo) {
        viewModelScope.launch {
            when (val r = repo.addVideo(playlistId, video)) {
                is PlaylistRepository.Result.Success -> {
                    toast("已加入")
                    refresh()
                }
                is PlaylistRepository.Result.Failure -> toast(r.message)
                // All edit methods show this same sign-in prompt when the repository reports
                // NeedSignIn.
                PlaylistRepository.Result.NeedSignIn -> toast("登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录")
            }
        }
    }

    fun closeDetail() {
        // Clearing pendingUndo here means a removal can no longer be undone after leaving the
        // detail view.
        _uiState.update { it.copy(openedPlaylist = null, pendingUndo = null) }
    }

    fun consumeToast() = _uiState.update { it.copy(toast = null) }

    fun createPlaylist(name: String, description: String = "") {
        viewModelScope.launch {
            when (val r = repo.create(name, description)) {
                is PlaylistRepository.Result.Success -> {
                    // The blank fallback only affects the message: a name of "  " shows 「我的舞单」,
                    // while the repository still gets the raw name.
                    toast("已建好「${name.ifBlank { "我的舞单" }}」")
                    refresh()
                }
                is PlaylistRepository.Result.Failure -> toast(r.message)
                PlaylistRepository.Result.NeedSignIn -> toast("登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录")
            }
        }
    }

    fun deletePlaylist(playlistId: String) {
        viewModelScope.launch {
            when (val r = repo.delete(playlistId)) {
                is PlaylistRepository.Result.Success -> {
                    // 删成功才退详情
                    _uiState.update { it.copy(openedPlaylist = null) }
                    toast("已删掉这套舞单")
                    refresh()
                }
                is PlaylistRepository.Result.Failure -> toast(r.message)
                PlaylistRepository.Result.NeedSignIn -> toast("登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录")
            }
        }
    }

    fun dismissUndo() = _uiState.update { it.copy(pendingUndo = null) }

    fun moveVideo(playlistId: String, from: Int, to: Int) {
        viewModelScope.launch {
            // from and to go to the repository unchecked, so range handling is up to it.
            when (val r = repo.moveVideo(playlistId, from, to)) {
                is PlaylistRepository.Result.Success -> refresh()
                is PlaylistRepository.Result.Failure -> toast(r.message)
                PlaylistRepository.Result.NeedSignIn -> toast("登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录")
            }
        }
    }

    fun openPlaylist(playlist: DancePlaylist) {
        _uiState.update { it.copy(openedPlaylist = playlist) }
    }

    /** 移出视频: 拿回原下标, 用于撤回到原位 */
    fun removeVideo(playlistId: String, video: VideoInfo) {
        viewModelScope.launch {
            // A negative index means the removal failed. Otherwise it is the video's old position,
            // for example 2 for the third item.
            val index = repo.removeVideo(playlistId, video.id)
            if (index < 0) {
                toast("移出失败，请再试一次")
                return@launch
            }
            // 记下下标才能"撤回原位"
            _uiState.update { it.copy(pendingUndo = PendingUndo(playlistId, video, index)) }
            refresh()
        }
    }

    fun renamePlaylist(playlistId: String, newName: String) {
        viewModelScope.launch {
            when (val r = repo.rename(playlistId, newName)) {
                is PlaylistRepository.Result.Success -> {
                    toast("已改名")
                    refresh()
                }
                is PlaylistRepository.Result.Failure -> toast(r.message)
                PlaylistRepository.Result.NeedSignIn -> toast("登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录")
            }
        }
    }

    fun undoRemove() {
        // The state is read before launching, so with nothing pending no coroutine starts.
        val undo = _uiState.value.pendingUndo ?: return
        viewModelScope.launch {
            // On failure pendingUndo stays set, so the user can try the undo again.
            when (val r = repo.restoreVideoAt(undo.playlistId, undo.video, undo.index)) {
                is PlaylistRepository.Result.Success -> {
                    _uiState.update { it.copy(pendingUndo = null) }
                    toast("已放回原来的位置")
                    refresh()
                }
                is PlaylistRepository.Result.Failure -> toast(r.message)
                PlaylistRepository.Result.NeedSignIn -> toast("登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录")
            }
        }
    }

    fun updateCover(playlistId: String, coverUrl: String, coverVideoId: String) {
        viewModelScope.launch {
            when (val r = repo.updateCover(playlistId, coverUrl, coverVideoId)) {
                is PlaylistRepository.Result.Success -> {
                    toast("封面已更新")
                    refresh()
                }
                is PlaylistRepository.Result.Failure -> toast(r.message)
                PlaylistRepository.Result.NeedSignIn -> toast("登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录")
            }
        }
    }

    fun updateDescription(playlistId: String, description: String) {
        viewModelScope.launch {
            when (val r = repo.updateDescription(playlistId, description)) {
                is PlaylistRepository.Result.Success -> {
                    toast("描述已更新")
                    refresh()
                }
                is PlaylistRepository.Result.Failure -> toast(r.message)
                PlaylistRepository.Result.NeedSignIn -> toast("登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录")
            }
        }
    }

    /**
     * 重新拉取舞单列表:
     * - 访客模式下不读仓库, 直接给空列表
     * - initialOpenId 交给 resolveOpenedPlaylist 决定打开哪一单
     * - 刷新时保留 pendingUndo 和 toast
     */
    fun refresh(initialOpenId: String? = null) {
        // This is set before cancelling the old job. A cancelled job never resets it, but the new
        // job does when it finishes.
        _uiState.update { it.copy(isLoading = true) }

        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // When identity-bound content is hidden, the repository is not read: the list becomes
            // empty and guestLocked turns true.
            val mePage = GuestWriteGate.hidesIdentityBoundContent()
            val newList = if (mePage) emptyList() else repo.getAll()
            // The lambda reads openedPlaylist at completion time, so a selection made during
            // loading is the one resolved. Fields not named in copy, such as toast and
            // pendingUndo, carry over.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    playlists = newList,
                    openedPlaylist = resolveOpenedPlaylist(it.openedPlaylist, newList, initialOpenId),
                    guestLocked = mePage,
                )
            }
        }
    }

    // 云同步代次变化时刷新; 跳过订阅时收到的当前值
    private fun observeCloudSync() {
        viewModelScope.launch {
            // drop(1) skips the generation already present on subscribe, so only later sync
            // changes trigger a refresh.
            CloudSyncNotifier.syncGeneration.drop(1).collect { refresh() }
        }
    }
}
