/*
 * Renders the home feed from the HomeViewModel state: a blank area while the first load runs, an
 * empty state when no hero video exists, and otherwise a hero pair followed by optional picks and
 * hot rows. Pull-to-refresh asks the view model to refresh and the indicator is closed once
 * isLoading turns false. Error messages go to a snackbar and are handed back through consumeError
 * after the snackbar is dismissed. Video taps are tracked in Analytics and open PlayerActivity
 * with the tapped video and the whole allVideos list as the queue.
 */
package com.dormevan.app.dance.ui.home.screen

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.component.LocalVideoActions
import com.dormevan.app.dance.ui.compose.component.SectionTitle
import com.dormevan.app.dance.ui.compose.component.VerticalScrollbar
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.player.PlayerActivity
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val colors = DanceTheme.colors
    
    // 本地视频操作（从 CompositionLocal 获取）
    val videoActions = LocalVideoActions.current
    
    // 垂直滚动状态
    val scrollState = rememberScrollState()
    
    // This single pull-to-refresh state drives the nested scroll connection, the refresh trigger,
    // and whether the indicator is visible.
    val state = rememberPullToRefreshState()
    
    // The effect enters composition when a refresh starts, so refresh is called once per pull, and
    // it leaves when isRefreshing turns false, so the next pull starts it again.
    if (state.isRefreshing) {
        LaunchedEffect(Unit) { viewModel.refresh() }
    }
    
    // Keyed on isLoading, so this runs on each loading change and only closes the indicator once
    // loading has finished during a refresh.
    LaunchedEffect(uiState.isLoading) { 
        if (!uiState.isLoading && state.isRefreshing) state.endRefresh() 
    }
    
    LaunchedEffect(uiState.errorMessage) { 
        uiState.errorMessage?.let { 
            // Launched in the composable's scope rather than the effect's own, so the snackbar and
            // the consumeError call are not cancelled when errorMessage changes and restarts the
            // effect.
            scope.launch { 
                snackbarHostState.showSnackbar(it)
                viewModel.consumeError() 
            } 
        } 
    }
    
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(color = colors.bgMain)
            .nestedScroll(state.nestedScrollConnection)
    ) {
        // While the first load runs without a hero video, nothing is drawn here except the
        // scrollbar and the refresh indicator.
        if (uiState.isLoading && uiState.heroLeft == null) {
            // 加载中
        } else if (!uiState.isLoading && uiState.heroLeft == null) {
            // The empty state sits in a vertical scroll so a pull on it still reaches the
            // pull-to-refresh nested scroll connection.
            Column(Modifier.fillMaxSize().verticalScroll(scrollState), Arrangement.Center, Alignment.CenterHorizontally) {
                EmptyState("暂无推荐内容", subtitle = "下拉刷新试试", icon = painterResource(R.drawable.ic_nav_explore))
            }
        } else {
            // This lambda is not remembered, so it is rebuilt on each recomposition. It reads
            // allVideos from the current uiState, and a null title or id is sent to Analytics as
            // an empty string.
            val onVideoClick = { video: VideoInfo ->
                com.dormevan.app.dance.analytics.Analytics.track(
                    "button_click",
                    mapOf(
                        "button_id" to "video_card",
                        "button_label" to (video.title ?: ""),
                        "page_name" to "HomeScreen",
                        "video_id" to (video.id ?: "")
                    )
                )
                uiState.allVideos.let { allVideos ->
                    navigateToPlayer(context, video, allVideos)
                }
                Unit
            }
            // Rebuilt only when the CompositionLocal video actions object changes.
            val onVideoLongClick = remember(videoActions) {
                { video: VideoInfo -> videoActions.show(video) }
            }
            HomeContent(uiState, onVideoClick, onVideoLongClick, scrollState)
        }
        
        // 垂直滚动条
        VerticalScrollbar(
            scrollState = scrollState,
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight().padding(vertical = 8.dp)
        )
        
        // The indicator is shown only while the user is pulling (progress above zero) or while a
        // refresh is running.
        if (state.progress > 0f || state.isRefreshing) PullToRefreshContainer(state, Modifier.align(Alignment.TopCenter))
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }
}

@Composable
private fun HomeContent(
    state: HomeUiState,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
    scrollState: androidx.compose.foundation.ScrollState
) {
    val context = LocalContext.current

    // Track scroll depth
    LaunchedEffect(scrollState.maxValue) {
        snapshotFlow { scrollState.value }.collect { scrollY ->
            val maxScroll = scrollState.maxValue
            // A maxValue of 0 means the content fits the screen, and this check avoids dividing by
            // zero.
            if (maxScroll > 0) {
                val percent = (scrollY * 100 / maxScroll)
                if (percent > 80) {
                    // User scrolled to near bottom - track
                    val visibleCount = state.picks.size + state.hot.size
                    com.dormevan.app.dance.analytics.Analytics.track(
                        "video_list_scroll_depth",
                        mapOf(
                            "page_id" to "home",
                            "scroll_percent" to percent,
                            "visible_video_count" to visibleCount
                        )
                    )
                }
            }
        }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(scrollState),
        Arrangement.Top,
        Alignment.Start
    ) {
        // The hero click lambdas do nothing when their side's video is null.
        HomeHeroSection(
            state.heroLeft,
            state.heroRight,
            { state.heroLeft?.let { onVideoClick(it) } },
            { state.heroRight?.let { onVideoClick(it) } },
            Modifier.padding(20.dp, 16.dp)
        )
        // Each section and its title are left out entirely when its list is empty.
        if (state.picks.isNotEmpty()) {
            SectionTitle(
                "精选推荐",
                Modifier.padding(start = 20.dp, top = 10.dp, bottom = 8.dp),
                painterResource(R.drawable.ic_section_picks)
            )
            HomeVideoRow(
                state.picks,
                onVideoClick,
                onVideoLongClick = onVideoLongClick
            )
        }
        if (state.hot.isNotEmpty()) {
            SectionTitle(
                "热门推荐",
                Modifier.padding(start = 20.dp, top = 10.dp, bottom = 8.dp),
                painterResource(R.drawable.ic_section_hot)
            )
            HomeVideoRow(
                state.hot,
                onVideoClick,
                onVideoLongClick = onVideoLongClick
            )
        }
        Spacer(Modifier.height(16.dp))
    }
}

private fun navigateToPlayer(context: Context, info: VideoInfo, list: List<VideoInfo>) {
    // A Context that is not an Activity, such as a wrapped context, makes the tap open nothing.
    val activity = context as? Activity ?: return
    val startKt = info
    val queue = list
    // Both the start video and every queue entry are converted with toJava before they are passed,
    // and the queue is handed over as an ArrayList.
    PlayerActivity.start(
        activity,
        startKt.toJava(),
        ArrayList(queue.map { it.toJava() })
    )
}
