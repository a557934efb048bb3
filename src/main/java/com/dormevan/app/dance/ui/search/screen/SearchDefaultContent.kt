/*
 * Shows the search screen's idle content: a search prompt when there are neither ranking boards
 * nor history, otherwise either the wide layout or a single scrolling column of history followed
 * by rankings. DefaultContent picks the layout from the current screen width and passes every
 * callback through unchanged, so all history and ranking state is owned by callers. HistoryItem is
 * the pill for one past keyword, which searches on tap and deletes on long press.
 * ScrollableStateSlot places any content as the only item of a lazy column.
 */
package com.dormevan.app.dance.ui.search.screen

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.kt.RankingBoardData
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.theme.DanceColors
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.ranking.KeywordSuggestionSection
import com.dormevan.app.dance.ui.ranking.RankingBoardsSection
import com.dormevan.app.dance.ui.ranking.RankingLayout

@Composable
internal fun DefaultContent(
    rankingBoards: List<RankingBoardData>,
    rankingColumns: Int,
    onRankingVideoClick: (VideoInfo) -> Unit,
    onRankingKeywordClick: (String) -> Unit,
    history: List<String>,
    onHistoryClick: (String) -> Unit,
    onHistoryDelete: (String) -> Unit,
    onClearHistory: () -> Unit,
) {
    val colors = DanceTheme.colors
    // The prompt appears only when both lists are empty; the early return stops anything else from
    // being composed.
    if (rankingBoards.isEmpty() && history.isEmpty()) {
        EmptyState(
            title = "搜舞名 / 舞团 / 教学",
            modifier = Modifier.fillMaxWidth(),
            subtitle = "输入关键词，找到您想跳的广场舞",
            icon = painterResource(R.drawable.ic_search),
        )
        return
    }

    // Screens at least 600dp wide use the wide layout.
    val isTablet = LocalConfiguration.current.screenWidthDp >= 600

    if (isTablet) {
        // The wide layout gets the same data and callbacks and arranges history and rankings
        // itself.
        WideDefaultContent(
            history = history,
            rankingBoards = rankingBoards,
            rankingColumns = rankingColumns,
            onRankingVideoClick = onRankingVideoClick,
            onRankingKeywordClick = onRankingKeywordClick,
            onHistoryClick = onHistoryClick,
            onHistoryDelete = onHistoryDelete,
            onClearHistory = onClearHistory,
        )
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
        ) {
            // With no history, both history items are skipped, so the rankings become the first
            // item in the list.
            if (history.isNotEmpty()) {
                item {
                    DefaultContentHistoryHeader(colors, onClearHistory)
                }
                item {
                    DefaultContentHistoryItems(history, onHistoryClick, onHistoryDelete)
                }
            }
            // The rankings follow, with the same sections as the wide layout.
            item {
                // This runs inside the item's composable lambda, so the boards are split again
                // whenever that item recomposes.
                val (keywordSections, mainRankingSections) = RankingLayout.splitByKind(rankingBoards)
                Column(verticalArrangement = Arrangement.spacedBy(24.dp)) {
                    // Only the first keyword section is shown: any further keyword boards are
                    // ignored, and an empty list shows nothing here.
                    keywordSections.firstOrNull()?.let { keywordBoard ->
                        KeywordSuggestionSection(
                            data = keywordBoard,
                            columns = RankingLayout.keywordColumnsFor(LocalConfiguration.current.screenWidthDp),
                            onKeywordClick = onRankingKeywordClick,
                        )
                    }
                    // A section with no board is kept, because the null-safe call yields null and
                    // null is not false; only a board that is explicitly disallowed is dropped.
                    // For sections A allowed, B without a board, C disallowed, D allowed and E
                    // allowed, the result is A, B, D.
                    RankingBoardsSection(
                        boards = mainRankingSections.filter { section -> section.board?.let(RankingLayout::isAllowedOnSearchPage) != false }.take(3),
                        columns = rankingColumns,
                        onVideoClick = onRankingVideoClick,
                        onKeywordClick = onRankingKeywordClick,
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HistoryItem(
    keyword: String,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    val colors = DanceTheme.colors
    // The clickable comes before the padding, so taps register on the whole padded box at least
    // 64dp wide, not just on the pill. The long-click label names the delete action for
    // accessibility services.
    Box(
        modifier = Modifier
            .testTag("search_history_chip")
            .widthIn(min = 64.dp)
            .combinedClickable(
                onLongClickLabel = "删除这条搜索记录",
                onLongClick = onDelete,
                onClick = onClick,
            )
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The background goes on before the padding, so the 18dp by 8dp inset sits inside the
        // pill, and the 50 percent corner radius gives fully rounded ends.
        Text(
            text = keyword,
            modifier = Modifier
                .background(colors.divider, RoundedCornerShape(50))
                .padding(horizontal = 18.dp, vertical = 8.dp),
            color = colors.textPrimary,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
internal fun ScrollableStateSlot(
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.Center,
    content: @Composable () -> Unit,
) {
    // Keyed on both arguments, so the lazy column receives the same content lambda until the
    // alignment or the content changes.
    val listContent = remember<LazyListScope.() -> Unit>(contentAlignment, content) {
        {
            item {
                Box(contentAlignment = contentAlignment) {
                    content()
                }
            }
        }
    }
    LazyColumn(
        modifier = modifier,
        content = listContent,
    )
}
