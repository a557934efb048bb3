/*
 * Lays out ranking boards as a grid of equal-width columns, each listing ranked rows, and
 * separately lays out one board's keywords as a grid of tappable suggestions. RankingBoardsSection
 * splits boards into rows of `columns` cells and gives each cell to BoardColumn, which draws the
 * title and one RankingRow per item. RankingRow chooses a video or a keyword as its label and tap
 * target, and RankBadge styles the rank number. Nothing is held as state; taps leave only through
 * the onVideoClick and onKeywordClick callbacks, and metric and subtitle text come from
 * RankingLayout.
 */
package com.dormevan.app.dance.ui.ranking

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.platform.testTag
import com.dormevan.app.dance.model.kt.RankingBoard
import com.dormevan.app.dance.model.kt.RankingBoardData
import com.dormevan.app.dance.model.kt.RankingItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

@Composable
fun RankingBoardsSection(
    boards: List<RankingBoardData>,
    columns: Int,
    onVideoClick: (VideoInfo) -> Unit,
    onKeywordClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn for an empty list or a non-positive column count, and the check must come
    // first because chunked throws on a size of zero or less.
    if (boards.isEmpty() || columns <= 0) return
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // For example, 5 boards with 2 columns give rows of 2, 2 and 1 boards, and the last row
        // gets one Spacer.
        boards.chunked(columns).forEach { rowBoards ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // Each board gets the same weight, so the row width is split evenly and every
                // board column is the same width whatever its content.
                rowBoards.forEach { data ->
                    BoardColumn(
                        data = data,
                        onVideoClick = onVideoClick,
                        onKeywordClick = onKeywordClick,
                        modifier = Modifier.weight(1f, fill = true),
                    )
                }
                // Pad a short last row with empty cells so the columns stay aligned.
                repeat(columns - rowBoards.size) {
                    // The Spacer takes the same weight as a board, so a lone board in the last row
                    // stays one column wide instead of stretching across the row.
                    Spacer(modifier = Modifier.weight(1f, fill = true))
                }
            }
        }
    }
}

