/*
 * Renders an endless, vertically swiped random dance feed in Compose and picks a loading, error,
 * empty or content view from the view model's uiState. The content view puts one shared
 * TextureView under a VerticalPager of cover pages. The pager's settled page is reported back
 * through onPageChanged, and only the page equal to uiState.currentIndex receives the real
 * playback state. A right-hand rail, a bottom progress line and a top footnote are drawn over the
 * pager and follow the current item. Favorites go through a ShuffleFavoriteState that is rebuilt
 * for each current item id. Either the rail button or a double tap drives it, and a double tap
 * also plays a heart animation timed by the pure helpers at the end.
 */
package com.dormevan.app.dance.ui.shuffle.screen

import android.app.Activity
import android.view.TextureView
import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.R
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.data.FavoriteRepository
import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.model.QuotaExhaustedGuide
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.CreatorAvatar
import com.dormevan.app.dance.ui.compose.component.danceFocusable
import com.dormevan.app.dance.ui.compose.component.DancePrimaryButton
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage
import com.dormevan.app.dance.ui.compose.theme.CardScrimBottom
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.OnVipGold
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign
import com.dormevan.app.dance.ui.compose.theme.VipGoldForeground
import com.dormevan.app.dance.ui.compose.util.formatPlayCount
import com.dormevan.app.dance.ui.creator.CreatorProfileActivity
import com.dormevan.app.dance.ui.login.LoginActivity
import com.dormevan.app.dance.ui.player.screen.PlayerVolumeRail
import com.dormevan.app.dance.ui.vip.VipGuideActivity
import kotlin.math.roundToInt

/**
 * "随机" 无限随机舞流的竖滑页。
 *
 * 仅当 [isActive] 且页面处于前台时启动；切走 tab 或进入后台时
 * 通知 [ShuffleFeedViewModel] 暂停。
 */
@Composable
fun ShuffleFeedScreen(
    isActive: Boolean = true,
    viewModel: ShuffleFeedViewModel = viewModel(),
) {
    // Every new uiState emission recomposes the whole screen, and all branches below read from
    // this one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on isActive, so each flip of the tab flag runs again: true calls start and false calls
    // onTabInactive. The first composition also runs it once with the initial value.
    LaunchedEffect(isActive) {
        if (isActive) viewModel.start() else viewModel.onTabInactive()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // The lifecycle observer is created once per lifecycleOwner, so it reads isActive through this
    // holder. Without it, ON_START would use the value captured at registration and could restart
    // a tab that has since gone inactive.
    val activeState = rememberUpdatedState(isActive)
    // Keyed on Unit, so it pauses once when the screen leaves composition. This is on top of the
    // tab-flag and ON_STOP paths, so onTabInactive may be called several times in a row.
    DisposableEffect(Unit) { onDispose { viewModel.onTabInactive() } }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Returning to the foreground resumes only if the tab is still active. An inactive
                // tab stays paused after ON_START.
                Lifecycle.Event.ON_START -> if (activeState.value) viewModel.start()
                // ON_STOP pauses whether or not the tab is active. The other lifecycle events are
                // ignored.
                Lifecycle.Event.ON_STOP -> viewModel.onTabInactive()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed on dispose or when lifecycleOwner changes, so an old observer
        // cannot keep calling start or onTabInactive.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val bg = DanceTheme.colors.bgMain
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bg)
            .testTag(SHUFFLE_FEED_TAG),
    ) {
        // Order decides the view. Existing items win over isLoading and errorMessage, so a reload
        // or error while items exist keeps the pager on screen, and the error then appears as the
        // footnote inside ShuffleFeedContent.
        when {
            uiState.items.isNotEmpty() -> ShuffleFeedContent(
                uiState = uiState,
                viewModel = viewModel,
            )

            uiState.isLoading -> ShuffleFeedLoading()

            // Reached only when there are no items and nothing is loading. This branch and the
            // empty branch below both retry through start.
            uiState.errorMessage != null -> ShuffleFeedMessage(
                title = "这次没能取到舞曲",
                message = uiState.errorMessage.orEmpty(),
                actionText = "再试一次",
                onAction = { viewModel.start() },
            )

            else -> ShuffleFeedMessage(
                title = "还没有可以跳的舞",
                message = "曲库正在陆续上新，晚点再来看看。",
                actionText = "刷新看看",
                onAction = { viewModel.start() },
            )
        }
    }
}

