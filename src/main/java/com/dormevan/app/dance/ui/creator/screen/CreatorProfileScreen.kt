package com.dormevan.app.dance.ui.creator.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.component.ListEndFooter
import com.dormevan.app.dance.feedback.rememberContentRequestAction
import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.DanceOverlayBackRow
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.component.LocalVideoActions
import com.dormevan.app.dance.ui.compose.component.VideoCard
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.util.creatorWorksLabel
import com.dormevan.app.dance.ui.search.screen.SearchContentStatus
import com.dormevan.app.dance.ui.search.screen.navigateToPlayer

private const val HeroBaseScrimAlpha = 0.35f
private const val HeroBottomFadeStart = 0.62f
private const val HeroTextScrimAlpha = 0.85f
private val HeroHeight = 232.dp
private val HeroAvatarSize = 112.dp
private val HeroGapAfterAvatar = 20.dp
private val HeroTextScrimWidth = 560.dp

/**
 * Returns null when the total can't be known yet. Example: declared 0 with 37 loaded gives 37 once
 * every page is in, and null while more pages may follow.
 */
internal fun effectiveWorksCount(
    declaredCount: Long,
    loadedCount: Int,
    isComplete: Boolean,
): Long? = when {
    // A positive server count always wins over the loaded size. Zero or negative is treated as
    // unknown, not as "no works".
    declaredCount > 0L -> declaredCount
    // Only after the last page is the loaded size the true total.
    isComplete -> loadedCount.toLong()
    else -> null
}

@Composable
internal fun CreatorProfileHero(
    creator: CreatorItem,
    worksCount: Long?,
    onBack: () -> Unit,
) {
    val colors = DanceTheme.colors

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(HeroHeight)
            .background(colors.bgCard),
    ) {
        Image(
            painter = painterResource(R.drawable.creator_profile_hero),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Layers paint in order. A uniform dim comes first, then a left-side scrim behind the
        // text, then a fade into the page background.
        Box(modifier = Modifier.fillMaxSize().background(colors.bgMain.copy(alpha = HeroBaseScrimAlpha)))
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(colors.bgMain.copy(alpha = HeroTextScrimAlpha), Color.Transparent),
                        startX = 0f,
                        endX = with(LocalDensity.current) { HeroTextScrimWidth.toPx() },
                    ),
                ),
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        HeroBottomFadeStart to Color.Transparent,
                        1f to colors.bgMain,
                    ),
                ),
        )
        Column(modifier = Modifier.fillMaxSize()) {
            DanceOverlayBackRow(
                onBack = onBack,
                contentColor = colors.textPrimary,
            )
            // weight(1f) gives the avatar row all of the hero height left below the back row, and
            // the row is centred in it.
            Row(
                modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank URL skips the image request and draws the icon placeholder at the same
                // size and shape.
                if (!creator.avatarUrl.isBlank()) {
                    AsyncImage(
                        model = creator.avatarUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .size(HeroAvatarSize)
                            .clip(CircleShape)
                            .background(colors.bgCard),
                        error = painterResource(R.drawable.ic_avatar_person),
                        placeholder = painterResource(R.drawable.ic_avatar_person),
                    )
                } else {
                    Box(
                        modifier = Modifier
                            .size(HeroAvatarSize)
                            .clip(CircleShape)
                            .background(colors.bgCard),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_avatar_person),
                            contentDescription = null,
                            modifier = Modifier.size(HeroAvatarSize / 2),
                            tint = colors.textSecondary,
                        )
                    }
                }
                Spacer(modifier = Modifier.width(HeroGapAfterAvatar))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = creator.name,
                        color = colors.textPrimary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                    )
                    // The description and its spacer are left out entirely when blank, so the name
                    // sits directly above the works label.
                    if (!creator.description.isBlank()) {
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = creator.description,
                            color = colors.textSecondary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = creatorWorksLabel(worksCount),
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
                    )
                }
            }
        }
    }
}

