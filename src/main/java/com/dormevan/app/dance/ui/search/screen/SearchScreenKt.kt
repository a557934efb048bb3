/*
 * Chooses what the creator results area of the search screen shows. It first keeps only creators
 * that have at least one resource, and treats a CONTENT status with no such creators as EMPTY. The
 * resulting status then selects one of four views: a spinner, an error state with a retry action,
 * an empty state that changes with hasQuery, or a two-column grid. Creator clicks and retries go
 * back to the caller through its callbacks.
 */
package com.dormevan.app.dance.ui.search.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * Test tag strings kept as constants so UI tests and the components that use them share the same
 * values.
 */
const val HistoryChipTestTag = "search_history_chip"
const val SearchSubmitTestTag = "search_submit"

// Creator result content of the search screen, which picks a view for loading, error, empty and loaded states.
@Composable
fun CreatorResultContent(
    status: SearchContentStatus,
    creators: List<CreatorItem>,
    errorMessage: String?,
    onCreatorClick: (CreatorItem) -> Unit,
    onRetry: () -> Unit,
    hasQuery: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    // Every branch uses this same modifier, so each state view fills the whole area.
    val stateModifier = modifier.fillMaxSize().semantics { }
    // The filter reruns only when the creators key changes, not on every recomposition; creators
    // with a resourceCount of zero or less are dropped.
    val visibleCreators = remember(creators) { creators.filter { it.resourceCount > 0 } }
    // For example, a CONTENT status with three creators whose resourceCount is 0 becomes EMPTY.
    // Other statuses pass through unchanged, even when the list is empty.
    val effectiveStatus = if (status == SearchContentStatus.CONTENT && visibleCreators.isEmpty()) {
        SearchContentStatus.EMPTY
    } else {
        status
    }
    when (effectiveStatus) {
        // IDLE shows the same spinner as LOADING.
        SearchContentStatus.LOADING,
        SearchContentStatus.IDLE,
        -> ScrollableStateSlot(stateModifier, Alignment.Center) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(color = colors.primary)
                Spacer(Modifier.height(16.dp))
                Text("正在加载舞蹈老师", color = colors.textPrimary, style = MaterialTheme.typography.bodyLarge)
            }
        }
        // When errorMessage is null, the subtitle falls back to a fixed network hint; the action
        // button calls onRetry.
        SearchContentStatus.ERROR -> ScrollableStateSlot(stateModifier) {
            EmptyState(
                modifier = Modifier.fillMaxSize(),
                title = "老师加载失败",
                subtitle = errorMessage ?: "请检查网络后重新加载",
                icon = painterResource(R.drawable.ic_avatar_person),
                actionText = "重新加载",
                onAction = onRetry,
            )
        }
        // With a query, the state gets an icon and no line art; without one, it gets line art and
        // no icon.
        SearchContentStatus.EMPTY -> ScrollableStateSlot(stateModifier) {
            EmptyState(
                modifier = Modifier.fillMaxSize(),
                title = if (hasQuery) "没有找到这位老师" else "还没有可选择的舞蹈老师",
                subtitle = if (hasQuery) "换个名字试试，或到「老师」页看全部" else "关联舞蹈作品后会显示在这里",
                icon = if (hasQuery) painterResource(R.drawable.ic_avatar_person) else null,
                lineArt = if (!hasQuery) painterResource(R.drawable.art_empty_creators) else null,
            )
        }
        // Uses exactly two columns, whatever the screen width.
        SearchContentStatus.CONTENT -> LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = stateModifier,
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // Keys must be unique per item, since Compose lazy grids throw on duplicate keys. Two
            // visible creators sharing an id would crash here.
            items(visibleCreators, key = { it.id }) { creator ->
                CreatorRow(item = creator, onClick = { onCreatorClick(creator) })
            }
        }
    }
}
