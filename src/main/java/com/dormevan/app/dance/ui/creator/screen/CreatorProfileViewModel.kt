/*
 * Drives a creator's video list by fetching pages through a callback-based data source and
 * publishing each change as a new CreatorProfileUiState on a StateFlow. Construction starts the
 * first-page load, and loadVideos and refresh both go through loadFirstPage, which bumps an epoch
 * counter so callbacks from superseded requests are dropped. loadMore appends the next page only
 * while content is shown, more pages are expected, and no paging request or paging error is
 * pending. retryLoadMore clears that error and tries again. The Factory passes in the application
 * and creator and leaves the default remote data source in place.
 */
package com.dormevan.app.dance.ui.creator.screen

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.search.screen.CreatorDataSource
import com.dormevan.app.dance.ui.search.screen.RemoteSearchDataSource
import com.dormevan.app.dance.ui.search.screen.SearchCallback
import com.dormevan.app.dance.ui.search.screen.SearchContentStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class CreatorProfileViewModel @JvmOverloads constructor(
    application: Application,
    val creator: CreatorItem,
    private val dataSource: CreatorDataSource = RemoteSearchDataSource()
) : AndroidViewModel(application) {

    private companion object {
        /**
         * Page numbers start at one, and every first-page load both requests and stores this
         * value.
         */
        const val FIRST_PAGE = 1
    }

    private val _uiState = MutableStateFlow(CreatorProfileUiState(creator = creator))
    val uiState: StateFlow<CreatorProfileUiState> = _uiState.asStateFlow()

    // Incremented on each first-page load so responses from older requests are ignored
    private var requestEpoch = 0L

    init {
        loadVideos()
    }

    fun loadVideos() {
        loadFirstPage(isRefresh = false)
    }

    fun refresh() {
        loadFirstPage(isRefresh = true)
    }

    private fun loadFirstPage(isRefresh: Boolean) {
        // The id is incremented before the request, so this callback's captured id matches only
        // while no newer first-page load has started.
        val requestId = ++requestEpoch

        _uiState.update {
            // A refresh leaves status and videos untouched, so existing content stays on screen
            // while isRefreshing is set.
            if (isRefresh) {
                it.copy(
                    isRefreshing = true,
                    isLoadingMore = false,
                    errorMessage = null,
                    loadMoreError = null
                )
            } else {
                it.copy(
                    status = SearchContentStatus.LOADING,
                    isLoadingMore = false,
                    isRefreshing = false,
                    errorMessage = null,
                    loadMoreError = null
                )
            }
        }

        dataSource.loadCreatorVideos(
            creator.id,
            FIRST_PAGE,
            object : SearchCallback<List<VideoItem>> {
                override fun onSuccess(data: List<VideoItem>) {
                    // A callback from a request that a newer first-page load has replaced is
                    // ignored entirely.
                    if (requestId != requestEpoch) return
                    val infos = data.map { VideoInfo.fromJava(it) }
                    _uiState.update {
                        it.copy(
                            status = if (infos.isEmpty()) {
                                SearchContentStatus.EMPTY
                            } else {
                                SearchContentStatus.CONTENT
                            },
                            videos = infos,
                            page = FIRST_PAGE,
                            hasMore = data.size >= 20,
                            isRefreshing = false,
                            errorMessage = null
                        )
                    }
                }

                override fun onError(message: String) {
                    if (requestId != requestEpoch) return
                    _uiState.update {
                        // A failed refresh over existing videos only reports the message and keeps
                        // the list, while any other failure clears the list into the error state.
                        if (isRefresh && it.videos.isNotEmpty()) {
                            it.copy(
                                isRefreshing = false,
                                errorMessage = message
                            )
                        } else {
                            it.copy(
                                status = SearchContentStatus.ERROR,
                                videos = emptyList(),
                                page = FIRST_PAGE,
                                hasMore = false,
                                isRefreshing = false,
                                errorMessage = message
                            )
                        }
                    }
                }
            }
        )
    }

    fun loadMore() {
        val state = _uiState.value
        // A pending loadMoreError blocks repeated automatic calls until retryLoadMore clears it.
        if (!state.hasMore || state.isLoadingMore || state.loadMoreError != null) return
        if (state.status != SearchContentStatus.CONTENT) return

        // The epoch is captured without incrementing it, so if a first-page load starts meanwhile,
        // this page's result or error is discarded.
        val requestId = requestEpoch
        // If page 1 is loaded, this requests page 2, and page is updated to 2 only on success.
        val nextPage = state.page + 1
        _uiState.update { it.copy(isLoadingMore = true, loadMoreError = null) }

        dataSource.loadCreatorVideos(
            creator.id,
            nextPage,
            object : SearchCallback<List<VideoItem>> {
                override fun onSuccess(data: List<VideoItem>) {
                    if (requestId != requestEpoch) return
                    val newInfos = data.map { VideoInfo.fromJava(it) }
                    _uiState.update {
                        it.copy(
                            videos = it.videos + newInfos,
                            page = nextPage,
                            hasMore = data.size >= 20,
                            isLoadingMore = false,
                            loadMoreError = null
                        )
                    }
                }

                override fun onError(message: String) {
                    if (requestId != requestEpoch) return
                    _uiState.update { it.copy(isLoadingMore = false, loadMoreError = message) }
                }
            }
        )
    }

    fun retryLoadMore() {
        // This only acts after a paging failure, and the error must be cleared first because
        // loadMore refuses to run while it is set.
        if (_uiState.value.loadMoreError == null) return
        _uiState.update { it.copy(loadMoreError = null) }
        loadMore()
    }

    class Factory(
        private val application: Application,
        private val creator: CreatorItem
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only CreatorProfileViewModel or its supertypes can be created here, and any other
            // requested class throws.
            if (modelClass.isAssignableFrom(CreatorProfileViewModel::class.java)) {
                return CreatorProfileViewModel(application, creator) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