/**
 * Hosts a full-screen state as the single item of a [LazyColumn].
 */
@Composable
private fun CreatorProfileStateSlot(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The lazy list gives the pull-to-refresh nested scroll connection a scrollable child, so
    // loading, error and empty states can still be pulled.
    LazyColumn(modifier = modifier) {
        item {
            content()
        }
    }
}

/**
 * Shown when the creator has no videos to display.
 */
@Composable
private fun CreatorProfileEmpty(
    creatorName: String,
    modifier: Modifier = Modifier,
) {
    CreatorProfileStateSlot(modifier = modifier) {
        EmptyState(
            modifier = Modifier.fillMaxSize(),
            title = if (creatorName.isBlank()) "这位老师暂时没有舞蹈" else "$creatorName 暂时没有舞蹈",
            subtitle = "可以先去目录页看看其他老师",
            icon = painterResource(R.drawable.ic_avatar_person),
            actionText = null,
            onAction = {},
        )
    }
}

/**
 * Shown when loading the creator's videos failed. Shows the error message, or a fixed
 * hint when there is none, and lets the user retry.
 */
@Composable
private fun CreatorProfileError(
    message: String?,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    CreatorProfileStateSlot(modifier = modifier) {
        EmptyState(
            modifier = Modifier.fillMaxSize(),
            title = "加载失败",
            subtitle = message ?: "请检查网络后重新加载",
            icon = painterResource(R.drawable.ic_nav_explore),
            actionText = "重新加载",
            onAction = onRetry,
        )
    }
}

/**
 * The blocking loading state, shown inside the state slot.
 */
