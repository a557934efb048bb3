/*
 * Renders the search page as one column: a search bar, result-type tabs shown only in result mode,
 * and a body picked from creator results, music results, the default ranking-and-history view, or
 * dance results. Query results, the selected tab and the mode come from SearchViewModel's uiState,
 * while the typed text and focus flag are local composition state. Each path that starts a search
 * (Enter, a hot keyword, a history entry, an initial keyword) calls viewModel.search, and all but
 * the history path also write the keyword into searchText. Video clicks are sent to Analytics and
 * then passed, with a playlist, to navigateToPlayer.
 */
package com.dormevan.app.dance.ui.search.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.R
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.LocalVideoActions as localVideoActions
import com.dormevan.app.dance.ui.creator.CreatorProfileActivity
import com.dormevan.app.dance.ui.music.MusicViewModel
import com.dormevan.app.dance.ui.ranking.RankingLayout
import com.dormevan.app.dance.ui.ranking.RankingViewModel
import com.dormevan.app.dance.ui.search.hint.SearchHintViewModel
import com.dormevan.app.dance.ui.search.hint.rememberSearchHint

/**
 * A non-blank initialKeyword fills the box and runs a search at once. A non-blank entryHint
 * replaces the hot-search hints except on the creator tab. onRequestContent receives the current
 * search keyword, not the text in the box.
 */
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onRequestContent: (String) -> Unit = {},
    entryHint: String = "",
    initialKeyword: String = "",
    viewModel: SearchViewModel = viewModel(),
    rankingViewModel: RankingViewModel = viewModel(),
    musicViewModel: com.dormevan.app.dance.ui.music.MusicViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val rankingState by rankingViewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The column count comes from the screen width in dp, and the LaunchedEffect keyed on it
    // reloads the ranking boards whenever that count changes, for example after a width change
    // that lands in a different layout.
    val columnsFor = RankingLayout.columnsFor(LocalConfiguration.current.screenWidthDp)
    LaunchedEffect(columnsFor) { rankingViewModel.load(columnsFor) }

    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keying remember on initialKeyword resets the local text when the caller passes a new
    // keyword. The effect below searches only when the keyword is non-blank, so a blank one leaves
    // the default view in place.
    var searchText by remember(initialKeyword) { mutableStateOf(initialKeyword) }
    LaunchedEffect(initialKeyword) {
        if (initialKeyword.isNotBlank()) {
            searchText = initialKeyword
            viewModel.search(initialKeyword)
        }
    }
    // Tracks whether the field has focus, so hint rotation can be paused while the user is typing.
    var isSearchFocused by remember { mutableStateOf(false) }

    val videoActions = localVideoActions.current

    val isInResultMode = uiState.inResultMode

    // 搜索热词（热门搜索）
    val searchHintVm: SearchHintViewModel = viewModel()
    // Keyed on Unit, so hot-search hints are requested once per entry into the composition, not on
    // every recomposition.
    androidx.compose.runtime.LaunchedEffect(Unit) { searchHintVm.load() }
    val hintItems by searchHintVm.hints.collectAsState()

    // 搜索框占位文案跟随当前 Tab
    val currentTab = uiState.currentTab
    val modePlaceholder = when (currentTab) {
        SearchTab.CREATOR -> "搜索老师姓名"
        else -> "搜索舞名、舞曲"
    }
    // On the creator tab the list is empty, so the placeholder falls back to the teacher-name
    // text. A non-blank entryHint pins the placeholder to that single word. Otherwise the loaded
    // hot words are used.
    val effectiveHints = when {
        uiState.currentTab == SearchTab.CREATOR -> emptyList()
        // 有入口热词时，占位固定显示它
        entryHint.isNotBlank() -> listOf(entryHint)
        else -> hintItems
    }
    // paused is true while the field has focus or holds any text. The mode placeholder is passed
    // as the fallback for an empty hint list.
    val rotatingHint = rememberSearchHint(
        hints = effectiveHints,
        fallback = modePlaceholder,
        paused = isSearchFocused || searchText.isNotEmpty(),
    )
    val hintPlaceholder = rotatingHint

    // Gates the Enter fallback: with no hints, the placeholder is only the mode text and must not
    // be submitted as a keyword.
    val hasHints = effectiveHints.isNotEmpty()

    // A tap anywhere on the column clears focus and hides the keyboard, which also ends the paused
    // state once the box is empty.
    Column(
        modifier = modifier
            .fillMaxSize()
            .clickable {
                focusManager.clearFocus()
                keyboardController?.hide()
            },
    ) {
        // onClear only empties the box and leaves result mode as it is. onCancelFromResults also
        // calls backToDefault so the default view returns. accessibleName stays the fixed mode
        // text, while the visible placeholder rotates.
        SearchBar(
            searchText = searchText,
            onTextChange = { searchText = it },
            onSearch = {
                // 搜索框空且占位为热词时，回车兜底用占位热词
                val keyword = if (searchText.isBlank() && hasHints) {
                    // Example: the box is empty and the placeholder shows a hot word W. Enter
                    // searches W, records a hot_search_click with source search_placeholder, and
                    // writes W into the box.
                    hintPlaceholder
                } else searchText
                if (searchText.isBlank() && keyword.isNotBlank()) {
                    Analytics.track("hot_search_click", mapOf(
                        "keyword" to keyword,
                        "source" to "search_placeholder",
                    ))
                    // Writing the keyword back makes the box show what was searched and stops hint
                    // rotation.
                    searchText = keyword
                }
                viewModel.search(keyword)
                keyboardController?.hide()
                focusManager.clearFocus()
            },
            onBack = onBack,
            onClear = { searchText = "" },
            inResultMode = isInResultMode,
            onCancelFromResults = {
                searchText = ""
                viewModel.backToDefault()
            },
            placeholder = hintPlaceholder,
            accessibleName = modePlaceholder,
            onFocusChanged = { isSearchFocused = it },
        )
        // In the when below, the tab checks come before the mode check, so creator and music
        // results show whenever those tabs are selected, and dance results appear only in the
        // final else branch while in result mode.
        if (isInResultMode) {
            // Result clicks log rank as indexOf plus one, so the first item is rank 1 and an item
            // not found gives 0. A ranking click takes its rank from the board item, with 0 if
            // none matches. It plays the first board that contains the video, falling back to a
            // one-item list, and calls navigateToPlayer without musicViewModel.
            SearchTypeTabs(
                selectedTab = uiState.currentTab,
                onTabSelected = { viewModel.selectTab(it) },
            )
        }
        when {
            // 老师 Tab
            currentTab == SearchTab.CREATOR -> CreatorResultContent(
                status = uiState.creatorStatus,
                creators = uiState.creatorResults,
                errorMessage = uiState.errorMessage,
                onCreatorClick = { creator ->
                    (context as? Activity)?.let { CreatorProfileActivity.start(it, creator) }
                },
                onRetry = { viewModel.retry() },
                hasQuery = uiState.searchKeyword.isNotBlank(),
                modifier = Modifier.weight(1f),
            )
            // 音乐 Tab：点击播放搜出结果
            currentTab == SearchTab.MUSIC -> SearchResultContent(
                status = uiState.musicStatus,
                results = uiState.musicResults,
                errorMessage = uiState.errorMessage,
                onVideoClick = { video ->
                    val rank = uiState.musicResults.indexOf(video) + 1
                    Analytics.track("search_result_click", mapOf(
                        "keyword" to uiState.searchKeyword,
                        "video_id" to video.id,
                        "rank" to rank,
                        "source" to "search_result_music",
                    ))
                    navigateToPlayer(context, video, uiState.musicResults, musicViewModel)
                },
                onVideoLongClick = { video -> videoActions.show(video) },
                onRequestContent = { onRequestContent(uiState.searchKeyword) },
                onRetry = { viewModel.retry() },
                modifier = Modifier.weight(1f),
            )
            // 非结果模式：默认内容（榜单、搜索历史）
            !isInResultMode -> DefaultContent(
                rankingBoards = rankingState.boards,
                rankingColumns = columnsFor,
                onRankingVideoClick = { video ->
                    // 榜单点击：search_result_click + source=search_ranking，rank 来自榜单。
                    val rank = rankingState.boards
                        .asSequence()
                        .flatMap { it.items.orEmpty().asSequence() }
                        .firstOrNull { it.video?.id == video.id }
                        ?.rank ?: 0
                    Analytics.track("search_result_click", mapOf(
                        "keyword" to "",
                        "video_id" to video.id,
                        "rank" to rank,
                        "source" to "search_ranking",
                    ))
                    val boardData = rankingState.boards
                        .firstOrNull { data -> data.items.orEmpty().any { it.video?.id == video.id } }
                    val playlist = boardData?.items?.mapNotNull { it.video } ?: emptyList()
                    val effectivePlaylist = if (playlist.isEmpty()) listOf(video) else playlist
                    navigateToPlayer(context, video, effectivePlaylist)
                },
                onRankingKeywordClick = { keyword ->
                    Analytics.track("hot_search_click", mapOf(
                        "keyword" to keyword,
                        "source" to "search_ranking",
                    ))
                    searchText = keyword
                    viewModel.search(keyword)
                    keyboardController?.hide()
                    focusManager.clearFocus()
                },
                history = uiState.history,
                onHistoryClick = {
                    searchText = it
                    viewModel.search(it)
                },
                onHistoryDelete = { viewModel.removeHistoryItem(it) },
                onClearHistory = { viewModel.clearHistory() }
            )
            else -> SearchResultContent(
                status = uiState.danceStatus,
                results = uiState.searchResults,
                errorMessage = uiState.errorMessage,
                onVideoClick = { video ->
                    // 搜索结果点击：search_result_click + source=search_result，rank 为结果内顺位。
                    val rank = uiState.searchResults.indexOf(video) + 1
                    Analytics.track("search_result_click", mapOf(
                        "keyword" to uiState.searchKeyword,
                        "video_id" to video.id,
                        "rank" to rank,
                        "source" to "search_result",
                    ))
                    navigateToPlayer(context, video, uiState.searchResults, musicViewModel)
                },
                onVideoLongClick = { video -> videoActions.show(video) },
                onRequestContent = { onRequestContent(uiState.searchKeyword) },
                onRetry = { viewModel.retry() },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
