/*
 * Builds the app's main TV-style screen in Compose. MainScreen gathers state from MainViewModel,
 * MusicViewModel and VipGuideViewModel, then stacks several layers in one Box: the primary tab
 * body with its bottom navigation, any active overlays, the expanded music player, the video
 * action host, the profile sheet and the version dialog. Later layers draw on top of earlier ones.
 * The Home tab pairs a top category strip with a HorizontalPager and keeps the pager page and the
 * view model's selected tab in step in both directions. The VIP entry button chooses its text
 * through vipHookLotteryText, using plan prices, coupon state and a reveal flag that is read again
 * from FatefulCouponRevealLedger on every resume.
 */
package com.dormevan.app.dance.ui.main

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.R
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.feedback.ContentRequestEntry
import com.dormevan.app.dance.feedback.FeedbackMode
import com.dormevan.app.dance.feedback.FeedbackScreen
import com.dormevan.app.dance.feedback.LocalContentRequest
import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.model.VipPlan
import com.dormevan.app.dance.model.payableCentsFor
import com.dormevan.app.dance.network.UserSession
import com.dormevan.app.dance.notification.DeviceAnnouncementScreen
import com.dormevan.app.dance.ui.category.screen.AllCategoriesScreen
import com.dormevan.app.dance.ui.category.screen.CategoryScreen
import com.dormevan.app.dance.ui.compose.component.DanceHeaderClock
import com.dormevan.app.dance.ui.compose.component.LocalVideoActions
import com.dormevan.app.dance.ui.compose.component.VideoActionHost
import com.dormevan.app.dance.ui.compose.component.shouldShowFocusIndicator
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.OnVipGold
import com.dormevan.app.dance.ui.download.screen.DownloadScreen
import com.dormevan.app.dance.ui.favorites.screen.FavoritesScreen
import com.dormevan.app.dance.ui.home.screen.CuratedScreen
import com.dormevan.app.dance.ui.home.screen.HomeScreen
import com.dormevan.app.dance.ui.music.MusicPlayerScreen
import com.dormevan.app.dance.ui.music.MusicScreen
import com.dormevan.app.dance.ui.music.MusicViewModel
import com.dormevan.app.dance.ui.my.screen.MyScreen
import com.dormevan.app.dance.ui.my.screen.MyViewModel
import com.dormevan.app.dance.ui.my.screen.ProfileSheet
import com.dormevan.app.dance.ui.playlist.screen.PlaylistScreen
import com.dormevan.app.dance.ui.playlist.screen.PublicPlaylistDetailScreen
import com.dormevan.app.dance.ui.recent.screen.RecentScreen
import com.dormevan.app.dance.ui.search.hint.RotatingSearchHint
import com.dormevan.app.dance.ui.search.hint.SearchHintViewModel
import com.dormevan.app.dance.ui.search.hint.rememberSearchHint
import com.dormevan.app.dance.ui.search.screen.CreatorDirectoryScreen
import com.dormevan.app.dance.ui.search.screen.SearchScreen
import com.dormevan.app.dance.ui.shuffle.screen.ShuffleFeedScreen
import com.dormevan.app.dance.ui.vip.FatefulCouponRevealLedger
import com.dormevan.app.dance.ui.vip.VipEntryTarget
import com.dormevan.app.dance.ui.vip.screen.MemberCenterViewModel
import com.dormevan.app.dance.ui.vip.screen.MembershipHubScreen
import com.dormevan.app.dance.ui.vip.VipGuideActivity
import com.dormevan.app.dance.ui.vip.screen.VipGuideViewModel
import com.dormevan.app.dance.update.VersionUpdateAnnouncementDialog
import java.util.Locale

/**
 * Test tag that TopCategoryStrip puts on its LazyRow so UI tests can find the strip.
 */
const val TOP_CATEGORY_STRIP_TAG = "top_category_strip"
private val TopNavHorizontalPadding = 24.dp
private val TopNavRowMinHeight = 72.dp
private val TopNavStripToolsGap = 16.dp
private val SearchFieldWidth = 240.dp
/**
 * Width of each gradient mask that TopCategoryStrip draws over a scrollable end of the strip.
 */
private val CategoryStripEdgeFade = 48.dp

/**
 * 主界面：主 tab 内容 + 底部主导航，叠加浮层 [MainOverlay]、全屏音乐播放器、资料面板与版本公告。
 */