/**
 * Full-screen centered spinner with a caption. It is shown only while loading and before any item
 * exists.
 */
@Composable
private fun ShuffleFeedLoading() {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        CircularProgressIndicator(color = DanceTheme.colors.primary)
        Spacer(Modifier.height(20.dp))
        Text(
            text = "正在挑一支舞",
            color = DanceTheme.colors.textPrimary,
            fontSize = 22.sp,
        )
    }
}

/**
 * Full-screen title, optional message and one action button. It serves the feed-level error and
 * empty states and also the per-page playback failure.
 */
@Composable
private fun ShuffleFeedMessage(
    title: String,
    message: String,
    actionText: String,
    onAction: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = title,
            color = DanceTheme.colors.textPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // A blank message skips both the spacer and the text. The per-page failure passes "", so
        // it shows only the title and the button.
        if (message.isNotBlank()) {
            Spacer(Modifier.height(12.dp))
            Text(
                text = message,
                color = DanceTheme.colors.textSecondary,
                fontSize = 22.sp,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.height(28.dp))
        DancePrimaryButton(
            text = actionText,
            onClick = onAction,
            modifier = Modifier.width(280.dp),
        )
    }
}

/**
 * Builds the pager, the shared video surface and the overlays for a non-empty item list. The pager
 * reports page changes to the view model, and everything outside the pager follows
 * uiState.currentIndex.
 */
