package com.dormevan.app.dance.ui.home.screen

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.feedback.rememberContentRequestAction
import com.dormevan.app.dance.model.kt.SectionInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.promo.rememberPromoSlot
import com.dormevan.app.dance.ui.compose.component.LocalVideoActions
import com.dormevan.app.dance.ui.compose.component.SectionTitle
import com.dormevan.app.dance.ui.compose.component.VerticalScrollbar
import com.dormevan.app.dance.ui.compose.component.VideoCard
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.course.CourseDetailActivity
import com.dormevan.app.dance.ui.course.screen.CourseRailSection
import com.dormevan.app.dance.ui.player.PlayerActivity
import com.dormevan.app.dance.ui.playlist.screen.PlaylistRailSection
import kotlinx.coroutines.launch

private const val BackToTopVisibleAfterItems = 3
private val ScreenHPadding = 20.dp
internal val CardGap = 12.dp
internal val SectionVerticalGap = 16.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CuratedScreen(
    modifier: Modifier = Modifier,
    viewModel: CuratedViewModel = viewModel(),
    onCategoryClick: (CategoryEntryItem) -> Unit = {},
    onPlaylistClick: (String, String) -> Unit = { _, _ -> },
) {
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val colors = DanceTheme.colors
    val videoActions = LocalVideoActions.current

    val listState = rememberLazyListState()
    // Kept apart from listState because the LazyColumn is not composed while the screen has no
    // data.
    val emptyScrollState = rememberScrollState()
    // derivedStateOf recomposes only when the threshold is crossed, not on every scroll. Index 0
    // is the top area, so the button shows once three items have passed the top.
    val showBackToTop by remember { derivedStateOf { listState.firstVisibleItemIndex >= BackToTopVisibleAfterItems } }

    // Feed items first, then section videos, without duplicate ids.
    val playlist = remember(uiState.sections, uiState.feedItems) {
        (uiState.feedItems + uiState.sections.flatMap { it.videos }).distinctBy { it.id }
    }
    // Keyed on playlist, so this fires again each time the feed or sections change. Ids already
    // sent are sent again with the new ones.
    LaunchedEffect(playlist) {
        if (playlist.isNotEmpty()) {
            Analytics.track(
                "video_recommend_impression",
                mapOf(
                    "video_ids" to playlist.mapNotNull { it.id },
                    "position_count" to playlist.size,
                    "algorithm_version" to "v1",
                    "source" to "home_page",
                    "section_keys" to uiState.sections.map { it.key },
                ),
            )
        }
    }

    // Scroll depth tracking, reported once per playlist.
    var scrollDepthReported by remember(playlist) { mutableStateOf(false) }
    // Restarts with each new playlist so the reported video_ids match the current queue.
    LaunchedEffect(listState, playlist) {
        // Depth is the highest visible index over the item count. With 20 items, index 9 gives
        // 0.45 and index 10 gives 0.5, which reports. Index is zero-based, so the last item gives
        // (n-1)/n, and an empty layout gives 0.
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            val maxIndex = layoutInfo.visibleItemsInfo.maxOfOrNull { it.index } ?: 0
            val totalItems = layoutInfo.totalItemsCount
            if (totalItems > 0) (maxIndex.toFloat() / totalItems).coerceIn(0f, 1f) else 0f
        }
            .collect { depth ->
                if (!scrollDepthReported && depth >= 0.5f) {
                    // The flag is set before tracking so later emissions in this collection skip
                    // the event. It resets only when the playlist changes, because it is
                    // remembered with that key.
                    scrollDepthReported = true
                    Analytics.track(
                        "page_scroll_depth",
                        mapOf(
                            "page_name" to "CuratedScreen",
                            "algorithm_version" to "v1",
                            "video_ids" to playlist.mapNotNull { it.id },
                            "scroll_depth" to depth,
                            "source" to "home_page",
                        ),
                    )
                }
            }
    }

    // Each of these runs when the screen enters composition, and again if it leaves and re-enters.
    LaunchedEffect(Unit) {
        viewModel.loadMoreFeed()
    }
    LaunchedEffect(Unit) {
        viewModel.loadCategoryEntries()
    }

    // Pull-to-refresh: start a refresh when pulled, end it once loading has finished.
    val pullState = rememberPullToRefreshState()
    if (pullState.isRefreshing) {
        // This effect enters composition when isRefreshing turns true and leaves when it turns
        // false, so refresh() is called once per pull.
        LaunchedEffect(Unit) { viewModel.refresh() }
    }
    LaunchedEffect(uiState.isLoading) {
        // Ends the indicator only on a change of isLoading to false while a refresh is showing.
        if (!uiState.isLoading && pullState.isRefreshing) pullState.endRefresh()
    }
    LaunchedEffect(uiState.errorMessage) {
        // showSnackbar suspends until the snackbar is dismissed, so clearError runs only
        // afterwards. Launching in the screen scope keeps the snackbar alive if errorMessage
        // changes and restarts this effect. A repeat of the same message shows again only after it
        // has been cleared.
        uiState.errorMessage?.let { errorMessage ->
            scope.launch {
                snackbarHostState.showSnackbar(errorMessage)
                viewModel.consumeError()
            }
        }
    }

    // The nested-scroll connection sees pulls from both the LazyColumn and the scrollable empty
    // state, so pull-to-refresh works in either.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bgMain)
            .nestedScroll(pullState.nestedScrollConnection),
    ) {
        CuratedContent(
            uiState = uiState,
            listState = listState,
            emptyScrollState = emptyScrollState,
            onVideoClick = { video ->
                Analytics.track("button_click", mapOf(
                    "button_id" to "video_card",
                    "button_label" to (video.title ?: ""),
                    "page_name" to "CuratedScreen",
                    "video_id" to (video.id ?: ""),
                ))
                navigateToPlayer(context, video, playlist)
            },
            onVideoLongClick = { videoActions.show(it) },
            categories = uiState.categories,
            onCategoryClick = onCategoryClick,
            onLoadMoreFeed = { viewModel.loadMoreFeed() },
            playlistRail = PlaylistRailHandlers(onOpen = onPlaylistClick),
        )
        // The scrollbar follows listState, which is attached only to the LazyColumn.
        if (uiState.sections.isNotEmpty()) {
            VerticalScrollbar(
                listState,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .padding(vertical = 8.dp),
            )
        }
        // "Back to top" button once the list has scrolled past the first items.
        if (showBackToTop) {
            Button(
                onClick = { scope.launch { listState.animateScrollToItem(0) } },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 28.dp, bottom = 20.dp)
                    .sizeIn(minHeight = 64.dp)
                    .testTag("curated_back_to_top"),
                shape = RoundedCornerShape(32.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.primary,
                    contentColor = colors.textOnPrimary,
                ),
            ) { BackToTopIcon() }
        }
        // The container is drawn only while the list is being pulled or a refresh is running.
        if (pullState.progress > 0f || pullState.isRefreshing) {
            PullToRefreshContainer(
                state = pullState,
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
        // Declared last so the snackbar draws above the list and the buttons.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

@Composable
fun CuratedContent(
    uiState: CuratedUiState,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    emptyScrollState: ScrollState = rememberScrollState(),
    onVideoClick: (VideoInfo) -> Unit = {},
    onVideoLongClick: (VideoInfo) -> Unit = {},
    categories: List<CategoryEntryItem> = emptyList(),
    onCategoryClick: (CategoryEntryItem) -> Unit = {},
    onLoadMoreFeed: () -> Unit = {},
    playlistRail: PlaylistRailHandlers = PlaylistRailHandlers(),
) {
    val contentRequestAction = rememberContentRequestAction()
    // Rows are rebuilt only when feedItems changes.
    val feedRows = remember(uiState.feedItems) { chunkFeedRows(uiState.feedItems) }
    val showcasePick = remember(uiState.sections) { showcaseSelectionOf(uiState.sections) }
    val promoSlot = rememberPromoSlot(uiState.sections)
    // Remembered per sections list so filtering does not rerun on other state changes.
    val listSections = remember(uiState.sections) {
        // Top-area sections are rendered by the "home_top_area" item; keep the
        // indexed list focused on ordinary sections.
        uiState.sections.filterNot { isTopAreaSection(it) }
    }

    // With no data at all, show a spinner while loading, otherwise the empty state.
    if (uiState.sections.isEmpty() && uiState.feedItems.isEmpty()) {
        if (uiState.isLoading) {
            // Full-screen loading placeholder — no LazyColumn overhead.
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .testTag("curated_loading"),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    color = DanceTheme.colors.primary,
                )
            }
        } else {
            // verticalScroll makes the empty state scrollable so a pull can reach the refresh
            // connection.
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .verticalScroll(emptyScrollState)
                    .testTag("curated_empty_state"),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "暂无推荐内容，下拉刷新试试",
                    color = DanceTheme.colors.textSecondary,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    } else {
        // Remembered without keys, since it reads only listState, which does not change for this
        // composition.
        val shouldLoadMore by remember {
            derivedStateOf {
                val layoutInfo = listState.layoutInfo
                val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index
                // True once the last visible item is within the last three. With 25 items, index
                // 22 qualifies. The footer and top area count as items.
                lastVisibleIndex != null && lastVisibleIndex >= layoutInfo.totalItemsCount - 3
            }
        }
        // Fires only when shouldLoadMore turns true. Staying at the bottom does not repeat the
        // call until new items push the threshold away and it is crossed again.
        LaunchedEffect(shouldLoadMore) {
            if (shouldLoadMore) onLoadMoreFeed()
        }
        LazyColumn(
            state = listState,
            modifier = modifier
                .fillMaxSize()
                .testTag("curated_lazy_feed"),
            contentPadding = PaddingValues(vertical = SectionVerticalGap),
        ) {
            // Fixed keys keep the top area, separator and footer stable as sections and feed rows
            // change.
            item(key = "home_top_area") {
                HomeTopArea(
                    showcaseVideos = showcasePick?.videos ?: emptyList(),
                    categories = categories,
                    tileImage = ::categoryTileImage,
                    promoSlot = promoSlot,
                    onShowcaseClick = onVideoClick,
                    onCategoryClick = onCategoryClick,
                )
            }
            itemsIndexed(listSections) { _, section ->
                CuratedSection(
                    section = section,
                    onVideoClick = onVideoClick,
                    onVideoLongClick = onVideoLongClick,
                    playlistRail = playlistRail,
                )
            }
            // The separator and feed rows appear only once at least one feed item exists.
            if (uiState.feedItems.isNotEmpty()) {
                item(key = "feed_separator") { FeedSeparator("更多推荐") }
                itemsIndexed(feedRows) { index, _ ->
                    CuratedContentFeedRowItem(feedRows, onVideoClick, onVideoLongClick)(this, index)
                }
            }
            // The footer is always present once there is any data, so the list never ends on a
            // bare feed row.
            item(key = "feed_footer") {
                CuratedContentFooterItem(uiState, onLoadMoreFeed, contentRequestAction)(this)
            }
        }
    }
}

@Composable
internal fun CuratedSection(
    section: SectionInfo,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
    banded: Boolean = false,
    playlistRail: PlaylistRailHandlers = PlaylistRailHandlers(),
) {
    // Order of guards: a section with no content of its kind is dropped first, then removed kinds,
    // then top-area sections. None of these reach the when below.
    if (!sectionHasContent(section)) return
    // Removed kinds must never reach the rendering switch.
    if (isRemovedSectionKind(section.kind)) return
    // Top-area sections are rendered at the top of the list, not here.
    if (isTopAreaSection(section)) return
    val colors = DanceTheme.colors

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (banded) Modifier.background(colors.bgCard.copy(alpha = 0.28f)) else Modifier)
            .padding(vertical = if (banded) 12.dp else 0.dp)
            .testTag("curated_section_" + section.key),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = ScreenHPadding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Section heading: accent bar + SectionTitle.
            Box(modifier = Modifier
                .width(4.dp)
                .height(26.dp)
                .background(colors.primary)
            )
            Spacer(modifier = Modifier.width(10.dp))
            SectionTitle(section.title)
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Read during composition because the click lambda below cannot read a composition local.
        // The click does nothing when this context is not an Activity.
        val courseHostContext = LocalContext.current
        when (section.kind) {
            "hero_pair" -> HeroPairRow(
                section,
                onVideoClick = onVideoClick,
                onVideoLongClick = onVideoLongClick,
            )
            "rail_ranked" -> RailRankedSection(
                section,
                onVideoClick,
                onVideoLongClick,
            )
            "course_rail" -> CourseRailSection(
                "",
                "",
                section.courses ?: emptyList(),
                { courseId: String ->
                    (courseHostContext as? Activity)?.let { activity ->
                        CourseDetailActivity.start(activity, courseId)
                    }
                },
            )
            "grid" -> GridRows(
                section,
                onVideoClick = onVideoClick,
                onVideoLongClick = onVideoLongClick,
            )
            "playlist_rail" -> PlaylistRailSection(
                section.playlists ?: emptyList(),
                playlistRail.onOpen,
            )
            else -> RailRow(
                section,
                onVideoClick = onVideoClick,
                onVideoLongClick = onVideoLongClick,
            )
        }
    }
}

