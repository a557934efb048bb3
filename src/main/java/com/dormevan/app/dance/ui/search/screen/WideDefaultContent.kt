/*
 * Builds the wide-screen search page shown when no query is entered, plus a helper that starts
 * playback for a chosen result. WideDefaultContent holds no state of its own: the caller passes
 * history, ranking boards and column count, and every tap goes back out through the callback
 * lambdas. Ranking boards pass through RankingLayout, which splits them into keyword and main
 * sections and decides which main boards may appear. navigateToPlayer sends music-only items to
 * MusicViewModel when one is given, and otherwise opens PlayerActivity.
 */
package com.dormevan.app.dance.ui.search.screen

import android.app.Activity
import android.content.Context

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

import com.dormevan.app.dance.model.kt.RankingBoardData
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.SectionTitle
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.music.MusicViewModel
import com.dormevan.app.dance.ui.player.PlayerActivity
import com.dormevan.app.dance.ui.ranking.KeywordSuggestionSection
import com.dormevan.app.dance.ui.ranking.RankingBoardsSection
import com.dormevan.app.dance.ui.ranking.RankingLayout

// Default content shown when the query is empty: search history, keyword suggestions
// and up to three ranking boards, stacked in one scrollable column.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun WideDefaultContent(
    history: List<String>,
    rankingBoards: List<RankingBoardData>,
    rankingColumns: Int,
    onRankingVideoClick: (VideoInfo) -> Unit,
    onRankingKeywordClick: (String) -> Unit,
    onHistoryClick: (String) -> Unit,
    onHistoryDelete: (String) -> Unit,
    onClearHistory: () -> Unit,
) {
    val colors = DanceTheme.colors
    // verticalScroll comes before padding, so the 32dp and 16dp insets scroll with the content,
    // and spacedBy puts 24dp between the history, keyword and ranking blocks.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 32.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // History block.
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SectionTitle(text = "搜索历史", modifier = Modifier.weight(1f))
                // The clear action is composed only when there is history, so onClearHistory can
                // never fire on an empty list.
                if (history.isNotEmpty()) {
                    // clickable sits before padding, so the 16dp padding and the 64dp minimum
                    // width both count as tap area.
                    Text(
                        text = "清空",
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.defaultMinSize(minWidth = 64.dp).clickable(onClick = onClearHistory).padding(horizontal = 16.dp, vertical = 16.dp),
                    )
                }
            }
            // An empty history shows a two-line placeholder instead of the chip row.
            if (history.isEmpty()) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "还没有搜索记录",
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // Padding on an empty Spacer gives an 8dp vertical gap between the two
                    // placeholder lines.
                    Spacer(modifier = Modifier.padding(top = 8.dp))
                    Text(
                        text = "搜索喜欢的舞曲，结果会出现在这里",
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            } else {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // FlowRow wraps chips onto new lines when the row is full, and the 160dp
                    // minimum height keeps the block at that height even when all chips fit on one
                    // line.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = 160.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Only the first ten entries in list order are shown. With 15 entries,
                        // items 11 to 15 get no chip.
                        val top = history.take(10)
                        top.forEach { item ->
                            HistoryItem(
                                keyword = item,
                                onClick = { onHistoryClick(item) },
                                onDelete = { onHistoryDelete(item) },
                            )
                        }
                    }
                }
            }
        }

        // splitByKind returns two lists that are destructured here, keyword-style sections first
        // and the remaining ranking sections second.
        val (keywordSections, mainRankingSections) = RankingLayout.splitByKind(rankingBoards)

        // Only the first keyword section is shown. Any further keyword sections are dropped, and
        // nothing is shown if the list is empty.
        keywordSections.firstOrNull()?.let { keywordBoard ->
            KeywordSuggestionSection(
                data = keywordBoard,
                columns = RankingLayout.keywordColumnsFor(LocalConfiguration.current.screenWidthDp),
                onKeywordClick = onRankingKeywordClick,
            )
        }

        // Search page shows only the boards RankingLayout allows here, at most three.
        val keywordRankingBoards = remember(mainRankingSections) {
            // Because this runs inside remember keyed on mainRankingSections, the filter reruns
            // only when that list changes, not on every recomposition.
            mainRankingSections.filter { section ->
                val board = section.board
                if (board != null) {
                    RankingLayout.isAllowedOnSearchPage(board)
                } else {
                    section.board?.id != "fhd" && section.board?.title != "超清专区"
                }
            }.take(3)
        }
        // If no board passes the filter, the whole ranking block is left out rather than shown
        // empty.
        if (keywordRankingBoards.isNotEmpty()) {
            RankingBoardsSection(
                boards = keywordRankingBoards,
                columns = rankingColumns,
                onVideoClick = onRankingVideoClick,
                onKeywordClick = onRankingKeywordClick,
            )
        }
    }
}

// ── Player navigation ───────────────────────────────────

internal fun navigateToPlayer(
    context: Context,
    video: VideoInfo,
    playlist: List<VideoInfo>,
    musicViewModel: MusicViewModel? = null,
) {
    // Music-only results play through the music view model instead of the video player.
    if (video.isMusicOnly && musicViewModel != null) {
        // If the video is not in the playlist, indexOfFirst returns -1, which is raised to 0, so
        // playback starts at the first playlist item.
        val idx = playlist.indexOfFirst { it.id == video.id }.coerceAtLeast(0)
        musicViewModel.playFromPlaylist(playlist, idx)
        return
    }
    // A context that is not an Activity makes the call return silently, so nothing opens.
    val activity = context as? android.app.Activity ?: return
    val javaVideo = video.toJava()
    // The playlist is converted entry by entry with toJava into a new ArrayList, the form handed
    // to PlayerActivity.start.
    val javaPlaylist = ArrayList(playlist.map { it.toJava() })
    com.dormevan.app.dance.ui.player.PlayerActivity.start(activity, javaVideo, javaPlaylist)
}
