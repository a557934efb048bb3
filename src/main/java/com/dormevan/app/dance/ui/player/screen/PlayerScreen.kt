/*
 * Renders the player page as a view of PlayerViewModel's uiState. It injects the starting video
 * once, reads every display flag from the collected state, and sends each user action back to the
 * view model or to the caller's callbacks. A black full-screen Box holds a Row. The Row's left
 * column contains the video area and its control bars, and its right side holds the detail panel,
 * shown only in windowed mode. Stacked overlays follow in declaration order, so later ones draw on
 * top. The TextureView and the measured container size are pushed into the view model, which
 * returns the container size as videoContainerWidthPx/HeightPx for fill scaling.
 */
package com.dormevan.app.dance.ui.player.screen

import android.app.Activity
import android.content.Intent
import android.view.TextureView
import android.widget.Toast
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.R
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.download.DownloadQualityFlowHost
import com.dormevan.app.dance.model.ResourceComment
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.report.ReportSheet
import com.dormevan.app.dance.report.ReportViewModel
import com.dormevan.app.dance.ui.compose.component.QualitySheet
import com.dormevan.app.dance.ui.compose.component.rememberVideoDownloadControl
import com.dormevan.app.dance.ui.player.VideoFillMode
import com.dormevan.app.dance.ui.player.VideoFillScale
import com.dormevan.app.dance.ui.player.VipBlockedPresentation
import com.dormevan.app.dance.ui.player.resolveVipBlockedPresentation
import com.dormevan.app.dance.ui.vip.VipGuideActivity

/**
 * 播放页（ViewModel 持有所有播放状态，UI 纯渲染）。
 */