@Composable
private fun ShuffleFeedContent(
    uiState: ShuffleFeedUiState,
    viewModel: ShuffleFeedViewModel,
) {
    // initialPage is used only when the pager state is first created, so later currentIndex values
    // do not scroll the pager here. pageCount reads items.size, which lets the page count follow
    // the list as it changes.
    val pagerState = rememberPagerState(
        initialPage = uiState.currentIndex,
        pageCount = { uiState.items.size },
    )
    // Null when currentIndex falls outside items. In that case no favorite state, creator entry or
    // favorite button is produced.
    val currentInfo = uiState.items.getOrNull(uiState.currentIndex)
    var actionNotice by remember { mutableStateOf<String?>(null) }
    // Clears any favorite notice left over from the previous item as soon as the current index
    // changes.
    LaunchedEffect(uiState.currentIndex) { actionNotice = null }
    // Favorite messages are routed into actionNotice, which has the highest priority in the
    // footnote below.
    val favorite = rememberShuffleFavorite(currentInfo) { actionNotice = it }

    // snapshotFlow emits currentPage on first collection and again on each change. Keyed on
    // pagerState, so a single collector lives for the pager's lifetime.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { page ->
            viewModel.onPageChanged(page)
        }
    }
    // The AndroidView comes first in this Box, so it draws beneath the pager. Its factory runs
    // once and binds the new TextureView, and onRelease binds null so the view model drops the
    // released view.
    Box(modifier = Modifier.fillMaxSize()) {
        // 所有页共用一个播放窗（TextureView），各页封面叠在其上。
        AndroidView(
            factory = { ctx -> TextureView(ctx).also(viewModel::bindTextureView) },
            modifier = Modifier.fillMaxSize(),
            onRelease = { viewModel.bindTextureView(null) },
        )
        // Pages are keyed by item id, so page state stays attached to the right item when the list
        // changes. The pager needs these keys to be unique, so duplicate ids in items are not
        // allowed.
        VerticalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            key = { index -> uiState.items[index].id },
        ) { index ->
            // 只有当前页使用真实播放状态，其余页视为 Idle。
            val pageItem = uiState.items[index]
            // Example: with currentIndex 3, page 3 gets uiState.playback while pages 2 and 4 get
            // Idle. Those neighbours fall through to PlayingOverlay without a spinner.
            val pagePlayback = if (index == uiState.currentIndex) uiState.playback
            else ShufflePlayback.Idle
            // 仅当前页且未在滑动时让封面透明，露出下面的视频。
            val showVideo = index == uiState.currentIndex && !pagerState.isScrollInProgress
            // The cover is layered above the shared TextureView. Alpha 0 reveals the video only on
            // the settled current page, so during a swipe both visible pages show covers.
            Box(modifier = Modifier.fillMaxSize()) {
                VideoCoverImage(
                    coverUrl = pageItem.coverUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(if (showVideo) 0f else 1f),
                    contentScale = ContentScale.Crop,
                )
                // Exhausted and Failed replace the overlay with an opaque card or message, hiding
                // the cover and the video. Every other playback state shows PlayingOverlay, and
                // Resolving adds a spinner.
                when (pagePlayback) {
                    is ShufflePlayback.Exhausted -> QuotaExhaustedCard(
                        guide = pagePlayback.guide,
                    )
                    is ShufflePlayback.Failed -> Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(DanceTheme.colors.bgMain),
                    ) {
                        // Retry on a failed page calls start, the same call as the feed-level
                        // retry.
                        ShuffleFeedMessage(
                            title = pagePlayback.message,
                            message = "",
                            actionText = "重试",
                            onAction = { viewModel.start() },
                        )
                    }
                    else -> PlayingOverlay(
                        info = pageItem,
                        isPlaying = uiState.isPlaying,
                        resolving = pagePlayback is ShufflePlayback.Resolving,
                        showSwipeHint = index == 0,
                        onToggle = viewModel::togglePlayPause,
                        favorite = if (index == uiState.currentIndex) favorite else null,
                    )
                }
            }
        }
        // The rail is drawn above the pager and follows currentInfo instead of any single page. It
        // changes only once the view model has updated currentIndex.
        Column(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The creator entry appears only when shuffleCreatorEntryOf returns a creator with a
            // non-blank id and name.
            shuffleCreatorEntryOf(currentInfo)?.let { creator ->
                ShuffleCreatorEntry(creator = creator)
            }
            // Null when there is no current item, which hides the favorite button. The count falls
            // back to 0 when info is missing.
            favorite?.let { state ->
                FavoriteButton(
                    state = state,
                    favoriteCount = currentInfo?.favoriteCount ?: 0L,
                )
            }
            // currentIndex is passed as refreshKey, so the key changes on every page switch.
            PlayerVolumeRail(
                pageName = "ShuffleFeedScreen",
                modifier = Modifier.width(SHUFFLE_RAIL_WIDTH),
                refreshKey = uiState.currentIndex,
            )
        }
        // 不占版面、叠在视频底边的播放进度细线。
        ShuffleProgressLine(
            positionMs = uiState.positionMs,
            durationMs = uiState.durationMs,
            playing = uiState.playback is ShufflePlayback.Playing,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
        // Footnote priority: favorite notice, then errorMessage, then quotaMessage, then the
        // end-of-library hint. The hint requires hasMore false and the last index. Example: with 5
        // items, hasMore false and currentIndex 4, 4 >= 4, so the hint shows.
        val footNote = actionNotice
            ?: uiState.errorMessage
            ?: uiState.quotaMessage
            ?: uiState.takeIf { !it.hasMore && it.currentIndex >= it.items.size - 1 }
                ?.let { "曲库都跳过一遍了，从头再来也行" }
        // 提示贴顶居中显示。
        footNote?.let { text ->
            FootNote(text = text, modifier = Modifier.align(Alignment.TopCenter))
        }
    }
}

/**
 * Full-page gesture layer for a single page. A tap toggles play and pause, and a double tap
 * favorites the item when favorite is non-null. It also draws the centre status circle, the info
 * card, the press ring and the heart.
 */
