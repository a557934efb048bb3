/*
 * Holds the search screen's state as one immutable value, with separate status and keyword fields
 * for dance, music and creator searches beside shared tab, history and error fields.
 */
package com.dormevan.app.dance.ui.search.screen

import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.model.kt.VideoInfo

/**
 * Every field has a default, so SearchUiState() gives an idle state with empty lists, blank
 * keywords and a null errorMessage; as a data class it can be updated through copy(), naming only
 * the changed fields.
 */
data class SearchUiState(
    val currentTab: SearchTab = SearchTab.DANCE,
    val history: List<String> = emptyList(),
    val isSearching: Boolean = false,
    val searchKeyword: String = "",
    val searchResults: List<VideoInfo> = emptyList(),
    val noResults: Boolean = false,
    val danceStatus: SearchContentStatus = SearchContentStatus.IDLE,
    val danceKeyword: String = "",
    val musicStatus: SearchContentStatus = SearchContentStatus.IDLE,
    val musicKeyword: String = "",
    val musicResults: List<VideoInfo> = emptyList(),
    val creatorStatus: SearchContentStatus = SearchContentStatus.IDLE,
    val creatorKeyword: String = "",
    val creatorResults: List<CreatorItem> = emptyList(),
    val errorMessage: String? = null
)
