/*
 * Named string constants for ranking scopes, usable as the scope argument of getBoards.
 */
package com.dormevan.app.dance.ui.ranking

object RankingScope {
    const val MUSIC = "music"
    const val VIP = "vip"
    const val SEARCH = "search"
    const val RANK = "rank"
}
