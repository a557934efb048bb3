/*
 * Holds Compose-observable state for acting on one video: the target video, two dialog flags and a
 * favorite callback. show sets the target and callback and closes both dialogs, the open functions
 * each raise one flag, and dismiss resets everything. Setters are internal, so code outside the
 * module can only read these values.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.dormevan.app.dance.model.kt.VideoInfo

/**
 * 视频操作状态
 */

/**
 * 状态持有器：记录当前操作的视频及各对话框的可见性。
 */
class VideoActionsState internal constructor() {
    /** 当前正在操作的视频；[dismiss] 后为 null。 */
    var target: VideoInfo? by mutableStateOf(null)
        internal set

    /** 控制播放列表选择对话框的可见性。 */
    var showingPlaylistPicker: Boolean by mutableStateOf(false)
        internal set

    /** 控制举报对话框的可见性。 */
    var showingReportSheet: Boolean by mutableStateOf(false)
        internal set

    /** 收藏状态变化时调用方收到的回调。 */
    internal var onFavoriteChanged: ((VideoInfo, Boolean) -> Unit)? = null

    /**
     * 显示针对 [video] 的操作入口。调用后 [target] 设为该视频；
     * 之后的 [openPlaylistPicker] / [openReportSheet] 都基于此视频。
     *
     * @param video 候选视频。
     * @param onFavoriteChanged 收藏状态变化时由调用方接收的回调。
     */
    fun show(video: VideoInfo, onFavoriteChanged: ((VideoInfo, Boolean) -> Unit)? = null) {
        target = video
        // Closing both dialogs here means a dialog opened for the previous video does not stay
        // open for the new target.
        showingPlaylistPicker = false
        showingReportSheet = false
        this.onFavoriteChanged = onFavoriteChanged
    }

    /** 关闭所有菜单并清空目标视频。 */
    fun dismiss() {
        target = null
        showingPlaylistPicker = false
        showingReportSheet = false
        onFavoriteChanged = null
    }

    /**
     * Only raises its own flag and does not check target, so show should run first for the dialog
     * to have a video.
     */
    internal fun openPlaylistPicker() {
        showingPlaylistPicker = true
    }

    internal fun openReportSheet() {
        showingReportSheet = true
    }
}