@Composable
fun PlayerScreen(
    video: VideoItem,
    playlist: ArrayList<VideoItem>?,
    startPosition: Long,
    onBack: () -> Unit,
    onPlayOther: (VideoItem, ArrayList<VideoItem>) -> Unit,
    // 配额耗尽登录引导：点击登录入口时回调。
    onRequestLogin: () -> Unit = {},
    viewModel: PlayerViewModel = viewModel(),
) {
    // Each emission recomposes the screen, and lambdas built during a composition capture that
    // composition's snapshot. Code that runs outside recomposition, such as the TextureView
    // listener below, must read uiState.value instead.
    val state by viewModel.uiState.collectAsState()
    val appContext = LocalContext.current

    // 进入页面注入初始视频
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition. Later changes
        // to video, playlist or startPosition while it stays composed are not re-injected.
        viewModel.setPlayData(video, playlist, startPosition)
    }

    // A non-null value means the report sheet is shown for that comment. The detail panel's report
    // action sets it, and the sheet's dismiss callback clears it.
    var showReportSheet by remember { mutableStateOf<ResourceComment?>(null) }
    val haptics = LocalHapticFeedback.current
    // Only BottomControlBar receives this requester, so it is attached only while fullscreen with
    // the control bar visible.
    val playPauseFocusRequester = remember { FocusRequester() }
    // Both BottomControlBar and WindowedControlBar receive this requester, so the slider can take
    // focus in either mode.
    val progressSliderFocusRequester = remember { FocusRequester() }

    // 仅响应 focusRequestId > 0（初始 0 不动）且控制栏可见时，按 focusTarget 聚焦对应控件。
    LaunchedEffect(state.focusRequestId) {
        // The effect restarts only when the id changes, so repeating the same id does nothing. If
        // the control bar is hidden when a new id arrives, that request is dropped and not
        // retried.
        if (state.focusRequestId > 0L && state.controlBarVisible) {
            // requestFocus() 当节点尚未 attach 时会抛 IllegalStateException，
            // 用 runCatching 吞掉以避免崩溃。
            runCatching {
                // If PLAY_PAUSE is requested while windowed, no node holds
                // playPauseFocusRequester, and the resulting exception is absorbed by runCatching.
                when (state.focusTarget) {
                    PlayerFocusTarget.PLAY_PAUSE -> playPauseFocusRequester.requestFocus()
                    PlayerFocusTarget.SLIDER -> progressSliderFocusRequester.requestFocus()
                    else -> Unit
                }
            }
        }
    }

    // 下载入口：仅当前视频非空时构建下载控件，供详情面板与 DownloadQualityFlowHost 共用。
    // 走 VideoInfo.fromJava 适配层。
    val downloadControl = state.currentVideo?.let { v ->
        rememberVideoDownloadControl(VideoInfo.fromJava(v), "player_detail")
    }

    // Children of this Box are stacked in order. The playlist, quota, VIP, report, settings,
    // quality, download and toast layers declared after the Row therefore cover the video and the
    // detail panel.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        // The weighted left column takes the width left after the detail panel is measured. In
        // fullscreen the panel is absent, so the column spans the whole width.
        Row(modifier = Modifier.fillMaxSize()) {
            // Inside the column, the video Box takes all height not used by WindowedControlBar. In
            // fullscreen that bar is absent, so the video fills the height.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            ) {
                // 视频区域：TextureView 承载画面，镜像与填充缩放通过 graphicsLayer 实现
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .clipToBounds()
                        .onSizeChanged { size -> viewModel.onVideoContainerSized(size.width, size.height) },
                ) {
                    // A ratio of 0 or less means the video size is not yet known. In that case the
                    // fallback branch fills the container and applies only the mirror flip, with
                    // no fill scale.
                    val videoModifier = if (state.videoAspectRatio > 0f) {
                        // FILL asks VideoFillScale for a scale based on the ratio and the
                        // container pixels that onSizeChanged reported. Any other mode keeps scale
                        // 1, the plain aspect-fit size.
                        val fillScale = if (state.videoFillMode == VideoFillMode.FILL) {
                            VideoFillScale.coverScale(
                                state.videoAspectRatio,
                                state.videoContainerWidthPx,
                                state.videoContainerHeightPx,
                            )
                        } else {
                            1f
                        }
                        // 非全屏时的垂直偏移
                        val verticalOffset = if (!state.isFullscreen) WindowedVideoCenterVerticalOffset else 0.dp
                        // Starts at the current target, so there is no flip on first composition.
                        // Toggling the mirror animates between 1 and -1 over 200 ms, passing
                        // through 0, so the picture appears to turn edge-on.
                        val mirrorSign by animateFloatAsState(
                            targetValue = if (state.isMirror) -1f else 1f,
                            animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing),
                            label = "mirrorFlip",
                        )
                        // aspectRatio gives the largest rect of that ratio inside the container,
                        // centred there. The vertical offset applies only in windowed mode.
                        // graphicsLayer scales about the centre, and clipToBounds crops anything a
                        // fill scale pushes past the container.
                        Modifier
                            .aspectRatio(state.videoAspectRatio)
                            .align(Alignment.Center)
                            .offset(y = verticalOffset)
                            .graphicsLayer {
                                // Worked example: with mirror on and fillScale 1.25, scaleX is
                                // -1.25 and scaleY is 1.25, giving an enlarged, horizontally
                                // flipped frame. With mirror off and FIT, both scales are 1.
                                scaleX = mirrorSign * fillScale
                                scaleY = fillScale
                            }
                    } else {
                        // This is a separate animation slot from the one in the other branch. When
                        // the ratio first becomes known, the new slot starts at its target with no
                        // animation.
                        val mirrorSign by animateFloatAsState(
                            targetValue = if (state.isMirror) -1f else 1f,
                            animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing),
                            label = "mirrorFlip",
                        )
                        // With no known ratio, the view stretches to the full container and only
                        // the horizontal flip is applied.
                        Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                scaleX = mirrorSign
                            }
                    }
                    // The factory runs only when the view is created, so everything set up here is
                    // bound once for the life of this TextureView.
                    AndroidView(
                        factory = { factoryContext ->
                            TextureView(factoryContext).apply {
                                isClickable = true
                                setOnClickListener {
                                    // Reads uiState.value rather than the captured state, because
                                    // this listener is created only once and would otherwise keep
                                    // the fullscreen flag from the first composition.
                                    if (viewModel.uiState.value.isFullscreen) {
                                        viewModel.toggleControlBar()
                                    } else {
                                        viewModel.enterFullscreen()
                                    }
                                }
                                // Hands the view to the view model so playback can render into it.
                                // Creating a new view registers the new instance.
                                viewModel.setTextureView(this)
                            }
                        },
                        modifier = videoModifier,
                    )

                    // 画面点击层：全屏时切换控制栏，否则进入全屏
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag("player_video_surface_click")
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) {
                                // The click layer covers the whole video box above the
                                // TextureView. In fullscreen a tap toggles the control bar; when
                                // windowed, a tap enters fullscreen.
                                if (state.isFullscreen) {
                                    viewModel.toggleControlBar()
                                } else {
                                    viewModel.enterFullscreen()
                                }
                            },
                    )

                    // The spinner box repeats the same tap behaviour, so taps during loading or
                    // buffering still toggle the bar or enter fullscreen instead of being
                    // swallowed.
                    if (state.isLoading || state.isBuffering) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                ) {
                                    if (state.isFullscreen) {
                                        viewModel.toggleControlBar()
                                    } else {
                                        viewModel.enterFullscreen()
                                    }
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(56.dp),
                                color = Color.White,
                                strokeWidth = 4.dp,
                            )
                        }
                    }

                    // These controls are drawn over the video: the top bar, a weighted middle area
                    // for the volume rail, and the fullscreen bottom bar.
                    Column(modifier = Modifier.fillMaxSize()) {
                        // When windowed, the top bar always shows. In fullscreen it shows only
                        // while the control bar is visible.
                        if (!state.isFullscreen || state.controlBarVisible) {
                            // The back action saves progress before calling the caller's onBack.
                            TopBar(
                                state.currentVideo?.title.orEmpty(),
                                { viewModel.saveProgress(); onBack() },
                            ) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The label shows whether mirror mode is on, so the pill works
                                    // as a toggle.
                                    PlayerHeaderPill(
                                        if (state.isMirror) "镜面·开" else "镜面",
                                        {
                                            val enable = !state.isMirror
                                            // Only switching mirror mode on is gated. A non-VIP
                                            // user gets a toast and the VIP guide page instead,
                                            // while switching it off is always allowed.
                                            if (enable && !state.isVipUser) {
                                                Toast.makeText(appContext, "镜面跟跳为会员专享功能", Toast.LENGTH_SHORT).show()
                                                appContext.startActivity(Intent(appContext, VipGuideActivity::class.java))
                                            } else {
                                                viewModel.setMirrorMode(enable)
                                            }
                                        },
                                        "player_header_pill_mirror",
                                        true,
                                    )
                                    // Opens the settings panel overlay drawn further down.
                                    PlayerSettingsEntry({ viewModel.toggleSettingsPanel(true) })
                                }
                            }
                        }

                        // 左侧音量条
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                        ) {
                            // Same visibility rule as the top bar. The rail receives the
                            // control-bar flag and a callback that calls resetAutoHide.
                            if (!state.isFullscreen || state.controlBarVisible) {
                                PlayerVolumeRail(
                                    "PlayerScreen",
                                    Modifier
                                        .align(Alignment.CenterStart)
                                        .padding(start = 32.dp),
                                    state.controlBarVisible,
                                    { viewModel.resetAutoHide() },
                                )
                            }
                        }

                        // The fullscreen bottom bar gets both focus requesters. Its quality action
                        // opens the quality sheet and its last action exits fullscreen.
                        if (state.isFullscreen && state.controlBarVisible) {
                            BottomControlBar(
                                state,
                                viewModel,
                                playPauseFocusRequester,
                                progressSliderFocusRequester,
                                { viewModel.toggleQualitySheet(true) },
                                { viewModel.exitFullscreen() },
                            )
                        }
                    }
                }

                // The windowed bar sits under the video rather than over it. It gets only the
                // slider requester, and its last action enters fullscreen.
                if (!state.isFullscreen) {
                    WindowedControlBar(
                        state,
                        viewModel,
                        progressSliderFocusRequester,
                        { viewModel.toggleQualitySheet(true) },
                        { viewModel.enterFullscreen() },
                    )
                }
            }

            // 详情面板（仅非全屏时显示）
            if (!state.isFullscreen) {
                // The report lambda is remembered so its identity stays stable across
                // recompositions. It only sets showReportSheet.
                val actions = CommentActions(
                    { viewModel.loadCommentsIfNeeded() },
                    { viewModel.loadMoreComments() },
                    { id -> viewModel.expandReplies(id) },
                    { id -> viewModel.collapseReplies(id) },
                    remember { { c: ResourceComment -> showReportSheet = c } },
                )
                PlayerDetailPanel(
                    state,
                    {
                        // The flag is read before toggleFavorite, so the toast describes the new
                        // state. If the video was a favourite, it reports cancellation.
                        val wasFavorite = state.isFavorite
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        viewModel.toggleFavorite()
                        Toast.makeText(
                            appContext,
                            if (wasFavorite) "已取消收藏" else "已收藏",
                            Toast.LENGTH_SHORT,
                        ).show()
                    },
                    { index -> viewModel.playAt(index) },
                    { picked ->
                        Analytics.track(
                            "button_click",
                            mapOf(
                                "button_id" to "recommendation",
                                "button_label" to "大家都在跳",
                                "page_name" to "PlayerScreen",
                            ),
                        )
                        // Progress is saved before the caller switches videos. The recommendation
                        // list is copied into a new ArrayList for the caller.
                        viewModel.saveProgress()
                        onPlayOther(picked, ArrayList(state.recommendations))
                    },
                    commentActions = actions,
                    download = downloadControl,
                )
            }
        }

        // 播放列表面板：半透明遮罩，点击遮罩关闭
        if (state.playlistVisible) {
            // A full-screen scrim under the playlist panel. Tapping anywhere outside the panel
            // hides the playlist.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.playlistOverlay))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { viewModel.hidePlaylistPanel() },
            )
            // Drawn after the scrim, so it sits above it and receives its own taps. It is aligned
            // to the end edge.
            PlaylistPanel(
                state.playlist,
                state.currentIndex,
                { index -> viewModel.playAt(index) },
                { viewModel.hidePlaylistPanel() },
                Modifier.align(Alignment.CenterEnd),
            )
        }

        // 配额耗尽引导：登录引导走调用方的登录回调，否则跳会员引导页。
        state.quotaGuide?.let { guide ->
            QuotaExhaustedOverlay(
                guide,
                state.currentVideo?.coverUrl,
                {
                    // A login guide goes to the caller's onRequestLogin. Otherwise the VIP guide
                    // opens, but only when the context is an Activity; with any other context the
                    // tap does nothing. The dismiss action clears the guide and leaves the page.
                    if (guide.isLoginGuide) {
                        onRequestLogin()
                    } else {
                        (appContext as? Activity)?.let { VipGuideActivity.start(it) }
                    }
                },
                { viewModel.dismissQuotaGuide(); onBack() },
            )
        }

        // 会员拦截展示：购买门槛 / 仅提示 / 无
        when (resolveVipBlockedPresentation(state.vipBlocked, ChannelConfig.enableVip)) {
            // The purchase gate opens the VIP guide. Picking a coupon in the overlay stores its id
            // in the view model through attachFatefulCouponIdForVipGate.
            VipBlockedPresentation.PurchaseGate -> {
                FatefulVipGateOverlay(
                    state.currentVideo?.coverUrl,
                    {
                        val intent = Intent(appContext, VipGuideActivity::class.java)
                        // The coupon id is attached to the intent as extra_coupon_id only when it
                        // is neither null nor blank. Otherwise the guide opens without it.
                        val couponId = viewModel.consumeFatefulCouponIdForVipGate()
                        if (!couponId.isNullOrBlank()) {
                            intent.putExtra("extra_coupon_id", couponId)
                        }
                        appContext.startActivity(intent)
                    },
                    onBack,
                    { coupon -> viewModel.attachFatefulCouponIdForVipGate(coupon.id) },
                )
            }
            // The notice overlay offers only a way back and no purchase path.
            VipBlockedPresentation.NoticeOnly -> {
                VipNoticeOverlay(
                    state.currentVideo?.coverUrl,
                    onBack,
                )
            }
            // Nothing is drawn when there is no VIP block.
            VipBlockedPresentation.None -> Unit
        }

        // The view-model key includes the comment id, so each reported comment gets its own
        // ReportViewModel. LaunchedEffect(comment.id) opens it once per comment, and the video id
        // falls back to empty when no current video exists.
        showReportSheet?.let { comment ->
            val reportVm: ReportViewModel = viewModel(
                key = "report-comment-${comment.id}",
                factory = ReportViewModel.Factory(),
            )
            LaunchedEffect(comment.id) {
                reportVm.openForComment(
                    comment.id,
                    state.currentVideo?.id.orEmpty(),
                    comment.author.nickname,
                )
            }
            // Dismissing the sheet resets showReportSheet to null, which removes this block from
            // composition.
            ReportSheet(
                reportVm,
                remember { { showReportSheet = null } },
            )
        }

        // 播放设置面板（倍速 / 循环 / 画面填充 / 镜面）
        if (state.settingsPanelVisible) {
            // Each settings row maps to one callback. A VIP-only speed picked by a non-VIP user
            // closes the panel, shows a toast and opens the VIP guide. A loop-mode change toasts
            // its headline. A fill-mode change only applies the mode. Switching mirror on needs
            // VIP, like the header pill, but here successful changes also show a toast.
            PlayerSettingsPanel(
                rememberPlayerSettingRows(
                    state,
                    { s ->
                        if (s.isVipOnly && !state.isVipUser) {
                            viewModel.toggleSettingsPanel(false)
                            Toast.makeText(appContext, "倍速播放为会员专享功能", Toast.LENGTH_SHORT).show()
                            appContext.startActivity(Intent(appContext, VipGuideActivity::class.java))
                        } else {
                            viewModel.setPlaybackSpeed(s)
                            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        }
                    },
                    { m ->
                        viewModel.setLoopMode(m)
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        Toast.makeText(appContext, "已设为：${m.headline()}", Toast.LENGTH_SHORT).show()
                    },
                    { mode ->
                        viewModel.setVideoFillMode(mode)
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    },
                    { enabled ->
                        if (enabled && !state.isVipUser) {
                            // 非会员：关面板 + toast + 跳会员引导
                            viewModel.toggleSettingsPanel(false)
                            Toast.makeText(appContext, "镜面跟跳为会员专享功能", Toast.LENGTH_SHORT).show()
                            appContext.startActivity(Intent(appContext, VipGuideActivity::class.java))
                        } else {
                            viewModel.setMirrorMode(enabled)
                            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            val msg = if (enabled) "已开启镜面跟跳" else "已关闭镜面跟跳"
                            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show()
                        }
                    },
                ),
                { viewModel.toggleSettingsPanel(false) },
            )
        }

        // 画质切换面板
        if (state.qualitySheetVisible) {
            // Picking a tier applies it and brings the control bar back. The second action closes
            // the sheet and opens the VIP guide. The third action only closes the sheet.
            QualitySheet(
                state.qualityTiers,
                state.currentQualityTier,
                { tier ->
                    viewModel.selectQualityTier(tier)
                    // 切完画质后重新显示控制栏
                    viewModel.showControlBar()
                    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                },
                {
                    viewModel.toggleQualitySheet(false)
                    appContext.startActivity(
                        Intent(appContext, VipGuideActivity::class.java),
                    )
                },
                { viewModel.toggleQualitySheet(false) },
            )
        }

        // 下载流程对话框宿主：由持有下载入口的页面自行挂载。
        downloadControl?.let { ctrl ->
            DownloadQualityFlowHost(ctrl.flow)
        }

        // 顶部提示层
        PlayerToastLayer(
            state.toast,
            state.quotaToast,
            { viewModel.consumeToast() },
            { viewModel.consumeQuotaToast() },
            Modifier.align(Alignment.TopCenter),
        )
    }
}
