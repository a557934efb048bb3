/*
 * Keeps one StateFlow of home-screen state built from two sources: curated sections from
 * CuratedRepository and a paged feed from HomeFeedRepository. load replaces the sections.
 * loadMoreFeed appends feed pages, dropping any item whose id is already in the feed or in a
 * section. refresh cancels the running feed fetch, resets paging to page 1, then reloads both.
 * Category entries come separately from a callback-based tag request wrapped in a coroutine, and
 * construction starts one load.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.model.TagItem
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.ui.home.repository.CuratedRepository
import com.dormevan.app.dance.ui.home.repository.HomeFeedRepository
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class CuratedViewModel(
    private val repository: CuratedRepository = CuratedRepository(),
    private val injectedFeedRepository: HomeFeedRepository? = null,
) : ViewModel() {

    /**
     * Built lazily, so the default repository is created only when a feed page is first fetched;
     * an injected repository is used instead when given.
     */
    private val feedRepository: HomeFeedRepository by lazy {
        injectedFeedRepository ?: HomeFeedRepository()
    }

    private val _uiState = MutableStateFlow(CuratedUiState())
    val uiState: StateFlow<CuratedUiState> = _uiState.asStateFlow()

    /**
     * Only feed fetches are tracked, so refresh can cancel a page request that belongs to the list
     * it is clearing.
     */
    private var feedJob: Job? = null

    init {
        load()
    }

    fun loadMoreFeed() {
        loadMoreFeed(emptyPageStreak = 0)
    }

    private fun loadMoreFeed(emptyPageStreak: Int) {
        val state = _uiState.value
        // A call made while a page is loading, or after the server reported no more pages, does
        // nothing.
        if (state.isFeedLoading || !state.feedHasMore) return
        val page = state.feedNextPage
        feedJob = viewModelScope.launch {
            _uiState.update { it.copy(isFeedLoading = true, feedErrorMessage = null) }
            val current = feedRepository.fetchPage(page)
            // If refresh cancelled this job during the fetch, this throws before the old page can
            // be merged into the cleared list.
            ensureActive()
            current.onSuccess { feedData ->
                var appendedCount = 0
                _uiState.update { s ->
                    val existingIds = s.feedItems.map { it.id }
                        .plus(s.sections.flatMap { it.videos.map { v -> v.id } })
                        .toMutableSet()
                    // Set.add returns false for ids already present, so duplicates are dropped
                    // against existing items and within the page itself: existing {1, 2} and page
                    // [2, 3, 3] give [3].
                    val newItems = feedData.items.filter { existingIds.add(it.id) }
                    appendedCount = newItems.size
                    s.copy(
                        feedItems = s.feedItems + newItems,
                        feedNextPage = page + 1,
                        isFeedLoading = false,
                        feedHasMore = feedData.hasMore,
                    )
                }
                // With a limit of 3, a call starting at streak 0 goes on through streaks 1, 2 and
                // 3, so at most four pages in a row that add nothing are fetched before it stops.
                val shouldContinue = appendedCount == 0 &&
                    feedData.hasMore &&
                    emptyPageStreak < MAX_EMPTY_PAGE_STREAK
                if (shouldContinue) {
                    // The update above already cleared isFeedLoading, so the guard lets this call
                    // through, and feedJob now points at the new job.
                    loadMoreFeed(emptyPageStreak + 1)
                }
            }.onFailure { e ->
                _uiState.update {
                    // The page number is not advanced, so the next loadMoreFeed asks for the same
                    // page again.
                    it.copy(isFeedLoading = false, feedErrorMessage = e.message ?: "推荐内容加载失败")
                }
            }
        }
    }

    fun consumeError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun load(scene: String? = null, userType: String? = null) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // Calls are not tracked or cancelled, so overlapping loads each write sections when
            // they finish.
            val current = repository.getCurated(scene = scene, userType = userType)
            current.onSuccess { data ->
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = null,
                        sections = dropRemovedSections(data.sections),
                        hasCompletedInitialLoad = true,
                    )
                }
            }.onFailure { e ->
                _uiState.update {
                    // hasCompletedInitialLoad stays true on failure so the error state is distinct from
                    // not-yet-loaded.
                    it.copy(
                        isLoading = false,
                        errorMessage = e.message ?: "首页数据加载失败",
                        sections = emptyList(),
                        hasCompletedInitialLoad = true,
                    )
                }
            }
        }
    }

    fun refresh() {
        // The feed state is reset before load and loadMoreFeed run, so loadMoreFeed passes its
        // guard and fetches page 1.
        feedJob?.cancel()
        _uiState.update {
            it.copy(
                isFeedLoading = false,
                feedItems = emptyList(),
                feedNextPage = 1,
                feedHasMore = true,
                feedErrorMessage = null,
            )
        }
        load()
        loadMoreFeed()
    }

    fun loadCategoryEntries(limit: Int = CATEGORY_ENTRY_LIMIT) {
        viewModelScope.launch {
            // Any thrown exception is turned into an empty category list, and errorMessage is left
            // as it is.
            val entries = runCatching { loadTopTags(limit = limit) }
                .getOrElse { emptyList() }
            _uiState.update { it.copy(categories = entries) }
        }
    }

    private suspend fun loadTopTags(limit: Int): List<CategoryEntryItem> {
        return suspendCancellableCoroutine { continuation ->
            RemoteDataSource().getTags(object : RemoteDataSource.DataCallback<List<TagItem>> {
                override fun onSuccess(data: List<TagItem>) {
                    // Both callbacks resume only while the coroutine is active, and an error
                    // resumes with an empty list instead of throwing.
                    if (continuation.isActive) {
                        continuation.resume(
                            data
                                .take(limit)
                                .map { CategoryEntryItem(id = it.id.orEmpty(), name = it.name.orEmpty()) }
                        )
                    }
                }

                override fun onError(message: String?) {
                    if (continuation.isActive) {
                        continuation.resume(emptyList())
                    }
                }
            })
        }
    }

    companion object {
        const val CATEGORY_ENTRY_LIMIT = 8
        const val MAX_EMPTY_PAGE_STREAK = 3
    }
}
