/*
 * Shows a grid of videos for one tag, driven by the state that CategoryViewModel exposes, with
 * pull-to-refresh, loading more near the end of the list, error snackbars and opening the player.
 * Each recomposition reads uiState, and the when-branch chooses between blank, empty and grid
 * content. The pull indicator calls refresh, and the indicator is ended once isLoading drops. A
 * flag derived from the grid's layout calls loadMore. Each error message is shown once and then
 * cleared through consumeError.
 */
package com.dormevan.app.dance.ui.category.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.R
import com.dormevan.app.dance.feedback.rememberContentRequestAction
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.DanceTopBar
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.component.ListEndFooter
import com.dormevan.app.dance.ui.compose.component.LocalVideoActions
import com.dormevan.app.dance.ui.compose.component.VideoActionsState
import com.dormevan.app.dance.ui.compose.component.VideoCard
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.player.PlayerActivity
import kotlinx.coroutines.launch

/** 标签详情页：可选顶部栏 + 按标签过滤的视频列表。 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun CategoryScreen(
    tagId: String,
    modifier: Modifier = Modifier,
    title: String = "",
    onBack: (() -> Unit)? = null,
    viewModel: CategoryViewModel = viewModel(key = "tag_$tagId", factory = CategoryViewModel.Factory(tagId)),
) {
    val state by viewModel.uiState.collectAsState()
    val snackbarHost = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val c = DanceTheme.colors
    val videoActions: VideoActionsState = LocalVideoActions.current
    val contentRequestAction = rememberContentRequestAction()
    val pullState = rememberPullToRefreshState()

    // The effect enters composition only while a refresh is in progress and leaves when it ends,
    // so each pull calls refresh exactly once.
    if (pullState.isRefreshing) {
        LaunchedEffect(Unit) { viewModel.refresh() }
    }
    // Ends the indicator when loading settles to false, whichever load set the flag.
    LaunchedEffect(state.isLoading) {
        if (!state.isLoading && pullState.isRefreshing) pullState.endRefresh()
    }
    // Keyed on the message, so each distinct error is shown once.
    LaunchedEffect(state.errorMessage) {
        val msg = state.errorMessage ?: return@LaunchedEffect
        // Launching in the remembered scope means a restart of this effect, for example when
        // consumeError changes errorMessage, does not cancel the snackbar or the consumeError
        // call.
        scope.launch {
            // showSnackbar suspends until the snackbar is dismissed, so the error is cleared only
            // after the user has seen it.
            snackbarHost.showSnackbar(msg)
            viewModel.consumeError()
        }
    }
    val gridState = rememberLazyGridState()
    // derivedStateOf limits recomposition to when the boolean flips, not every scroll frame.
    val shouldLoadMore by remember {
        derivedStateOf {
            val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // The total includes the footer item. With 30 videos the total is 31, so the flag
            // turns true once index 28 is visible.
            val total = gridState.layoutInfo.totalItemsCount
            // An empty grid has a total of 0, which keeps the flag false.
            total > 0 && lastVisible >= total - 3
        }
    }
    // Runs only when the flag changes, and the loading checks stop a second request from starting
    // while one is in flight.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore && !state.isLoading && !state.isLoadingMore) viewModel.loadMore()
    }

    Column(modifier = modifier.fillMaxSize().background(c.bgMain)) {
        // The top bar needs both a non-empty title and a back handler.
        if (title.isNotEmpty() && onBack != null) {
            DanceTopBar(title = title, onBack = onBack)
        }
        // Routes the child's scroll deltas into the pull state, so an overscroll at the top drives
        // the refresh gesture.
        Box(modifier = Modifier.fillMaxSize().nestedScroll(pullState.nestedScrollConnection)) {
            when {
                state.isLoading && state.videos.isEmpty() -> {
                    // nothing shown while the first page loads
                }
                !state.isLoading && state.videos.isEmpty() -> {
                    // verticalScroll gives the empty state a scrollable child, so pull-to-refresh
                    // still works when there is no grid.
                    Column(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        EmptyState(
                            title = "暂无视频",
                            subtitle = "下拉刷新试试",
                            icon = painterResource(R.drawable.ic_nav_explore),
                        )
                    }
                }
                else -> {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize(),
                        state = gridState,
                        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Keying by id keeps item state stable across refresh and paging; lazy
                        // grid keys must be unique.
                        items(state.videos, key = { it.id }) { video ->
                            VideoCard(
                                title = video.title,
                                coverUrl = video.coverUrl.orEmpty(),
                                hotScore = video.hotScore,
                                durationSec = video.duration,
                                playLimited = video.playLimited,
                                contentType = video.contentType,
                                difficulty = video.displayDifficulty,
                                difficultyLevel = video.difficultyLevel,
                                onClick = { navigateToPlayer(context, video, state.videos) },
                                onMoreClick = { videoActions.show(video) },
                                onLongClick = { videoActions.show(video) },
                                creator = video.creator,
                            )
                        }
                        // The footer spans all three columns and is counted in totalItemsCount,
                        // which the load-more threshold uses.
                        item(span = { GridItemSpan(3) }) {
                            ListEndFooter(
                                hasMore = state.hasMore,
                                isLoadingMore = state.isLoadingMore,
                                onRequestContent = contentRequestAction,
                            )
                        }
                    }
                }
            }
            // Draws the indicator only while it is being pulled or while a refresh is running.
            if (pullState.progress > 0f || pullState.isRefreshing) {
                PullToRefreshContainer(
                    state = pullState,
                    modifier = Modifier.align(Alignment.TopCenter),
                )
            }
            // Placed last in the Box, so the snackbar is drawn over the grid at the bottom.
            SnackbarHost(
                hostState = snackbarHost,
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
    }
}

/**
 * Opens the player on the tapped video and passes the full list that is currently loaded.
 */
private fun navigateToPlayer(
    context: android.content.Context,
    video: VideoInfo,
    videos: List<VideoInfo>,
) {
    // Returns without doing anything when the context is not an Activity.
    val activity = context as? android.app.Activity ?: return
    // Each item is converted with toJava, and the converted list is wrapped in a new ArrayList for
    // the start call.
    PlayerActivity.start(activity, video.toJava(), ArrayList(videos.map { it.toJava() }))
}