@Composable
fun MainScreen(
    viewModel: MainViewModel,
    onExitApp: () -> Unit,
) {
    // Every layer below reads this one snapshot of MainUiState, so a single state change
    // recomposes the tab body, the overlays and the dialogs together.
    val uiState by viewModel.uiState.collectAsState()
    val colors = DanceTheme.colors
    val musicViewModel: MusicViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    val vipGuideViewModel: VipGuideViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    val vipGuideState by vipGuideViewModel.uiState.collectAsState()
    // Recomputed only when the plan list changes; it is null when no plan has a positive price,
    // and then the VIP button shows no price.
    val vipHookPriceYuan = remember(vipGuideState.plans) { lowestPlanPriceYuan(vipGuideState.plans) }
    val musicStateHolder = musicViewModel.uiState.collectAsState()
    // A by-delegate over the State holder, so every read, including reads inside the lambdas
    // below, returns the current value and not the value seen at composition.
    val musicState by musicStateHolder
    // The full-screen player shows only while a track is playing and the player is expanded;
    // either condition alone is not enough.
    val musicExpanded = musicState.playing != null && musicState.playerExpanded
    val videoActions = viewModel.videoActions
    val mainContext = LocalContext.current
    // 列表到底的求片入口统一打开内容反馈浮层
    val contentRequestEntry = remember(viewModel) {
        ContentRequestEntry { keyword, sourcePage ->
            viewModel.openFeedback(FeedbackMode.CONTENT, keyword, sourcePage, "list_end")
        }
    }
    CompositionLocalProvider(
        LocalVideoActions provides videoActions,
        LocalContentRequest provides contentRequestEntry,
    ) {
        Box(
            modifier = Modifier.fillMaxSize().background(colors.bgMain),
        ) {
            // Built once per composition lifetime; a later change to ChannelConfig.enableVip does
            // not rebuild the bottom tabs.
            val primaryTabs = remember { primaryTabsFor(ChannelConfig.enableVip) }
            // Saved across configuration changes. It holds the hint the user saw on the search
            // button, so the search overlay can show that text as its entry hint.
            var searchEntryHint by rememberSaveable { mutableStateOf("") }
            // Clears the carried hint once Search is neither the top overlay nor the underlay. The
            // next search opened without a hint then starts empty instead of reusing an old one.
            LaunchedEffect(uiState.overlay, uiState.sheetUnderlay) {
                if (uiState.overlay != MainOverlay.Search && uiState.sheetUnderlay != MainOverlay.Search) {
                    searchEntryHint = ""
                }
            }
            // The underlay comes first and the top overlay second, so the loop below draws the top
            // overlay above the underlay. For example, with underlay Search and overlay Feedback,
            // the list is [Search, Feedback].
            val activeOverlays = listOfNotNull(
                uiState.sheetUnderlay.takeIf { it != MainOverlay.None },
                uiState.overlay.takeIf { it != MainOverlay.None },
            )
            // 浮层盖住主内容或播放器全屏时，不再组合主 tab 内容
            if (activeOverlays.none { it.hidesMainContent } && !musicExpanded) {
                Column(modifier = Modifier.fillMaxSize()) {
                    Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        when (uiState.primaryTab) {
                            PrimaryTab.HOME -> {
                                HomeTabContent(
                                    uiState,
                                    viewModel,
                                    { (mainContext as? android.app.Activity)?.let { VipGuideActivity.startPurchase(it, vipGuideState.coupon?.id) } },
                                    vipHookPriceYuan,
                                    vipGuideState.coupon,
                                    vipGuideState.plans,
                                    { hint ->
                                        searchEntryHint = hint
                                        // The hint is stored before the overlay opens, so it is
                                        // already set when MainOverlayLayer composes SearchScreen.
                                        viewModel.openSearch()
                                    },
                                )
                            }
                            PrimaryTab.SHUFFLE -> ShuffleFeedScreen(uiState.primaryTab == PrimaryTab.SHUFFLE)
                            PrimaryTab.MEMBER -> {
                                // The launcher is registered only while the Member tab is
                                // composed. When any result comes back, whatever its result code,
                                // VIP guide data is reloaded through retry().
                                val memberLoginLauncher = rememberLauncherForActivityResult(
                                    ActivityResultContracts.StartActivityForResult(),
                                ) { vipGuideViewModel.retry() }
                                MemberTabContent(
                                    uiState.memberEntryToken,
                                    { viewModel.selectPrimaryTab(PrimaryTab.HOME) },
                                    { memberLoginLauncher.launch(com.dormevan.app.dance.ui.login.LoginActivity.intent(mainContext, vipGuideViewModel.pendingLoginReason())) },
                                )
                            }
                            PrimaryTab.MY -> MyScreen(uiState.primaryTab == PrimaryTab.MY)
                            else -> Unit
                        }
                    }
                    // The nav bar sits below the weighted Box, so it keeps its own height and the
                    // tab body takes all remaining space.
                    BottomPrimaryNavBar(
                        primaryTabs,
                        uiState.primaryTab,
                        { viewModel.selectPrimaryTab(it) },
                    )
                }
            }
            for (overlay in activeOverlays) {
                // Keys each layer by its overlay value, so its composition state stays with that
                // overlay when the list changes. For example, it survives when an underlay appears
                // beneath it, and it is not reused by a different overlay at the same position.
                key(overlay) {
                    MainOverlayLayer(overlay, uiState, viewModel, searchEntryHint)
                }
            }
            if (musicExpanded) {
                MusicPlayerScreen(
                    musicState,
                    {
                        musicViewModel.collapsePlayer()
                        if (musicState.playing == null) viewModel.closeOverlay()
                    },
                    musicViewModel::togglePlayPause,
                    musicViewModel::playPrevious,
                    musicViewModel::playNext,
                    musicViewModel::seekTo,
                    ToggleTrackRef(musicViewModel),
                    SetPlayModeRef(musicViewModel),
                    ToggleQueuePanelRef(musicViewModel),
                    CloseQueuePanelRef(musicViewModel),
                    PlayQueueItemRef(musicViewModel),
                    ToggleFavoriteRef(musicViewModel),
                    ConsumeFavoriteToastRef(musicViewModel),
                    RetryCurrentRef(musicViewModel),
                    ConsumeSkipNoticeRef(musicViewModel),
                    onWatchDanceVideo = { song ->
                        OpenSearchFromSongHandler(musicViewModel, viewModel, musicStateHolder)(song.title)
                    },
                )
            }
            // Composed outside the tab and overlay branches, so video actions provided through
            // LocalVideoActions still have a host while an overlay or the full-screen player hides
            // the main content.
            VideoActionHost(videoActions)
            if (uiState.profileSheetVisible) {
                // This view model is obtained only while the sheet is visible; the default view
                // model store keeps it alive after the sheet closes.
                val myViewModel: MyViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
                val myState by myViewModel.uiState.collectAsState()
                val sheetContext = LocalContext.current
                ProfileSheet(
                    myState,
                    DismissProfileSheetHandler(viewModel),
                    DismissProfileAndLoginHandler(viewModel, sheetContext),
                    DismissProfileAndLogoutHandler(viewModel, myViewModel),
                    DismissProfileAndVipHandler(viewModel, sheetContext),
                )
            }
            val versionAnnouncement = uiState.versionAnnouncement
            // The dialog needs both the visibility flag and a non-null announcement; if the flag
            // is set but there is no payload, nothing is shown.
            if (uiState.versionAnnouncementVisible && versionAnnouncement != null) {
                VersionUpdateAnnouncementDialog(
                    versionAnnouncement,
                    { viewModel.dismissVersionAnnouncement() },
                )
            }
        }
    }
}