@Composable
private fun PlayingOverlay(
    info: VideoInfo,
    isPlaying: Boolean,
    resolving: Boolean,
    showSwipeHint: Boolean,
    onToggle: () -> Unit,
    favorite: ShuffleFavoriteState?,
) {
    // 按压水波纹圈的位置，未按压时为 null。
    var pressLocal by remember { mutableStateOf<Offset?>(null) }
    // 双击爱心：tick 每次双击递增，让同位置的连续双击也能重新播放动画。
    var heartTick by remember { mutableStateOf(0) }
    // Where the last accepted double tap landed, in this Box's local pixels. DoubleTapHeart
    // centres itself on this point.
    var heartCenter by remember { mutableStateOf(Offset.Zero) }
    // The pointerInput coroutine restarts only when doubleTapEnabled changes. These holders let
    // its callbacks reach the latest favorite state and onToggle instead of the ones captured when
    // it started.
    val favoriteNow by rememberUpdatedState(favorite)
    val toggle by rememberUpdatedState(onToggle)
    // favorite is non-null only on the current page, so double-tap favoriting and its hint exist
    // only there.
    val doubleTapEnabled = favorite != null
    // 无障碍：整页作为一个按钮，朗读当前可执行的操作，点击即切换播放。
    val a11yLabel = if (isPlaying) "暂停" else "继续播放"
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(doubleTapEnabled) {
                // With a null onDoubleTap, detectTapGestures fires onTap right after release
                // instead of waiting out the double-tap window. tryAwaitRelease returns on both
                // release and cancel, so onPress always clears the ring.
                detectTapGestures(
                    onDoubleTap = if (doubleTapEnabled) {
                        { center: Offset ->
                            pressLocal = null
                            // 只在「未收藏」时由双击写入收藏，取消收藏需用收藏键。
                            val state = favoriteNow
                            // shouldWriteFavoriteOnDoubleTap is true for false and for null
                            // (unknown). A double tap on an item already favorited does nothing
                            // and plays no heart.
                            if (state != null && shouldWriteFavoriteOnDoubleTap(state.isFavorite)) {
                                heartCenter = center
                                // The tick goes up even when the tap lands at the same spot, so
                                // DoubleTapHeart's LaunchedEffect restarts and replays the
                                // animation.
                                heartTick++
                                state.toggle()
                            }
                        }
                    } else {
                        // No double-tap handler on pages without favorite state.
                        null
                    },
                    onPress = { offset ->
                        pressLocal = offset
                        tryAwaitRelease()
                        pressLocal = null
                    },
                    onTap = {
                        pressLocal = null
                        toggle()
                    },
                )
            }
            .semantics(mergeDescendants = true) {
                // Descendants are merged into one node read as the current action. Double-tap
                // favoriting is not exposed here; the rail's favorite button covers it.
                contentDescription = a11yLabel
                role = Role.Button
                // Returning true tells accessibility services the click was handled.
                onClick(label = a11yLabel) {
                    toggle()
                    true
                }
            },
    ) {
        // The spinner shows while the stream resolves, and the play icon below is suppressed then,
        // so the two never overlap.
        if (resolving) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(120.dp)
                    .clip(CircleShape)
                    .background(Color(0xCC000000)),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Color.White)
            }
        }
        // The play icon shows only when paused and not resolving. uiState.isPlaying is shared by
        // all pages, so Idle neighbour pages show it whenever playback is paused.
        if (!isPlaying && !resolving) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(120.dp)
                    .clip(CircleShape)
                    .background(Color(0xCC000000)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_play_white),
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    tint = Color.White,
                )
            }
        }
        // 底部信息卡：左对齐，渐变压暗背景。
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, CardScrimBottom),
                    ),
                )
                .padding(
                    start = 28.dp,
                    top = 48.dp,
                    end = 160.dp,
                    bottom = 32.dp,
                ),
        ) {
            // The title is capped at two lines and sets no overflow, so extra text is clipped
            // without an ellipsis.
            Text(
                text = info.title,
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
            )
            // 简介独占一行（≤2 行），分类另起一行
            val desc = shuffleDescriptionPreview(info.description)
            // Descriptions that are empty or whitespace-only collapse to "" and skip the spacer
            // and text.
            if (desc.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = desc,
                    color = Color.White,
                    fontSize = 22.sp,
                    lineHeight = 31.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = SHUFFLE_DESCRIPTION_MAX_LINES,
                )
            }
            // The category line is skipped when blank.
            if (info.categoryName.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = info.categoryName,
                    color = Color.White,
                    fontSize = 22.sp,
                )
            }
            // The swipe hint is shown only on page 0.
            if (showSwipeHint) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "手指往上一推，换下一支",
                    color = Color.White,
                    fontSize = 22.sp,
                )
            }
            // The double-tap hint shows only where a double tap can actually favorite.
            if (doubleTapEnabled) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "连点两下画面，收藏这支舞",
                    color = Color.White,
                    fontSize = 22.sp,
                )
            }
        }
        // 按压处的描边圆圈
        PressRing(center = pressLocal)
        // 双击收藏：爱心落在双击处、放大后淡出
        DoubleTapHeart(tick = heartTick, center = heartCenter)
    }
}

