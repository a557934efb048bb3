/*
 * Maps window width to grid column counts, picks which ranking boards the search page shows, and
 * formats durations and metric numbers as display text. Everything is stateless and built on the
 * constants here. subtitleOf builds on formatDuration and metricTextOf on formatMetric.
 * boardsForColumns screens boards through isAllowedOnSearchPage before applying the keyword and
 * non-keyword quotas.
 */
package com.dormevan.app.dance.ui.ranking

import com.dormevan.app.dance.model.kt.RankingBoard
import com.dormevan.app.dance.model.kt.RankingBoardData
import com.dormevan.app.dance.model.kt.RankingItem

/**
 * 「搜歌」页榜单区的**响应式布局规则**。
 *
 * ### 断点 & 列数（[columnsFor]）
 * - `< 600dp`    → 1 列
 * - `600–899dp`  → 2 列
 * - `≥ 900dp`    → 3 列
 * 即 `BREAKPOINT_WIDE_DP = 600`、`BREAKPOINT_EXTRA_WIDE_DP = 900`。
 *
 * ### 板块裁剪（[boardsForColumns]）
 * 最多保留 1 个 keyword 板与 [MAX_VIDEO_BOARDS] 个其他板，共 [MAX_BOARDS] 块，保持原有顺序。
 */
object RankingLayout {

    /** 2 列断点（>= 600dp）。 */
    const val BREAKPOINT_WIDE_DP = 600

    /** 3 列断点（>= 900dp）。 */
    const val BREAKPOINT_EXTRA_WIDE_DP = 900

    /** [boardsForColumns] 最多保留的板数。 */
    const val MAX_BOARDS = 4

    /**
     * 非 keyword 板的数量上限。
     * 留给 keyword 的槽位 = MAX_BOARDS - MAX_VIDEO_BOARDS = 1。
     */
    const val MAX_VIDEO_BOARDS = 3

    const val KEYWORD_SUGGESTION_MAX = 15

    const val ITEMS_PER_BOARD = 8

    const val FETCH_PER_BOARD = 12

    /** 网格的最大列数。 */
    const val MAX_COLUMNS = 3

    /** 不在搜索页展示的板 id。 */
    const val EXCLUDED_BOARD_ID_FHD = "fhd"

    /** 窗宽对应的网格列数。 */
    fun columnsFor(screenWidthDp: Int): Int = when {
        // The wider breakpoint must be tested first, or 950dp would match the 600dp branch; 700dp
        // falls through to 2 columns.
        screenWidthDp >= BREAKPOINT_EXTRA_WIDE_DP -> MAX_COLUMNS
        screenWidthDp >= BREAKPOINT_WIDE_DP -> 2
        else -> 1
    }

    /**
     * 关键词小卡片的列数，随窗宽递增：
     * - `< 600dp` : 2 列
     * - `600-899dp` : 3 列
     * - `>= 900dp` : 5 列
     */
    fun keywordColumnsFor(screenWidthDp: Int): Int = when {
        // Same descending order as columnsFor, so 950dp gives 5 and 650dp gives 3.
        screenWidthDp >= BREAKPOINT_EXTRA_WIDE_DP -> 5
        screenWidthDp >= BREAKPOINT_WIDE_DP -> 3
        else -> 2
    }

    fun formatDuration(durationSec: Int): String {
        // Zero or negative seconds give an empty string rather than "0:00".
        if (durationSec <= 0) return ""
        // Minutes are not rolled into hours: 125 gives "2:05" and 3700 gives "61:40".
        val m = durationSec / 60
        val s = durationSec % 60
        return "%d:%02d".format(m, s)
    }

    fun formatMetric(value: Long): String {
        // Below ten thousand the raw number is shown, e.g. 9999; 20000 gives "2万" and 15300 gives
        // "1.5万".
        if (value < 10_000L) return value.toString()
        if (value % 10_000L == 0L) return "${value / 10_000}万"
        return "%.1f万".format(value.toDouble() / 10_000.0)
    }

    fun metricTextOf(board: RankingBoard, item: RankingItem): String? {
        // Null means no metric text is shown, either because the board has no metric or because
        // the value is not positive.
        if (!board.hasMetric) return null
        if (item.metricValue <= 0L) return null
        return "${formatMetric(item.metricValue)}${board.metricLabel}"
    }

    /** 用 ` · ` 连接非空白的标签与时长。 */
    fun subtitleOf(label: String?, durationSec: Int): String {
        val parts = mutableListOf<String>()
        // With label "Hot" and 65 seconds the result is "Hot · 1:05"; a blank label and 0 seconds
        // give "".
        if (!label.isNullOrBlank()) parts.add(label)
        if (durationSec > 0) parts.add(formatDuration(durationSec))
        return parts.joinToString(" · ")
    }

    /** 排除 id 为空白、id 为 fhd / source_fhd，以及标题含「超清专区」的板。 */
    fun isAllowedOnSearchPage(board: RankingBoard): Boolean {
        // A null id or title counts as empty, and trimming means " fhd " is still excluded.
        val id = board.id?.trim() ?: ""
        val title = board.title?.trim() ?: ""
        if (id.isBlank()) return false
        return id != EXCLUDED_BOARD_ID_FHD &&
            id != "source_fhd" &&
            title != "超清专区" &&
            !title.contains("超清专区")
    }

    /** 按列数裁剪出要展示的板：优先 overall 分组，再按 keyword / 其他板的名额筛选。 */
    fun boardsForColumns(boards: List<RankingBoard>, columns: Int): List<RankingBoard> {
        // A non-positive column count yields no boards.
        if (columns <= 0) return emptyList()
        val searchable = boards.filter { board -> isAllowedOnSearchPage(board) }
        // Boards in the "overall" group are preferred; if there are none, all allowed boards are
        // used.
        val groupFiltered = searchable.filter { it.group == "overall" }.ifEmpty { searchable }
        val keywordCap = MAX_BOARDS - MAX_VIDEO_BOARDS
        val keywords = groupFiltered.filter { it.kind == "keyword" }.take(keywordCap)
        val videos = groupFiltered.filter { it.kind != "keyword" }.take(MAX_VIDEO_BOARDS)
        // Filtering the source list keeps the original order: [v1,k1,v2,k2,v3,v4] gives
        // [v1,k1,v2,v3].
        return groupFiltered.filter { board -> board in keywords || board in videos }
    }

    /** 拆成 (keyword 板, 其他板)。 */
    fun splitByKind(boards: List<RankingBoardData>): Pair<List<RankingBoardData>, List<RankingBoardData>> =
        Pair(
            boards.filter { it.board?.kind == "keyword" },
            boards.filter { it.board?.kind != "keyword" },
        )
}