/**
 * Home tab body: the top navigation bar above a pager with one page per dynamic tab. Page swipes
 * and tab clicks both end up setting MainViewModel's selected tab.
 */
@Composable
private fun HomeTabContent(
    uiState: MainUiState,
    viewModel: MainViewModel,
    onMemberCenterClick: () -> Unit,
    vipHookPriceYuan: String?,
    vipCoupon: VipCouponInfo? = null,
    vipPlans: List<VipPlan> = emptyList(),
    onSearchWithHint: (String) -> Unit,
) {
    val tabs = uiState.tabs
    val hintViewModel: SearchHintViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    // Keyed on Unit, so hints load once when this composable enters the composition and again only
    // after it leaves and returns, for example when the user switches away from Home and back.
    LaunchedEffect(Unit) { hintViewModel.load() }
    val hints by hintViewModel.hints.collectAsState()

    // Clamps the stored index into range. With 5 tabs and selectedTab 9, it starts on page 4. With
    // no tabs, lastIndex is -1, coerceAtLeast(0) raises it to 0, and the pager starts at 0 with a
    // page count of 0.
    val pagerState = rememberPagerState(
        initialPage = uiState.selectedTab.coerceIn(0, tabs.lastIndex.coerceAtLeast(0)),
        pageCount = { tabs.size },
    )
    // 横向滑动 → 同步选中 tab
    LaunchedEffect(pagerState) {
        // snapshotFlow emits the current page at once and then on each change, so the view model
        // hears the initial page as well as every swipe.
        snapshotFlow { pagerState.currentPage }.collect { page ->
            viewModel.selectTab(page)
        }
    }
    // tab 切换 → pager 滑到对应页
    LaunchedEffect(uiState.selectedTab, tabs.size) {
        val selectedTab = uiState.selectedTab
        // Scrolls only when the index is in range and differs from the current page. Without the
        // inequality check, this effect and the page collector above would keep re-selecting the
        // same page through the view model.
        if (selectedTab >= 0 && selectedTab < tabs.size && pagerState.currentPage != selectedTab) {
            pagerState.scrollToPage(selectedTab)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        TopNavBar(
            tabs = uiState.tabs,
            selectedTab = uiState.selectedTab,
            isTagsError = uiState.isTagsError,
            isTagsRefreshing = uiState.isTagsRefreshing,
            onTabClick = viewModel::selectTab,
            onSearchClick = onSearchWithHint,
            onMemberCenterClick = onMemberCenterClick,
            onReloadTags = { viewModel.reloadDynamicTags() },
            vipHookPriceYuan = vipHookPriceYuan,
            searchHints = hints,
            vipCoupon = vipCoupon,
            vipPlans = vipPlans,
        )

        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            key = { page -> tabs.getOrNull(page)?.stableKey ?: "tab:$page" },
        ) { page ->
            val tab = tabs.getOrNull(page)
            when (tab?.kind) {
                // A null kind means the page index has no tab, which can happen briefly while the
                // tab list shrinks. A plain HomeScreen is shown in that case.
                null -> HomeScreen()
                TabKind.HOME -> CuratedScreen(
                    onCategoryClick = OpenCategoryHandler(viewModel),
                    onPlaylistClick = OpenPublicPlaylistHandler(viewModel),
                )
                TabKind.CREATOR -> CreatorDirectoryScreen()
                TabKind.MUSIC -> MusicScreen(
                    onOpenPlaylist = OpenPublicPlaylistRef(viewModel),
                )
                // tab is non-null here because its kind matched a value, and its id is passed to
                // CategoryScreen.
                TabKind.TAG -> CategoryScreen(tab!!.id)
                TabKind.CATEGORIES -> AllCategoriesScreen(
                    uiState.categories,
                    OpenCategoryRef(viewModel),
                    isLoading = uiState.isTagsRefreshing,
                )
                // 我的 / 随机由底部主导航承载，分页内不渲染
                TabKind.MY, TabKind.SHUFFLE -> Unit
                else -> Unit
            }
        }
    }
}

/**
 * Maps one overlay value to its full-screen composable. Every close callback goes through
 * closeOverlay, so MainViewModel decides what remains visible afterwards.
 */