@Composable
private fun CreatorProfileLoading(modifier: Modifier = Modifier) {
    val colors = DanceTheme.colors
    CreatorProfileStateSlot(modifier = modifier.fillMaxSize().semantics { }) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(color = colors.primary)
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "正在加载老师的舞蹈",
                color = colors.textPrimary,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreatorProfileScreen(
    viewModel: CreatorProfileViewModel,
    creator: CreatorItem,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val videoActions = LocalVideoActions.current
    val colors = DanceTheme.colors
    val pullRefreshState = rememberPullToRefreshState()

    // A pull gesture that reached the refreshing state triggers a reload.
    if (pullRefreshState.isRefreshing) {
        // Keyed on Unit inside the condition, so it runs once each time the indicator enters the
        // refreshing state, not on every recomposition. It is cancelled if the indicator leaves
        // that state first.
        LaunchedEffect(Unit) { viewModel.refresh() }
    }

    // Close the pull indicator once the view model is no longer refreshing.
    LaunchedEffect(uiState.isRefreshing) {
        // The indicator is ended only when it is itself refreshing. A view-model refresh started
        // elsewhere never touches it.
        if (!uiState.isRefreshing && pullRefreshState.isRefreshing) {
            pullRefreshState.endRefresh()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .nestedScroll(pullRefreshState.nestedScrollConnection),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.bgMain),
        ) {
            CreatorProfileHero(
                creator = uiState.creator,
                worksCount = effectiveWorksCount(
                    declaredCount = uiState.creator.resourceCount,
                    loadedCount = uiState.videos.size,
                    isComplete = uiState.status == SearchContentStatus.CONTENT &&
                        !uiState.hasMore &&
                        !uiState.isLoadingMore,
                ),
                onBack = onBack,
            )

            when (uiState.status) {
                SearchContentStatus.LOADING -> {
                    // Each state takes weight(1f) so it fills the space under the fixed-height
                    // hero.
                    CreatorProfileLoading(modifier = Modifier.weight(1f))
                }
                SearchContentStatus.ERROR -> {
                    CreatorProfileError(
                        message = uiState.errorMessage,
                        onRetry = { viewModel.loadVideos() },
                        modifier = Modifier.weight(1f),
                    )
                }
                SearchContentStatus.EMPTY -> {
                    CreatorProfileEmpty(
                        creatorName = creator.name,
                        modifier = Modifier.weight(1f),
                    )
                }
                SearchContentStatus.CONTENT -> {
                    CreatorProfileVideoGrid(
                        videos = uiState.videos,
                        hasMore = uiState.hasMore,
                        isLoadingMore = uiState.isLoadingMore,
                        loadMoreError = uiState.loadMoreError,
                        onLoadMore = viewModel::loadMore,
                        onRetryLoadMore = viewModel::retryLoadMore,
                        onVideoClick = { video ->
                            // The loaded videos become the playback queue.
                            navigateToPlayer(context, video, uiState.videos)
                        },
                        onVideoLongClick = videoActions::show,
                        modifier = Modifier.weight(1f),
                    )
                }
                // Nothing is drawn below the hero until loading begins.
                SearchContentStatus.IDLE -> Unit
            }
        }
        // The indicator sits on top of the content and is only shown while it is pulled
        // or refreshing.
        if (pullRefreshState.progress > 0f || pullRefreshState.isRefreshing) {
            PullToRefreshContainer(
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
    }
}

/**
 * A vertically-scrolling grid of the creator's videos with adaptive column breakpoints.
 * Loads the next page when the user approaches the bottom and surfaces a load-more failure
 * with a retry affordance.
 */
@Composable
private fun CreatorProfileVideoGrid(
    videos: List<VideoInfo>,
    hasMore: Boolean,
    isLoadingMore: Boolean,
    loadMoreError: String?,
    onLoadMore: () -> Unit,
    onRetryLoadMore: () -> Unit,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
    val dimens = DanceTheme.dimens
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.toFloat()
    val contentRequestAction = rememberContentRequestAction()
    // Breakpoints are tested from the largest down, so a width meeting both thresholds gets the
    // large column count.
    val columns = when {
        screenWidthDp >= dimens.searchGridBreakpointLarge.value -> dimens.searchGridColumnsLarge
        screenWidthDp >= dimens.searchGridBreakpointMedium.value -> dimens.searchGridColumnsMedium
        else -> dimens.searchGridColumnsSmall
    }
    val gridState = rememberLazyGridState()
    val shouldLoadMore by remember {
        derivedStateOf {
            val layoutInfo = gridState.layoutInfo
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Nothing triggers while the grid has no layout yet. This also covers lastVisible
            // defaulting to 0.
            layoutInfo.totalItemsCount > 0 &&
                lastVisible >= layoutInfo.totalItemsCount - 3 // prefetch threshold
        }
    }

    // hasMore and isLoadingMore are keys so the check runs again when a page finishes. If the
    // bottom is still in view, the next page loads without any further scrolling.
    LaunchedEffect(shouldLoadMore, hasMore, isLoadingMore) {
        if (shouldLoadMore && hasMore && !isLoadingMore) onLoadMore()
    }

    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        state = gridState,
        modifier = modifier
            .fillMaxSize()
            .semantics { },
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Ids must be unique across all loaded pages, because lazy grids reject duplicate keys.
        items(videos, key = { it.id }) { video ->
            VideoCard(
                video = video,
                onClick = { onVideoClick(video) },
                onLongClick = { onVideoLongClick(video) },
            )
        }
        // The footer spans the whole row. An error takes precedence over the spinner, and the
        // request entry appears only after the last page. While more pages are pending and idle,
        // it stays empty.
        item(span = { GridItemSpan(maxLineSpan) }) {
            if (loadMoreError != null) {
                Text(
                    text = loadMoreError,
                    modifier = Modifier.clickable { onRetryLoadMore() },
                )
            } else if (isLoadingMore) {
                CircularProgressIndicator()
            } else if (!hasMore) {
                ListEndFooter(hasMore = false, onRequestContent = contentRequestAction)
            }
        }
    }
}