@Composable
private fun GridRows(
    section: SectionInfo,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
) {
    val config = LocalConfiguration.current
    // The column count follows the current screen width, so rows regroup on a configuration
    // change.
    val columns = curatedRowColumns(config.screenWidthDp.dp)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = ScreenHPadding),
        verticalArrangement = Arrangement.spacedBy(CardGap),
    ) {
        section.videos.chunked(columns).forEach { rowVideos ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CardGap),
            ) {
                rowVideos.forEach { video ->
                    VideoCell(
                        sectionKey = section.key,
                        video = video,
                        modifier = Modifier.weight(1f),
                        onVideoClick = onVideoClick,
                        onVideoLongClick = onVideoLongClick,
                    )
                }
                // Spacers fill a short last row so every card keeps the same width. With 3 columns
                // and 7 videos, the last row has one card and two spacers.
                repeat(columns - rowVideos.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun HeroPairRow(
    section: SectionInfo,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = ScreenHPadding),
        horizontalArrangement = Arrangement.spacedBy(CardGap),
    ) {
        // With a single video, that cell takes the full row width.
        section.videos.take(2).forEach { video ->
            VideoCell(
                sectionKey = section.key,
                video = video,
                modifier = Modifier.weight(1f),
                onVideoClick = onVideoClick,
                onVideoLongClick = onVideoLongClick,
            )
        }
    }
}