@Composable
private fun MainOverlayLayer(
    overlay: MainOverlay,
    uiState: MainUiState,
    viewModel: MainViewModel,
    searchEntryHint: String,
) {
    when (overlay) {
        // The carried entry hint and the view model's searchEntryKeyword are passed separately, so
        // a search can open with a typed keyword, a hint, both or neither.
        MainOverlay.Search -> SearchScreen(
            { viewModel.closeOverlay() },
            onRequestContent = { keyword ->
                viewModel.openFeedback(FeedbackMode.CONTENT, keyword, "search_empty", "search")
            },
            entryHint = searchEntryHint,
            initialKeyword = uiState.searchEntryKeyword,
        )
        MainOverlay.Download -> DownloadScreen({ viewModel.closeOverlay() })
        MainOverlay.Recent -> RecentScreen({ viewModel.closeOverlay() })
        MainOverlay.Favorites -> FavoritesScreen({ viewModel.closeOverlay() })
        MainOverlay.Playlist -> PlaylistScreen(
            { viewModel.closeOverlay() },
            collectionId = uiState.playlistDetailId,
        )
        MainOverlay.Announcements -> DeviceAnnouncementScreen({ viewModel.closeOverlay() })
        MainOverlay.Category -> {
            val categoryEntry = uiState.categoryEntry
            // If the category entry is null, this overlay composes nothing, and the screen under
            // it stays visible.
            if (categoryEntry != null) {
                // Keyed by tagId, so opening a different category recreates CategoryScreen instead
                // of reusing the state of the previous category.
                key(categoryEntry.tagId) {
                    CategoryScreen(
                        categoryEntry.tagId,
                        title = categoryEntry.name,
                        onBack = { viewModel.closeOverlay() },
                    )
                }
            }
        }
        MainOverlay.PublicPlaylist -> {
            val publicPlaylistEntry = uiState.publicPlaylistEntry
            // As with categories, this overlay draws nothing if there is no playlist entry.
            if (publicPlaylistEntry != null) {
                PublicPlaylistDetailScreen(
                    publicPlaylistEntry.playlistId,
                    publicPlaylistEntry.name,
                    { viewModel.closeOverlay() },
                )
            }
        }
        MainOverlay.Feedback -> {
            val feedbackEntry = uiState.feedbackEntry
            // feedbackEntry is read without a null check, so the view model must always hold one,
            // even when Feedback was not opened through openFeedback.
            FeedbackScreen(
                { viewModel.closeOverlay() },
                feedbackEntry.mode,
                feedbackEntry.keyword,
                feedbackEntry.sourcePage,
                feedbackEntry.lastPage,
            )
        }
        MainOverlay.None -> Unit
        else -> Unit
    }
}

/**
 * Hosts the membership hub inside the Member tab and chooses whether it opens on the member center
 * or on the purchase page.
 */
@Composable
private fun MemberTabContent(
    entryToken: Long,
    onExit: () -> Unit,
    onLoginClick: () -> Unit,
) {
    val vipGuideViewModel: VipGuideViewModel = viewModel()
    val memberCenterViewModel: MemberCenterViewModel = viewModel()
    // 每次进入会员 tab（entryToken 变化）重新决定起始页
    val startInMemberCenter = rememberSaveable(entryToken) {
        UserSession.user.value?.isVip == true
    }
    // The start target depends only on the VIP flag: a VIP user starts in MEMBER_CENTER, and
    // everyone else, including logged-out users, starts in PURCHASE.
    MembershipHubScreen(
        if (startInMemberCenter) VipEntryTarget.MEMBER_CENTER else VipEntryTarget.PURCHASE,
        onExit,
        onLoginClick,
        vipGuideViewModel,
        memberCenterViewModel,
        entryToken,
        true,
    )
}

/**
 * Turns a MainTab into the look of a NavTab. MY and HOME get a signature icon, CREATOR, MUSIC and
 * CATEGORIES get artwork text, and the MY tab shows only its icon.
 */
@Composable
internal fun MainNavTab(
    tab: MainTab,
    index: Int,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val signature = when (tab.kind) {
        TabKind.MY -> NavTabSignature.PERSONAL
        TabKind.HOME -> NavTabSignature.CURATED
        else -> null
    }
    // Artwork replaces the text label. NavTab checks artTextRes first and then skips the signature
    // branch, so a kind should not have both.
    val artTextRes = when (tab.kind) {
        TabKind.CREATOR -> R.drawable.art_tab_creator
        TabKind.MUSIC -> R.drawable.art_tab_music
        TabKind.CATEGORIES -> R.drawable.art_tab_categories
        else -> null
    }
    NavTab(
        index = index,
        name = tab.name,
        isSelected = isSelected,
        onClick = onClick,
        signature = signature,
        artTextRes = artTextRes,
        iconOnly = tab.kind == TabKind.MY,
    )
}

/**
 * One capsule in the category strip. The outer Box holds the hit area, focus, click handling and
 * accessibility; the inner Box scales and draws the selected fill or the focus ring.
 */