@Composable
fun KeywordSuggestionSection(
    data: RankingBoardData,
    columns: Int,
    onKeywordClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val board = data.board
    val colors = DanceTheme.colors
    // Null and blank keywords are dropped, repeats are collapsed in first-seen order, and at most
    // 15 are kept; for example "a", "", "a", "b" becomes "a", "b".
    val keywords = data.items.orEmpty()
        .mapNotNull { it.keyword?.takeIf { keyword -> keyword.isNotBlank() } }
        .distinct()
        .take(15)
    // Filtering runs before this check, so a board whose keywords are all blank draws nothing at
    // all rather than a lone title.
    if (board == null || keywords.isEmpty() || columns <= 0) return

    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("keyword_suggestion_${board.id}"),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = board.title.orEmpty(),
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(bottom = 4.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // With 15 keywords and 4 columns this gives rows of 4, 4, 4 and 3, and the short row is
        // padded below.
        keywords.chunked(columns).forEach { rowKeywords ->
            Row(
                modifier = Modifier.fillMaxWidth(),
            ) {
                rowKeywords.forEach { keyword ->
                    Text(
                        text = keyword,
                        modifier = Modifier
                            .weight(1f, fill = true)
                            .heightIn(min = 64.dp)
                            .clickable { onKeywordClick(keyword) }
                            .semantics {
                                // Screen readers announce the keyword together with a search
                                // prefix rather than the bare text.
                                contentDescription = "搜索 $keyword"
                            }
                            .padding(horizontal = 4.dp, vertical = 16.dp),
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.bodyLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Pad a short last row with empty cells so the columns stay aligned.
                repeat(columns - rowKeywords.size) {
                    Spacer(modifier = Modifier.weight(1f, fill = true))
                }
            }
        }
    }
}

@Composable
private fun BoardColumn(
    data: RankingBoardData,
    onVideoClick: (VideoInfo) -> Unit,
    onKeywordClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A board entry without board metadata draws nothing, but its cell in the parent row still
    // takes its weight and shows as a blank slot.
    val board = data.board ?: return
    val items = data.items.orEmpty()
    val colors = DanceTheme.colors
    Column(
        modifier = modifier.testTag("ranking_board_${board.id}"),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = board.title.orEmpty(),
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(bottom = 8.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // An empty board shows a placeholder line so the column is not just a title.
        if (items.isEmpty()) {
            Text(
                text = "这个榜还没有内容",
                color = colors.textTertiary,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(vertical = 16.dp),
            )
        } else {
            // Every item is drawn with no cap, unlike the 15-keyword limit in the suggestion
            // section.
            items.forEach { entry ->
                RankingRow(
                    board = board,
                    item = entry,
                    onVideoClick = onVideoClick,
                    onKeywordClick = onKeywordClick,
                )
            }
        }
    }
}

@Composable
private fun RankingRow(
    board: RankingBoard,
    item: RankingItem,
    onVideoClick: (VideoInfo) -> Unit,
    onKeywordClick: (String) -> Unit,
) {
    val colors = DanceTheme.colors
    val video = item.video
    val keyword = item.keyword
    // This may be null, and then no metric text is drawn at the end of the row.
    val metricText = RankingLayout.metricTextOf(board, item)
    // A video takes priority over a keyword, in the same order as the click handler below, so the
    // spoken label always matches what a tap does.
    val description = when {
        video != null -> "第 ${item.rank} 名，播放 ${video.title}"
        !keyword.isNullOrBlank() -> "第 ${item.rank} 名，搜索 $keyword"
        else -> "第 ${item.rank} 名"
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .clickable {
                // If there is neither a video nor a non-blank keyword, the row can still be tapped
                // but nothing happens.
                when {
                    video != null -> onVideoClick(video)
                    !keyword.isNullOrBlank() -> onKeywordClick(keyword)
                    else -> Unit
                }
            }
            .semantics { contentDescription = description }
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RankBadge(rank = item.rank)
        // The cover is drawn only for video items, so keyword rows put their text right after the
        // badge.
        if (video != null) {
            VideoCoverImage(
                coverUrl = video.coverUrl,
                contentDescription = null,
                modifier = Modifier
                    .width(84.dp)
                    .heightIn(min = 48.dp)
                    .size(width = 84.dp, height = 48.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
            )
        }
        Column(
            modifier = Modifier.weight(1f, fill = true),
            verticalArrangement = Arrangement.Top,
        ) {
            // The title falls back to the keyword, and to an empty string when there is neither.
            Text(
                text = video?.title ?: keyword.orEmpty(),
                color = colors.textPrimary,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The subtitle is built from the first tag and the duration; keyword rows get an empty
            // string and so no second line.
            val subtitle = video?.let {
                RankingLayout.subtitleOf(
                    it.tags.firstOrNull(),
                    it.duration,
                )
            }.orEmpty()
            // An empty subtitle is skipped so the single title line stays centred vertically in
            // the row.
            if (subtitle.isNotEmpty()) {
                Text(
                    text = subtitle,
                    color = colors.textTertiary,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        metricText?.let {
            Text(
                text = it,
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun RankBadge(rank: Int) {
    val colors = DanceTheme.colors
    // Rank 1 gets rankFirst, ranks 2 and 3 get rankRunnerUp, and every other value, including zero
    // or negative, gets the tertiary text color.
    val rankColor = when (rank) {
        1 -> colors.rankFirst
        2, 3 -> colors.rankRunnerUp
        else -> colors.textTertiary
    }
    val fontWeight = if (rank in 1..3) FontWeight.Bold else FontWeight.Normal
    // The fixed 32dp width with centred text keeps titles lined up across rows whether the rank
    // has one digit or two.
    Text(
        text = rank.toString(),
        modifier = Modifier.width(32.dp),
        color = rankColor,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = fontWeight,
        textAlign = TextAlign.Center,
        maxLines = 1,
    )
}
