package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.RankingBoardData

/**
 * The explicit music-tab source list.
 *
 * Boards that contain no music-only items are hidden.
 */
object MusicBoardCatalog {
    const val BOARD_HOT = "music_hot"
    const val BOARD_FRESH = "music_fresh"
    const val ITEMS_PER_BOARD = 10
    const val FETCH_PER_BOARD = 14

    /** Board ids in the order they are arranged. */
    val BOARD_IDS: List<String> = listOf("music_hot", "music_fresh")

    /** Keeps the presentable boards, ordered by [BOARD_IDS]; unknown ids are dropped. */
    fun arrange(fetched: List<RankingBoardData>): List<RankingBoardData> {
        // If two boards share an id, the last one fetched wins. Null keys never occur because
        // presentable rejects null or blank ids.
        val byId = fetched.mapNotNull { presentable(it) }.associateBy { it.board?.id }
        // Boards that are missing are skipped, not padded.
        return BOARD_IDS.mapNotNull { byId[it] }
    }

    /** Returns the board trimmed to its first music-only items, or null when nothing is left to show. */
    fun presentable(data: RankingBoardData): RankingBoardData? {
        val board = data.board ?: return null
        val id = board.id
        if (id == null || id.isBlank()) {
            return null
        }
        // Filtering before take means non-music items never use up the ten slots.
        val items = data.items.orEmpty()
            .filter { it.video?.isMusicOnly == true }
            .take(ITEMS_PER_BOARD)
        if (items.isEmpty()) {
            return null
        }
        return data.copy(items = items)
    }
}
