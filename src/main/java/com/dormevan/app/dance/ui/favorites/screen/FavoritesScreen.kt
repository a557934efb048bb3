/*
 * Shows the signed-in user's favorite videos as a pull-to-refresh page, with data coming from
 * FavoritesViewModel.uiState and reloads triggered by refresh(). When the list is empty and not
 * loading, it shows one of two empty states depending on guestLocked; otherwise it shows a
 * three-column grid of VideoCards ending in a footer. Tapping a card opens PlayerActivity with the
 * tapped video and the whole list. The more button and long-press open the shared
 * VideoActionsState sheet, and that sheet's callback refreshes the list.
 */
package com.dormevan.app.dance.ui.favorites.screen

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.DanceTopBar
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.component.VideoCard
import com.dormevan.app.dance.ui.compose.component.VideoActionsState
import com.dormevan.app.dance.ui.compose.component.LocalVideoActions
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.player.PlayerActivity

/**
 * 我的收藏 —— overlay 二级页（Compose）。
 * 进入时刷新；支持下拉刷新；空列表时按是否游客锁定显示不同空态。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: FavoritesViewModel = viewModel(),
) {
    // Every branch below reads this snapshot; a new value emitted by the ViewModel's flow triggers
    // recomposition.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val colors = DanceTheme.colors
    // Comes from a composition local that an ancestor provides; the more button and long-press
    // both use this same instance.
    val state: VideoActionsState = LocalVideoActions.current

    // Keyed on Unit, so it runs once each time the screen enters composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    val pullState = rememberPullToRefreshState()
    // The effect inside this if joins composition when isRefreshing turns true and leaves when it
    // turns false. A later pull therefore launches it again, giving one refresh() per pull.
    if (pullState.isRefreshing) {
        LaunchedEffect(Unit) { viewModel.refresh() }
    }
    // 加载结束后收起下拉刷新指示器
    LaunchedEffect(uiState.isLoading, pullState.isRefreshing) {
        // Keyed on isLoading and isRefreshing, so it re-runs when either flips. It reads the
        // ViewModel's current state, because a load that finished without suspending never shows
        // in uiState, and hides the indicator once that load has finished.
        if (!viewModel.uiState.value.isLoading && pullState.isRefreshing) pullState.endRefresh()
    }

    // nestedScroll feeds drags from the grid or the empty column into pullState; the indicator is
    // drawn on top of the content inside this Box.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bgMain, RectangleShape)
            .nestedScroll(pullState.nestedScrollConnection),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            OverlayHeader(title = "我的收藏", onBack = onBack)
            // While loading, an empty list falls through to the grid branch, which then shows only
            // the footer.
            if (uiState.favorites.isEmpty() && !uiState.isLoading) {
                // verticalScroll makes this column scrollable even though it is short, so a pull
                // gesture still reaches nestedScroll when there is no grid.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // 游客未登录 → 提示登录；已登录但为空 → 引导去发现。两处按钮都回上一级。
                    if (uiState.guestLocked) {
                        // Both empty states call onBack, so either button only returns to the
                        // previous page.
                        EmptyState(
                            title = "登录后才能收藏",
                            subtitle = "收藏跟着账号走，换台机器也还在。请到「我的」里登录",
                            icon = painterResource(R.drawable.ic_nav_favorite),
                            actionText = "回「我的」",
                            onAction = onBack,
                        )
                    } else {
                        // Shown when the user is signed in but the list is empty; the icon and
                        // text point the user toward the explore page.
                        EmptyState(
                            title = "还没有收藏的舞曲",
                            subtitle = "去发现页逛逛，收藏喜欢的广场舞吧",
                            icon = painterResource(R.drawable.ic_nav_explore),
                            actionText = "去发现",
                            onAction = onBack,
                        )
                    }
                }
            } else {
                // Column width is (width − 40dp padding − 24dp gaps) / 3. For example, 400dp gives
                // 112dp per card.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // items key = VideoInfo.id
                    items(
                        uiState.favorites,
                        key = { it.id },
                    ) { video ->
                        VideoCard(
                            title = video.title,
                            coverUrl = video.coverUrl.orEmpty(),
                            hotScore = video.hotScore,
                            durationSec = video.duration,
                            favoriteCount = video.favoriteCount,
                            playLimited = video.playLimited,
                            contentType = video.contentType,
                            difficulty = video.displayDifficulty,
                            difficultyLevel = video.difficultyLevel,
                            onClick = { navigateToPlayer(context, video, uiState.favorites) },
                            onMoreClick = { state.show(video) { _, _ -> viewModel.refresh() } },
                            onLongClick = { state.show(video) { _, _ -> viewModel.refresh() } },
                            creator = video.creator,
                        )
                    }
                    // 页脚占满 3 列
                    item(span = { GridItemSpan(3) }) {
                        // The span of 3 must match GridCells.Fixed(3) so the footer fills a whole
                        // row.
                        Text(
                            text = "— 已到底了 —",
                            fontSize = 10.sp,
                            color = DanceTheme.colors.textTertiary,
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp),
                        )
                    }
                }
            }
        }
        // The container is only added while the user is pulling or a refresh is running, so
        // nothing is drawn when the page is at rest.
        if (pullState.progress > 0f || pullState.isRefreshing) {
            PullToRefreshContainer(
                state = pullState,
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
    }
}

/** overlay 二级页头部（标题 + 返回钮）。 */
@Composable
private fun OverlayHeader(
    title: String,
    onBack: () -> Unit,
) {
    // Only forwards title and onBack to DanceTopBar.
    DanceTopBar(
        title = title,
        onBack = onBack,
    )
}

/**
 * 网格点击 → 入播放（列表语境）。
 * context 为 Activity 时全量转换 favorites → 跳；非 Activity 不跳。
 */
private fun navigateToPlayer(
    context: Context,
    video: VideoInfo,
    list: List<VideoInfo>,
) {
    // A non-Activity context returns silently, so the tap does nothing.
    val activity = context as? Activity ?: return
    // Each VideoInfo is converted with toJava() and copied into an ArrayList, passing the tapped
    // video plus the full list in its current order.
    PlayerActivity.start(
        activity,
        video.toJava(),
        ArrayList(list.map { it.toJava() }),
    )
}