@Composable
private fun NavTab(
    index: Int,
    name: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    signature: NavTabSignature? = null,
    artTextRes: Int? = null,
    iconOnly: Boolean = false,
) {
    val colors = DanceTheme.colors
    // Focus is tracked by hand from onFocusChanged. shouldShowFocusIndicator then decides whether
    // that focus should be drawn.
    var focused by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val showFocusRing = shouldShowFocusIndicator(focused)
    // Press wins over focus: a pressed, focused tab shrinks to 0.96 instead of growing to 1.05.
    // Both changes animate over 150 ms.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.96f else if (showFocusRing) 1.05f else 1f,
        animationSpec = tween(150),
        label = "navTabScale",
    )
    val contentColor by animateColorAsState(
        targetValue = if (isSelected) colors.textOnPrimary else colors.textSecondary,
        animationSpec = tween(150),
        label = "navTabColor",
    )
    // The outer box keeps at least the NavTabMetrics hit size, even when the visible capsule is
    // smaller, so the tab stays easy to reach with D-pad focus or touch.
    Box(
        modifier = Modifier
            .testTag("home_nav_tab_$index")
            .heightIn(min = NavTabMetrics.HitHeight)
            .sizeIn(minWidth = NavTabMetrics.MinHitWidth)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .semantics(mergeDescendants = true) {
                contentDescription = name
                selected = isSelected
                role = Role.Tab
            },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .scale(scale)
                .heightIn(min = NavTabMetrics.CapsuleHeight)
                .clip(RoundedCornerShape(NavTabMetrics.CapsuleHeight / 2))
                .then(
                    if (isSelected) {
                        Modifier.background(colors.primary)
                    } else if (showFocusRing) {
                        Modifier.border(2.dp, colors.primary, RoundedCornerShape(NavTabMetrics.CapsuleHeight / 2))
                    } else {
                        Modifier
                    },
                )
                .padding(horizontal = NavTabMetrics.CapsuleHorizontalPadding),
            contentAlignment = Alignment.Center,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (artTextRes != null) {
                    Image(
                        painter = painterResource(artTextRes),
                        contentDescription = null,
                        modifier = Modifier
                            .testTag("home_nav_tab_art_$index")
                            .height(if (isSelected) NavTabMetrics.ArtHeightSelected else NavTabMetrics.ArtHeight),
                        contentScale = ContentScale.Fit,
                        colorFilter = ColorFilter.tint(contentColor, BlendMode.SrcIn),
                    )
                } else {
                    if (signature != null) {
                        NavTabSignatureMark(signature, index, contentColor, isSelected)
                        // The gap after the mark is skipped for icon-only tabs, so the icon stays
                        // centred in the capsule.
                        if (!iconOnly) {
                            Spacer(modifier = Modifier.width(NavTabMetrics.SignatureTextGap))
                        }
                    }
                    if (!iconOnly) {
                        Text(
                            text = name,
                            color = contentColor,
                            fontSize = if (isSelected) NavTabMetrics.FontSizeSelected else NavTabMetrics.FontSize,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Small rounded icon badge for signature tabs: a circle with a person icon for PERSONAL, and a
 * rounded square with a home icon for CURATED.
 */
@Composable
private fun NavTabSignatureMark(
    signature: NavTabSignature,
    index: Int,
    tint: Color,
    isSelected: Boolean,
) {
    val colors = DanceTheme.colors
    val shape = when (signature) {
        NavTabSignature.PERSONAL -> CircleShape
        NavTabSignature.CURATED -> RoundedCornerShape(8.dp)
    }
    // The badge background uses the same color family as the label but at low opacity: 18% on the
    // selected primary fill, and 10% otherwise.
    val markBackground = if (isSelected) {
        colors.textOnPrimary.copy(alpha = 0.18f)
    } else {
        colors.textSecondary.copy(alpha = 0.1f)
    }
    val icon = when (signature) {
        NavTabSignature.PERSONAL -> Icons.Filled.Person
        NavTabSignature.CURATED -> Icons.Filled.Home
    }
    Box(
        modifier = Modifier
            .testTag("home_nav_signature_" + signature.tagPart + "_" + index)
            .size(NavTabMetrics.SignatureSize)
            .clip(shape)
            .background(markBackground),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = tint,
        )
    }
}

/**
 * Search entry in the top bar: a pill-shaped field showing a rotating hint. A click passes the
 * hint currently shown on to the caller.
 */
@Composable
private fun SearchButton(
    onClick: (String) -> Unit,
    hints: List<String>,
) {
    val colors = DanceTheme.colors
    // When hints is empty, the hint falls back to the string resource. That fallback is displayed
    // but, as the click handler shows, never passed on.
    val hint = rememberSearchHint(hints, stringResource(R.string.home_search_hint))
    var focused by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val showFocusRing = shouldShowFocusIndicator(focused)
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.97f else if (showFocusRing) 1.03f else 1f,
        animationSpec = tween(150),
        label = "searchBtnScale",
    )
    // Focus fills the field with the primary color. The icon and text below switch to white to
    // stay readable on that fill.
    val containerColor by animateColorAsState(
        targetValue = if (showFocusRing) colors.primary else searchFieldBg(),
        animationSpec = tween(150),
        label = "searchBtnContainer",
    )
    Box(
        modifier = Modifier
            .testTag("home_search_action")
            .height(64.dp)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(interactionSource = interactionSource, indication = null) {
                // 没有可轮播的提示词时不带入兜底文案
                onClick(if (hints.isEmpty()) "" else hint)
            }
            .semantics(mergeDescendants = true) { role = Role.Button },
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .scale(scale)
                .width(SearchFieldWidth)
                .height(40.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(containerColor)
                .border(1.dp, searchFieldBorder(), RoundedCornerShape(20.dp))
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(
                    if (showFocusRing) R.drawable.ic_search_boxed_white else R.drawable.ic_search_boxed_gray,
                ),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (showFocusRing) Color.White else colors.textSecondary,
            )
            Spacer(modifier = Modifier.width(8.dp))
            RotatingSearchHint(hint) { hintText ->
                Text(
                    text = hintText,
                    color = if (showFocusRing) Color.White else colors.textSecondary,
                    fontSize = 20.sp,
                    fontWeight = if (showFocusRing) FontWeight.SemiBold else FontWeight.Normal,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Horizontal, scrollable row of nav tabs. It scrolls to keep the selected tab in view and fades
 * whichever ends still have more content to scroll to.
 */
@Composable
fun TopCategoryStrip(
    tabs: List<MainTab>,
    selectedTab: Int,
    onTabClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    val listState = rememberLazyListState()
    // Runs again when the selection or the tab count changes. An out-of-range index, including -1,
    // is ignored.
    LaunchedEffect(selectedTab, tabs.size) {
        if (selectedTab >= 0 && selectedTab < tabs.size) {
            val layoutInfo = listState.layoutInfo
            // Uses the last layout pass. If the selected item has not been laid out, it is not in
            // visibleItemsInfo and the strip scrolls to it.
            val visibleItem = layoutInfo.visibleItemsInfo.firstOrNull { it.index == selectedTab }
            // 选中项已完整可见时不滚动
            if (visibleItem != null &&
                visibleItem.offset >= layoutInfo.viewportStartOffset &&
                visibleItem.offset + visibleItem.size <= layoutInfo.viewportEndOffset
            ) {
                return@LaunchedEffect
            }
            // animateScrollToItem brings the item to the start of the viewport. A partly hidden
            // tab near the right edge therefore moves to the left edge, not just into view.
            listState.animateScrollToItem(selectedTab)
        }
    }
    LazyRow(
        modifier = modifier
            .testTag(TOP_CATEGORY_STRIP_TAG)
            .drawWithContent {
                drawContent()
                val fade = CategoryStripEdgeFade.toPx()
                // 两端还能滚动时画渐隐遮罩
                if (listState.canScrollBackward) {
                    // The left mask goes from opaque bgMain at x = 0 to transparent at the fade
                    // width. It draws only while there is content to the left.
                    drawRect(
                        brush = Brush.horizontalGradient(
                            listOf(colors.bgMain, colors.bgMain.copy(alpha = 0f)),
                            startX = 0f,
                            endX = fade,
                        ),
                        size = Size(fade, size.height),
                    )
                }
                if (listState.canScrollForward) {
                    // The right mask mirrors the left one, from transparent to opaque over the
                    // last fade width, offset with topLeft so it covers only the right end.
                    drawRect(
                        brush = Brush.horizontalGradient(
                            listOf(colors.bgMain.copy(alpha = 0f), colors.bgMain),
                            startX = size.width - fade,
                            endX = size.width,
                        ),
                        topLeft = Offset(size.width - fade, 0f),
                        size = Size(fade, size.height),
                    )
                }
            },
        state = listState,
        horizontalArrangement = Arrangement.spacedBy(NavTabMetrics.Gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        itemsIndexed(
            tabs,
            key = { index, tab -> tab.stableKey ?: "tab:$index" },
        ) { index, tab ->
            MainNavTab(
                tab = tab,
                index = index,
                isSelected = index == selectedTab,
                onClick = { onTabClick(index) },
            )
        }
    }
}

/**
 * Header row for the Home tab: the category strip or a spacer takes the free width, followed by
 * the optional VIP button, the search field and a clock.
 */
@Composable
fun TopNavBar(
    tabs: List<MainTab>,
    selectedTab: Int,
    isTagsError: Boolean,
    isTagsRefreshing: Boolean,
    onTabClick: (Int) -> Unit,
    onSearchClick: (String) -> Unit,
    onMemberCenterClick: () -> Unit,
    onReloadTags: () -> Unit,
    showCategoryStrip: Boolean = true,
    vipHookPriceYuan: String? = null,
    searchHints: List<String> = emptyList(),
    vipCoupon: VipCouponInfo? = null,
    vipPlans: List<VipPlan> = emptyList(),
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TopNavHorizontalPadding)
            .heightIn(min = TopNavRowMinHeight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Either branch fills the free width with weight 1f, so the VIP button, search field and
        // clock stay at the right edge whether or not the strip is shown.
        if (showCategoryStrip) {
            TopCategoryStrip(
                tabs,
                selectedTab,
                onTabClick,
                Modifier.weight(1f).heightIn(min = NavTabMetrics.HitHeight),
            )
            Spacer(modifier = Modifier.width(TopNavStripToolsGap))
        } else {
            Spacer(modifier = Modifier.weight(1f))
        }
        // Read on each recomposition of this row. Channels without VIP get no hook button and no
        // gap, because the gap is added by VipHookButton itself.
        if (ChannelConfig.enableVip) {
            VipHookButton(onMemberCenterClick, vipHookPriceYuan, vipCoupon, vipPlans)
        }
        SearchButton(onSearchClick, searchHints)
        Spacer(modifier = Modifier.width(12.dp))
        DanceHeaderClock()
    }
}

/**
 * Animated VIP entry button. It resolves VIP status and the coupon reveal state, asks
 * vipHookLotteryText for its badge text, main text and spoken text, then draws a gold pill with a
 * moving shine, a breathing scale and a wobbling badge. The override parameters, when not null,
 * replace the session's VIP flag and the ledger's reveal flag.
 */
@Composable
fun VipHookButton(
    onClick: () -> Unit,
    priceYuan: String? = null,
    coupon: VipCouponInfo? = null,
    plans: List<VipPlan> = emptyList(),
    isRevealedOverride: Boolean? = null,
    isVipOverride: Boolean? = null,
) {
    val user by UserSession.user.collectAsState()
    // A non-null override wins. Otherwise a null user or a user with isVip false both count as not
    // VIP.
    val isVip = isVipOverride ?: (user?.isVip == true)
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Starting value: the override if given, otherwise the ledger's record for this coupon id, and
    // false when there is no coupon. It is reset whenever the coupon id or the override changes.
    var isRevealed by remember(coupon?.id, isRevealedOverride) {
        mutableStateOf(
            isRevealedOverride
                ?: if (coupon != null) FatefulCouponRevealLedger.hasRevealed(context, coupon.id) else false,
        )
    }
    // 回到前台时重新读取抽奖揭晓状态
    DisposableEffect(lifecycleOwner, coupon?.id, isRevealedOverride) {
        // Reads the ledger again on each ON_RESUME, so a reveal recorded while this screen was in
        // the background shows when the user returns, without recreating the composable.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                isRevealed = isRevealedOverride
                    ?: if (coupon != null) FatefulCouponRevealLedger.hasRevealed(context, coupon.id) else false
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removes the observer when the keys change or the button leaves the composition, so old
        // observers with stale coupon ids do not pile up on the lifecycle.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    val displayData = remember(priceYuan, coupon, plans, isRevealed, isVip) {
        vipHookLotteryText(coupon, plans, priceYuan, isRevealed, isVip)
    }
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val transition = rememberInfiniteTransition(label = "vipLotteryAnimation")
    // Runs from -0.6 to 1.6 over 2400 ms after a 300 ms delay, then restarts. The draw step below
    // shows the shine only between -0.5 and 1.5, so there is a short pause at each end of the
    // sweep.
    val shimmerOffset by transition.animateFloat(
        initialValue = -0.6f,
        targetValue = 1.6f,
        animationSpec = infiniteRepeatable(TweenSpec(2400, 300, FastOutLinearInEasing), RepeatMode.Restart),
        label = "vipShimmerOffset",
    )
    // The button scales between 1.0 and 1.035 and back every 1200 ms each way, as a constant
    // pulse.
    val breathingScale by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.035f,
        animationSpec = infiniteRepeatable(tween(1200, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "vipBreathingScale",
    )
    // The badge swings between -7 and 7 degrees, reversing every 600 ms.
    val iconRotation by transition.animateFloat(
        initialValue = -7f,
        targetValue = 7f,
        animationSpec = infiniteRepeatable(tween(600, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "vipIconRotation",
    )
    // Pressing replaces the pulse with a fixed 0.95 scale. Releasing goes back to the running
    // pulse value at once, not through an animation.
    val scale = if (pressed) 0.95f else breathingScale
    val backgroundBrush = Brush.horizontalGradient(
        listOf(Color(0xFFFFB300), Color(0xFFFF9100), Color(0xFFFF6D00)),
    )
    val borderBrush = Brush.linearGradient(
        listOf(
            Color(0xFFFFF9C4).copy(alpha = 0.9f),
            Color(0xFFFFD54F).copy(alpha = 0.5f),
            Color(0xFFFFB300).copy(alpha = 0.8f),
        ),
    )
    val onVipGold = OnVipGold
    Box(
        modifier = Modifier
            .testTag("home_member_center_action")
            .height(64.dp)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .semantics(mergeDescendants = true) {
                contentDescription = displayData.accessibleDescription
                role = Role.Button
            },
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .scale(scale)
                .height(40.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(backgroundBrush)
                .border(1.2.dp, borderBrush, RoundedCornerShape(20.dp))
                .drawWithContent {
                    drawContent()
                    val offset = shimmerOffset
                    // The shine is centred at x = offset × width. For a 200 px wide button at
                    // offset 0.5, the centre is at 100 px, and the gradient runs diagonally from
                    // 100 minus 46 dp to 100 plus 46 dp.
                    if (offset >= -0.5f && offset <= 1.5f) {
                        val width = size.width
                        val height = size.height
                        val x = shimmerOffset * width
                        val band = 46.dp.toPx()
                        drawRect(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color.White.copy(alpha = 0f),
                                    Color.White.copy(alpha = 0.42f),
                                    Color.White.copy(alpha = 0f),
                                ),
                                start = Offset(x - band, 0f),
                                end = Offset(x + band, height),
                            ),
                        )
                    }
                }
                .padding(start = 8.dp, end = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .graphicsLayer { rotationZ = iconRotation }
                    .height(22.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .background(Color(0xFFD32F2F))
                    .padding(horizontal = 6.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = displayData.badgeText,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = displayData.mainText,
                color = onVipGold,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
    // The trailing 12 dp gap is emitted by the button itself, so callers get spacing after it and
    // channels without VIP get no stray gap.
    Spacer(modifier = Modifier.width(12.dp))
}

/**
 * Cheapest payable price in yuan across plans that the coupon actually makes cheaper. It returns
 * null for no coupon, an unavailable coupon, a discountBp of zero or below, or when no
 * positive-priced plan gets cheaper.
 */
private fun lowestPlanCouponedPriceYuan(plans: List<VipPlan>, coupon: VipCouponInfo?): String? {
    if (coupon == null || !coupon.isAvailable || coupon.discountBp <= 0) return null
    val discountedPlans = plans.filter { it.price > 0 && coupon.payableCentsFor(it) < it.price }
    if (discountedPlans.isEmpty()) return null
    // Compares plans by the payable amount after the coupon, not by list price, so a dearer plan
    // with a bigger cut can win.
    val cheapest = discountedPlans.minByOrNull { coupon.payableCentsFor(it) } ?: return null
    val yuan = coupon.payableCentsFor(cheapest) / 100.0
    // Whole yuan values print without decimals: 2500 becomes "25". Others print with two decimals,
    // and trailing zeros are then dropped: 1950 gives "19.50", which becomes "19.5".
    return if (yuan == Math.floor(yuan)) {
        yuan.toLong().toString()
    } else {
        // Locale.CHINA fixes the decimal separator as a dot, so the trimEnd('.') after it works
        // whatever the device locale.
        String.format(Locale.CHINA, "%.2f", yuan).trimEnd('0').trimEnd('.')
    }
}

/**
 * Same formatting as the coupon version, but based on the lowest positive list price. Plans priced
 * 0 or below are skipped, and an empty result gives null.
 */
private fun lowestPlanPriceYuan(plans: List<VipPlan>): String? {
    val cheapest = plans.filter { it.price > 0 }.minByOrNull { it.price } ?: return null
    val yuan = cheapest.price / 100.0
    return if (yuan == Math.floor(yuan)) {
        yuan.toLong().toString()
    } else {
        String.format(Locale.CHINA, "%.2f", yuan).trimEnd('0').trimEnd('.')
    }
}

@Composable
private fun searchFieldBg(): Color = DanceTheme.colors.bgMain

@Composable
private fun searchFieldBorder(): Color = DanceTheme.colors.textSecondary.copy(alpha = 0.25f)

/**
 * 会员入口按钮文案：已揭晓的可用优惠券优先展示券后价；会员展示续费文案；否则引导参与开通抽奖。
 */
fun vipHookLotteryText(
    coupon: VipCouponInfo?,
    plans: List<VipPlan>,
    fallbackPriceYuan: String? = null,
    isRevealed: Boolean = false,
    isVip: Boolean = false,
): VipHookDisplayData {
    // A coupon counts only if it is available, has a positive discountBp and has been revealed; an
    // unrevealed coupon falls through to the plain texts below.
    val revealedCoupon = coupon?.takeIf { it.isAvailable && it.discountBp > 0 && isRevealed }
    // VIP users get renewal wording. The coupon branch inside it mirrors the non-VIP coupon
    // branch, with "续费" wording and a renewal price.
    if (isVip) {
        if (revealedCoupon != null) {
            val discountedPlans = plans.filter {
                it.price > 0 && revealedCoupon.payableCentsFor(it) < it.price
            }
            val couponedPrice = lowestPlanCouponedPriceYuan(plans, revealedCoupon)
            val hasPrice = !couponedPrice.isNullOrBlank()
            // A plan label and no "起" suffix appear only when exactly one plan is discounted. For
            // example, "年卡会员" loses its "会员" suffix and becomes "年卡". With two or more plans, the
            // label is dropped and the price ends in "起".
            val (planLabel, priceSuffix) = if (discountedPlans.size == 1) {
                val name = discountedPlans.first().name.removeSuffix("会员")
                Pair(if (name.isBlank()) "" else name, "")
            } else {
                Pair("", "起")
            }
            // hasPrice is true whenever some plan is discounted, because the coupon passed the
            // same checks used inside lowestPlanCouponedPriceYuan. With no discounted plans, the
            // text omits the price.
            val priceText = if (hasPrice) " · ¥$couponedPrice$priceSuffix" else ""
            return VipHookDisplayData(
                "特惠",
                "续费已抽中 " + planLabel + revealedCoupon.discountText + priceText,
                "续费已抽中 " + planLabel + revealedCoupon.discountText +
                    (if (hasPrice) "，续费后 $couponedPrice 元$priceSuffix" else "") +
                    "，点击立即续费",
                true,
            )
        }
        // The renewal price comes from the plans when any has a positive price. Otherwise the
        // caller's fallbackPriceYuan is used, and if that is null or blank the price part is left
        // out.
        val price = lowestPlanPriceYuan(plans) ?: fallbackPriceYuan
        val hasPrice = !price.isNullOrBlank()
        return VipHookDisplayData(
            "续费",
            "续费会员" + (if (hasPrice) " · ¥${price}起" else ""),
            "续费会员" + (if (hasPrice) "，$price 元起" else "") + "，点击立即续费",
            true,
        )
    }
    // Non-VIP users with a revealed coupon see the "已抽中" wording with the price after the coupon
    // and a call to use it now.
    if (revealedCoupon != null) {
        val discountedPlans = plans.filter {
            it.price > 0 && revealedCoupon.payableCentsFor(it) < it.price
        }
        val couponedPrice = lowestPlanCouponedPriceYuan(plans, revealedCoupon)
        val hasPrice = !couponedPrice.isNullOrBlank()
        val (planLabel, priceSuffix) = if (discountedPlans.size == 1) {
            val name = discountedPlans.first().name.removeSuffix("会员")
            Pair(if (name.isBlank()) "" else name, "")
        } else {
            Pair("", "起")
        }
        val priceText = if (hasPrice) " · ¥$couponedPrice$priceSuffix" else ""
        return VipHookDisplayData(
            "特惠",
            "已抽中 " + planLabel + revealedCoupon.discountText + priceText,
            "已抽中 " + planLabel + revealedCoupon.discountText +
                (if (hasPrice) "，券后 $couponedPrice 元$priceSuffix" else "") +
                "，点击立即使用",
            true,
        )
    }
    // The default covers non-VIP users without a revealed coupon. It invites them to join the
    // lottery and is the only case whose final flag is false.
    return VipHookDisplayData(
        "抽",
        "开通特惠",
        "开通特惠，点击参与开通抽奖",
        false,
    )
}
