/*
 * Draws the search result area for one SearchContentStatus: a centred spinner while loading, an
 * error state whose action calls onRetry, an empty state whose action calls onRequestContent, or a
 * grid of video cards followed by a full-width request prompt. Before any branch runs, the grid's
 * column count is picked by comparing the current screen width with the theme breakpoints. The
 * composable holds no state of its own. Everything it shows comes from its parameters, and every
 * tap goes straight back through a callback, so the caller decides which status and results come
 * next.
 */
package com.dormevan.app.dance.ui.search.screen

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.component.VideoCard
import com.dormevan.app.dance.ui.compose.component.DanceSecondaryButton as SecondaryButton
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

private val SearchDecorativeAmberGlow = Color(0xBFFFB03A)

/**
 * Driven only by its arguments. onRequestContent defaults to a no-op, so unless the caller
 * supplies it, the empty-state action and the prompt button under the grid do nothing when tapped.
 * modifier is applied only to the outer column; the inner layouts start from a fresh Modifier.
 */
@Composable
fun SearchResultContent(
    status: SearchContentStatus,
    results: List<VideoInfo>,
    errorMessage: String?,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoLongClick: (VideoInfo) -> Unit,
    onRequestContent: () -> Unit = {},
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val danceColors = DanceTheme.colors
    val danceDimens = DanceTheme.dimens
    // Reading LocalConfiguration.current makes this composable recompose when the configuration
    // changes, which is what lets the column count below be recalculated.
    val config = LocalConfiguration.current
    // screenWidthDp follows the current orientation, so the column count can change on rotation.
    // The breakpoints are checked largest first.
    val screenWidth = config.screenWidthDp.dp
    // Both comparisons are inclusive, so a width exactly on a breakpoint gets that breakpoint's
    // count. For example, if the medium breakpoint were 600dp, a 600dp screen would get
    // searchGridColumnsMedium, while a 599dp screen would fall through to searchGridColumnsSmall.
    val gridColumns = when {
        screenWidth >= danceDimens.searchGridBreakpointLarge -> danceDimens.searchGridColumnsLarge
        screenWidth >= danceDimens.searchGridBreakpointMedium -> danceDimens.searchGridColumnsMedium
        else -> danceDimens.searchGridColumnsSmall
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .semantics {
                // A polite live region lets accessibility services announce status changes without
                // interrupting current speech.
                liveRegion = LiveRegionMode.Polite
            },
    ) {
        // Any status not listed leaves this column empty.
        when (status) {
            // Only this branch is drawn, so earlier results do not stay on screen while a search
            // is running.
            SearchContentStatus.LOADING -> {
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier.fillMaxSize(),
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(
                            color = danceColors.primary,
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = "正在搜索舞蹈",
                            color = danceColors.textPrimary,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }

            // A null errorMessage falls back to the built-in subtitle, so the user always sees
            // some hint. The action only calls onRetry; this composable does not retry anything
            // itself.
            SearchContentStatus.ERROR -> {
                EmptyState(
                    title = "加载失败",
                    subtitle = errorMessage ?: "请检查网络后重新加载",
                    icon = painterResource(R.drawable.ic_nav_explore),
                    actionText = "重新加载",
                    onAction = onRetry,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // The action here uses the same onRequestContent callback as the prompt under the
            // grid, so both entry points lead to the same request flow.
            SearchContentStatus.EMPTY -> {
                EmptyState(
                    title = "没找到这首",
                    subtitle = "告诉我们您想跳哪首，我们去找",
                    icon = painterResource(R.drawable.ic_nav_explore),
                    actionText = "告诉我们",
                    onAction = onRequestContent,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // gridColumns must be positive, because GridCells.Fixed rejects a count of zero or
            // less. Card width is the screen width minus 40dp of side padding and 16dp for each
            // gap between columns. For example, three columns on a 400dp screen give (400 - 40 - 2
            // × 16) / 3 ≈ 109dp per card.
            SearchContentStatus.CONTENT -> {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(gridColumns),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Keys must be unique within results, because LazyVerticalGrid throws on
                    // duplicate keys. Stable keys keep item state and scroll position attached to
                    // the same video when results change.
                    items(results, key = { it.id }) { video ->
                        VideoCard(
                            coverUrl = video.coverUrl.orEmpty(),
                            hotScore = video.hotScore,
                            durationSec = video.duration,
                            title = video.title,
                            onClick = { onVideoClick(video) },
                            onLongClick = { onVideoLongClick(video) },
                        )
                    }
                    // Spans the full row so the request prompt always sits on its own line after
                    // the last card. It still shows when CONTENT arrives with an empty results
                    // list.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp),
                        ) {
                            Text(
                                text = "没找到这首？",
                                color = danceColors.textPrimary,
                                style = DanceTheme.typography.bodyMedium,
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            // UI tests can find this button by the tag from SearchTagConstants, so
                            // the tag should be changed through that constant and not here alone.
                            SecondaryButton(
                                text = "告诉我们",
                                onClick = onRequestContent,
                                modifier = Modifier.testTag(SearchTagConstants.REQUEST_CONTENT_BUTTON),
                            )
                        }
                    }
                }
            }

            else -> {}
        }
    }
}