/**
 * Rail button that toggles the favorite for the current item. It is disabled until state.ready.
 */
@Composable
private fun FavoriteButton(
    state: ShuffleFavoriteState,
    favoriteCount: Long,
) {
    // isFavorite is nullable, and comparing with true treats unknown as not favorited for the icon
    // and the label.
    val favorite = state.isFavorite == true
    Column(
        modifier = Modifier
            .width(SHUFFLE_RAIL_WIDTH)
            .heightIn(min = 96.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(Color(0xCC000000))
            .clickable(enabled = state.ready) { state.toggle() }
            .semantics {
                // Example: with isFavorite false and count 0, only the collect phrase is read.
                // With a positive count, the formatPlayCount text is added between the two count
                // fragments.
                contentDescription = buildString {
                    append(if (favorite) "取消收藏" else "收藏这支舞")
                    if (favoriteCount > 0L) {
                        append("，已有 ")
                        append(formatPlayCount(favoriteCount))
                        append(" 人收藏")
                    }
                }
            }
            .testTag(SHUFFLE_FAVORITE_TAG)
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 红心图标自带颜色，不着色
        Icon(
            painter = painterResource(
                if (favorite) R.drawable.ic_favorite_red else R.drawable.ic_favorite_border_white,
            ),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = Color.Unspecified,
        )
        // The count line is hidden for zero or negative counts, which matches the accessibility
        // label.
        if (favoriteCount > 0L) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = formatPlayCount(favoriteCount),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}

/**
 * Rail entry that opens the creator's profile. Navigation happens only when the composition
 * context is an Activity; otherwise the click does nothing.
 */
@Composable
internal fun ShuffleCreatorEntry(creator: CreatorItem) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .width(SHUFFLE_RAIL_WIDTH)
            .clip(RoundedCornerShape(24.dp))
            .background(Color(0xCC000000))
            .clickable {
                (context as? Activity)?.let { CreatorProfileActivity.start(it, creator) }
            }
            .semantics {
                contentDescription = "查看老师 ${creator.name} 的主页"
            }
            .testTag(SHUFFLE_CREATOR_TAG)
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CreatorAvatar(
            url = creator.avatarUrl,
            size = 64.dp,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = creator.name,
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** 无限随机舞流的帮助/状态提示文案。 */
@Composable
private fun FootNote(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Pill-shaped dark label. The caller aligns it top-centre, and the 16dp top padding sits
    // outside the pill.
    Row(
        modifier = modifier
            .padding(top = 16.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Color(0xCC000000))
            .padding(horizontal = 20.dp, vertical = 10.dp),
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 22.sp,
        )
    }
}

/**
 * Returns one ShuffleFavoriteState per item id, or null without an item. The state is rebuilt
 * whenever the id changes, and it shares a composition-scoped coroutine scope and a repository
 * remembered per context.
 */
@Composable
private fun rememberShuffleFavorite(
    info: VideoInfo?,
    onNotice: (String?) -> Unit,
): ShuffleFavoriteState? {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repository = remember(context) { FavoriteRepository(context) }
    // The state for an id outlives recompositions, so notices go through this holder and always
    // reach the caller's latest callback.
    val notice by rememberUpdatedState(onNotice)
    val state = remember(info?.id) {
        info?.let {
            ShuffleFavoriteState(
                item = it,
                repo = repository,
                scope = scope,
                onNotice = { message -> notice(message) },
                onToast = { message ->
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                },
            )
        }
    }
    // Loads the favorite status on first composition and on each id change. A null state makes
    // this a no-op.
    LaunchedEffect(info?.id) { state?.refresh() }
    return state
}

/**
 * Heart that fades in and grows, holds, then fades out while growing past full size. Its timing
 * comes from the elapsed milliseconds stored in progress.
 */
@Composable
private fun DoubleTapHeart(tick: Int, center: Offset) {
    // Starts at the total duration, so before any double tap the elapsed time is past the end,
    // alpha is 0 and nothing is drawn.
    val progress = remember { Animatable(SHUFFLE_HEART_TOTAL_MS.toFloat()) }
    // tick=0（尚未双击过）不播动画；每次 tick 变化都从头播放。
    LaunchedEffect(tick) {
        // Tick 0 means no double tap has happened yet, so the initial composition does not
        // animate.
        if (tick == 0) return@LaunchedEffect
        // A new tick cancels the running animation by restarting the effect, and the snap to 0
        // replays it from the beginning.
        progress.snapTo(0f)
        progress.animateTo(
            SHUFFLE_HEART_TOTAL_MS.toFloat(),
            tween(SHUFFLE_HEART_TOTAL_MS, easing = LinearEasing),
        )
    }
    // Example: at 90 ms, alpha is 90/180 = 0.5 and scale is 0.62 + 0.5 × 0.38 = 0.81.
    val elapsed = progress.value
    val alpha = shuffleHeartAlpha(elapsed)
    // No Image is composed while the heart is invisible, including the idle state.
    if (alpha <= 0f) return
    val scale = shuffleHeartScale(elapsed)
    // Half the heart's size in pixels is subtracted from the tap point so the image is centred on
    // it.
    val px = LocalDensity.current.run { SHUFFLE_HEART_SIZE.toPx() }
    Image(
        painter = painterResource(R.drawable.ic_favorite_red),
        contentDescription = null,
        modifier = Modifier
            .offset {
                androidx.compose.ui.unit.IntOffset(
                    x = (center.x - px / 2f).roundToInt(),
                    y = (center.y - px / 2f).roundToInt(),
                )
            }
            .size(SHUFFLE_HEART_SIZE)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                this.alpha = alpha
            },
    )
}

/**
 * 按压水波纹圈：以按压坐标为圆心画一个白色描边圆圈；为 null 不画。
 */
@Composable
private fun PressRing(center: Offset?) {
    // Nothing is drawn while no press is active. Otherwise the ring is centred on the press point
    // the same way the heart is.
    if (center == null) return
    val px = LocalDensity.current.run { SHUFFLE_PRESS_RING_SIZE.toPx() }
    Box(
        modifier = Modifier
            .offset {
                androidx.compose.ui.unit.IntOffset(
                    x = (center.x - px / 2f).roundToInt(),
                    y = (center.y - px / 2f).roundToInt(),
                )
            }
            .size(SHUFFLE_PRESS_RING_SIZE)
            .border(3.dp, Color.White.copy(alpha = 0.9f), CircleShape),
    )
}

/**
 * Shapes and scrim colours for the quota card. The scrim runs from the lighter top colour to the
 * darker bottom colour over the banner image.
 */
private val QuotaCardShape = RoundedCornerShape(32.dp)
private val QuotaScrimTop = Color(0xB3000000)
private val QuotaScrimBottom = Color(0xE6000000)
private val QuotaButtonShape = RoundedCornerShape(20.dp)

/**
 * Opaque card shown in place of a page when playback reports quota exhaustion. Its button leads to
 * login or to VIP depending on guide.isLoginGuide.
 */
@Composable
private fun QuotaExhaustedCard(guide: QuotaExhaustedGuide) {
    val theme = DanceTheme.colors
    val context = LocalContext.current
    // 登录引导去登录，否则去 VIP；对应渠道开关关闭时不显示按钮。
    val buttonVisible = guide.primaryButton.isNotBlank() &&
        if (guide.isLoginGuide) ChannelConfig.enableLogin else ChannelConfig.enableVip

    // 背景 Banner + 压暗渐变 + 居中的圆角信息卡。
    Box(
        modifier = Modifier.fillMaxSize().background(theme.bgMain),
        contentAlignment = Alignment.Center,
    ) {
        // Layers from back to front: banner image, darkening gradient, then the centred card
        // capped at 640dp wide.
        Image(
            painter = painterResource(R.drawable.vip_guide_hero),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(listOf(QuotaScrimTop, QuotaScrimBottom)),
            ),
        )
        Column(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .padding(horizontal = 40.dp, vertical = 24.dp)
                .clip(QuotaCardShape)
                .background(theme.bgCard)
                .border(1.dp, VipGoldDesign.copy(alpha = 0.4f), QuotaCardShape)
                .padding(horizontal = 48.dp, vertical = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(76.dp)
                    .clip(CircleShape)
                    .background(VipGoldDesign.copy(alpha = 0.18f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_vip_crown),
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = VipGoldForeground,
                )
            }
            // A blank title or message skips both its spacer and its text.
            if (guide.title.isNotBlank()) {
                Spacer(Modifier.height(20.dp))
                Text(
                    text = guide.title,
                    color = theme.textPrimary,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
            if (guide.message.isNotBlank()) {
                Spacer(Modifier.height(14.dp))
                Text(
                    text = guide.message,
                    color = theme.textSecondary,
                    fontSize = 24.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 34.sp,
                )
            }
            // buttonVisible requires non-blank button text and the matching channel switch to be
            // enabled.
            if (buttonVisible) {
                Spacer(Modifier.height(28.dp))
                // 金底铺满卡宽 + 深色字。
                QuotaVipButton(
                    text = guide.primaryButton,
                    onClick = {
                        val activity = context as? Activity ?: return@QuotaVipButton
                        if (guide.isLoginGuide) {
                            // The click does nothing when the context is not an Activity, because
                            // of the early return above.
                            LoginActivity.start(activity)
                        } else {
                            VipGuideActivity.start(activity)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The refill line is shown only when the guide sets promisesDailyRefill.
            if (guide.promisesDailyRefill) {
                Spacer(Modifier.height(18.dp))
                Text(
                    text = "明天还会有新的免费次数",
                    color = theme.textTertiary,
                    fontSize = 22.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** 配额耗尽卡上的金底主按钮。 */
@Composable
private fun QuotaVipButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Gold pill with a minimum click height taken from the theme. The Button role is added for
    // accessibility.
    Box(
        modifier = modifier
            .heightIn(min = DanceTheme.dimens.minClickHeight)
            .danceFocusable(QuotaButtonShape)
            .clip(QuotaButtonShape)
            .background(VipGoldDesign)                        // 金色实心铺底
            .clickable(onClick = onClick)
            .padding(horizontal = 32.dp, vertical = 12.dp)
            .semantics { role = Role.Button },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = OnVipGold,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Layout and heart animation constants. The heart timings feed shuffleHeartAlpha and
 * shuffleHeartScale, and the tags are used as test selectors.
 */
internal const val SHUFFLE_DESCRIPTION_MAX_LINES = 2
internal val SHUFFLE_HEART_SIZE = 120.dp
internal val SHUFFLE_PRESS_RING_SIZE = 88.dp
// 右侧竖栏（作者入口、收藏键、音量条）的宽度。
internal val SHUFFLE_RAIL_WIDTH = 112.dp
internal const val SHUFFLE_HEART_FADE_IN_MS = 180
internal const val SHUFFLE_HEART_HOLD_MS = 340
internal const val SHUFFLE_HEART_FADE_OUT_MS = 380
internal const val SHUFFLE_HEART_START_SCALE = 0.62f
internal const val SHUFFLE_HEART_END_SCALE = 1.15f
/**
 * 180 + 340 + 380 = 900 ms, which is both the animation target and the Animatable's idle value.
 */
internal const val SHUFFLE_HEART_TOTAL_MS =
    SHUFFLE_HEART_FADE_IN_MS + SHUFFLE_HEART_HOLD_MS + SHUFFLE_HEART_FADE_OUT_MS
internal const val SHUFFLE_FAVORITE_TAG = "shuffle_favorite"
internal const val SHUFFLE_CREATOR_TAG = "shuffle_creator"
internal const val SHUFFLE_FEED_TAG = "shuffle_feed"
internal const val SHUFFLE_PROGRESS_TAG = "shuffle_progress"

/**
 * Returns null for a null info, a null creator, or a blank id or name; whitespace-only counts as
 * blank.
 */
internal fun shuffleCreatorEntryOf(info: VideoInfo?): CreatorItem? {
    val creator = info?.creator ?: return null
    return creator.takeIf {
        it.id.isNotBlank() && it.name.isNotBlank()
    }
}

/**
 * Trims and collapses every whitespace run, including newlines, to one space. Example: "  a\n\n  b
 * " becomes "a b".
 */
internal fun shuffleDescriptionPreview(raw: String): String =
    raw.trim().replace(ShuffleWhitespaceRun, " ")

/**
 * A double tap writes only when not already favorited. Null counts as not favorited, so unknown
 * status still writes.
 */
internal fun shouldWriteFavoriteOnDoubleTap(isFavorite: Boolean?): Boolean =
    isFavorite != true

private val ShuffleWhitespaceRun = Regex("\\s+")

/**
 * Piecewise over the 900 ms timeline. 0 gives 0 and 90 gives 0.5, the hold from 180 to 519 gives
 * 1, 710 gives 1 − 190/380 = 0.5, and 900 or more gives 0.
 */
internal fun shuffleHeartAlpha(elapsedMs: Float): Float = when {
    elapsedMs <= 0f -> 0f
    elapsedMs < SHUFFLE_HEART_FADE_IN_MS -> elapsedMs / SHUFFLE_HEART_FADE_IN_MS
    elapsedMs < SHUFFLE_HEART_FADE_IN_MS + SHUFFLE_HEART_HOLD_MS -> 1f
    elapsedMs < SHUFFLE_HEART_TOTAL_MS -> {
        val fadeProgress = (elapsedMs -
            SHUFFLE_HEART_FADE_IN_MS -
            SHUFFLE_HEART_HOLD_MS) / SHUFFLE_HEART_FADE_OUT_MS
        1f - fadeProgress
    }
    else -> 0f
}

/**
 * Scale goes from 0.62 to 1 during fade-in, holds at 1, then grows toward 1.15 during fade-out.
 * Example: 710 gives 1 + 0.5 × 0.15 = 1.075, and 900 or more stays at 1.15.
 */
internal fun shuffleHeartScale(elapsedMs: Float): Float = when {
    elapsedMs <= 0f -> SHUFFLE_HEART_START_SCALE
    elapsedMs < SHUFFLE_HEART_FADE_IN_MS -> {
        val progress = elapsedMs / SHUFFLE_HEART_FADE_IN_MS
        SHUFFLE_HEART_START_SCALE + progress *
            (1f - SHUFFLE_HEART_START_SCALE)
    }
    elapsedMs < SHUFFLE_HEART_FADE_IN_MS + SHUFFLE_HEART_HOLD_MS -> 1f
    elapsedMs < SHUFFLE_HEART_TOTAL_MS -> {
        val progress = (elapsedMs -
            SHUFFLE_HEART_FADE_IN_MS -
            SHUFFLE_HEART_HOLD_MS) / SHUFFLE_HEART_FADE_OUT_MS
        1f + progress * (SHUFFLE_HEART_END_SCALE - 1f)
    }
    else -> SHUFFLE_HEART_END_SCALE
}

/**
 * Height of the bottom progress line; the line overlays the video and takes no layout space.
 */
internal val SHUFFLE_PROGRESS_HEIGHT = 6.dp
// 进度条未播段：白色约 35% 不透明度；已播段纯白。
private val ShuffleProgressTrack = Color(0x59FFFFFF)

/** 播放中进度比例，钳到 [0,1]；duration 未知（<=0）为 0。 */
internal fun shuffleProgressFraction(positionMs: Long, durationMs: Long): Float =
    if (durationMs <= 0L) 0f else (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)

/**
 * 视频底边 6dp 的播放进度细线：仅在播放中且时长已知时显示；已播段纯白，未播段半透明白。
 */
@Composable
private fun ShuffleProgressLine(
    positionMs: Long,
    durationMs: Long,
    playing: Boolean,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn unless the state is Playing and the duration is positive, so the line
    // vanishes while paused, resolving or failed.
    if (!playing || durationMs <= 0L) return
    // Example: position 30000 of 120000 gives 0.25. A position past the duration clamps to 1, and
    // a negative one to 0.
    val frac = shuffleProgressFraction(positionMs, durationMs)
    // The full-width track carries the range info for accessibility with the same fraction as the
    // fill.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(SHUFFLE_PROGRESS_HEIGHT)
            .background(ShuffleProgressTrack)
            .semantics { progressBarRangeInfo = ProgressBarRangeInfo(frac, 0f..1f) }
            .testTag(SHUFFLE_PROGRESS_TAG),
    ) {
        // The played segment's width is the fraction of the track width, and its height matches
        // the track.
        Box(
            modifier = Modifier
                .fillMaxWidth(frac)
                .fillMaxHeight()
                .background(Color.White),
        )
    }
}