@Composable
private fun RailRow(
    section: SectionInfo,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
) {
    val config = LocalConfiguration.current
    val cardWidth: Dp = curatedRowCardWidth(config.screenWidthDp.dp)

    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = ScreenHPadding),
        horizontalArrangement = Arrangement.spacedBy(CardGap),
    ) {
        // LazyRow keys must be unique, so video ids must not repeat within a section. A null id
        // falls back to the object's hash.
        items(section.videos, key = { video -> video.id ?: video.hashCode() }) { video ->
            VideoCell(
                sectionKey = section.key,
                video = video,
                modifier = Modifier.width(cardWidth),
                onVideoClick = onVideoClick,
                onVideoLongClick = onVideoLongClick,
            )
        }
    }
}

@Composable
internal fun VideoCell(
    sectionKey: String,
    video: VideoInfo,
    modifier: Modifier = Modifier,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
) {
    Box(
        modifier = modifier
            .testTag("curated_video_" + sectionKey + "_" + video.id)
            .sizeIn(minHeight = 64.dp),
    ) {
        VideoCard(
            video.title,
            video.coverUrl ?: "",
            video.hotScore,
            video.duration,
            favoriteCount = video.favoriteCount,
            playLimited = video.playLimited,
            contentType = video.contentType,
            displayDifficulty = video.displayDifficulty,
            difficultyLevel = video.difficultyLevel,
            onClick = { onVideoClick(video) },
            onLongClick = { onVideoLongClick(video) },
            onMoreClick = { onVideoLongClick(video) },
            creator = video.creator,
        )
    }
}

/**
 * Opens the player for [info] with [list] as the queue.
 * Does nothing when [context] is not an [Activity].
 */
private fun navigateToPlayer(context: Context, info: VideoInfo, list: List<VideoInfo>) {
    // Returns without opening anything when context is not an Activity.
    val activity = context as? Activity ?: return
    val video = info.toJava()
    // The player takes Java models, so each item is converted and the queue is copied into an
    // ArrayList.
    val allVideos = ArrayList(list.map { it.toJava() })
    PlayerActivity.start(activity, video, allVideos)
}

fun sectionHasContent(section: SectionInfo): Boolean {
    // The collection checked depends on kind. Course and playlist rails need non-empty courses or
    // playlists. Every other kind needs videos.
    when (section.kind) {
        "course_rail" -> if (section.courses.isNullOrEmpty()) return false
        "playlist_rail" -> if (section.playlists.isNullOrEmpty()) return false
        else -> if (section.videos.isEmpty()) return false
    }
    // Only reached when the collection for this kind is non-empty.
    return true
}
