package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.QuotaExhaustedGuide
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.model.VideoQualityVariant
import com.dormevan.app.dance.ui.player.PlaybackSpeed
import com.dormevan.app.dance.ui.player.VideoFillMode

/**
 * 播放器屏幕 UI 状态。
 *
 * @param currentVideo 当前视频
 * @param playlist 当前播放队列
 * @param currentIndex 当前索引
 * @param isPlaying 是否在播放中
 * @param isLoading 是否正在加载
 * @param isBuffering 是否缓冲中
 * @param bufferedPercent 缓冲百分比
 * @param positionMs 当前位置（毫秒）
 * @param durationMs 总时长（毫秒）
 * @param videoAspectRatio 视频宽高比
 * @param isFullscreen 是否全屏
 * @param controlBarVisible 控制栏是否可见
 * @param playlistVisible 播放列表是否可见
 * @param loopMode 循环模式
 * @param isFavorite 当前视频是否已收藏
 * @param recommendations 推荐视频列表
 * @param recommendationsLoading 推荐列表是否正在加载
 * @param isVipUser 是否 VIP 用户
 * @param showLoginTip 是否展示登录提示
 * @param vipBlocked 非 VIP 用户被 VIP 内容拦截的标记
 * @param quotaGuide 额度用尽引导状态
 * @param quotaToast 额度提示文案
 * @param gateChecked 是否已完成 Gate 校验
 * @param focusTarget 当前焦点目标
 * @param focusRequestId 焦点请求 ID
 */
data class PlayerUiState(
    val currentVideo: VideoItem? = null,
    val playlist: List<VideoItem> = emptyList(),
    val currentIndex: Int = 0,
    val isPlaying: Boolean = false,
    val isLoading: Boolean = false,
    val isBuffering: Boolean = false,
    val bufferedPercent: Int = 0,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val videoAspectRatio: Float = 0f,
    val isFullscreen: Boolean = true,
    val controlBarVisible: Boolean = true,
    val playlistVisible: Boolean = false,
    val loopMode: Int = 0,
    val isFavorite: Boolean = false,
    val recommendations: List<VideoItem> = emptyList(),
    val recommendationsLoading: Boolean = false,
    val isVipUser: Boolean = false,
    val showLoginTip: Boolean = false,
    val vipBlocked: Boolean = false,
    val quotaGuide: QuotaExhaustedGuide? = null,
    val quotaToast: String? = null,
    val gateChecked: Boolean = false,
    val focusTarget: PlayerFocusTarget = PlayerFocusTarget.PLAY_PAUSE,
    val focusRequestId: Long = 0L,
    /** 评论区状态 */
    val comments: CommentUiState = CommentUiState(),
    /** 当前播放倍速 */
    val playbackSpeed: PlaybackSpeed = PlaybackSpeed.DEFAULT,
    /** 设置面板是否可见 */
    val settingsPanelVisible: Boolean = false,
    /** 画面填充模式 */
    val videoFillMode: VideoFillMode = VideoFillMode.FIT,
    /** 画面镜像开关 */
    val isMirror: Boolean = false,
    /** 视频容器宽度（px） */
    val videoContainerWidthPx: Int = 0,
    /** 视频容器高度（px）*/
    val videoContainerHeightPx: Int = 0,
    /** 当前视频的多档清晰度列表 */
    val qualityTiers: List<VideoQualityVariant> = emptyList(),
    /** 当前选中的档位名称 */
    val currentQualityTier: String = "",
    /** 档位选择面板是否可见 */
    val qualitySheetVisible: Boolean = false,
    /** 源视频高度 */
    val sourceVideoHeight: Int = 0,
    /** 轻量 toast 提示。 */
    val toast: PlayerToast? = null,
)
