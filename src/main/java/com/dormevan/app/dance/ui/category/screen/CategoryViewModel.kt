/*
 * Pages one tag's video list, sorted by play count in descending order, into a StateFlow of
 * CategoryUiState. A process-wide memory cache of snapshots is shared by every instance. On
 * construction, a fresh cached snapshot is restored as is; otherwise the first page is fetched.
 * loadMore appends the next page, and refresh drops the cache entry and reloads page 1. Each
 * successful load rewrites the cache with the whole list so far, and a generation counter lets
 * loadMore drop results that belong to an older list.
 */
package com.dormevan.app.dance.ui.category.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.video.repository.VideoListRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * 分类视频列表 ViewModel。
 * 内存缓存 TTL 5 分钟。
 */
class CategoryViewModel(
    private val tagId: String,
    private val repository: VideoListRepository = VideoListRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(CategoryUiState())
    val uiState: StateFlow<CategoryUiState> = _uiState.asStateFlow()

    /**
     * Incremented only when a first page succeeds. loadMore captures it before fetching and
     * ignores its own success or failure if the value changed in the meantime.
     */
    private var listGeneration = 0

    init {
        // cacheGet removes expired entries and returns null for them, so an expired entry takes
        // the miss branch.
        val cached = cacheGet(tagId)
        if (cached != null) {
            _uiState.value = CategoryUiState(
                isLoading = false,
                videos = cached.videos,
                page = cached.page,
                hasMore = cached.hasMore
            )
            // The age uses integer division, so it truncates: an entry loaded 299999 ms ago
            // reports 299.
            Analytics.track("cache_hit_rate", mapOf(
                "cache_type" to "memory",
                "hit" to true,
                "key_prefix" to "category_$tagId",
                "age_seconds" to (System.currentTimeMillis() - cached.loadedAtMs) / 1000
            ))
        } else {
            Analytics.track("cache_hit_rate", mapOf(
                "cache_type" to "memory",
                "hit" to false,
                "key_prefix" to "category_$tagId"
            ))
            loadFirstPage()
        }
    }

    private fun loadFirstPage() {
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            repository.fetchVideosByTag(tagId, "play_count", "desc", 1, PAGE_SIZE)
                .onSuccess { items ->
                    val videos = items.map { VideoInfo.fromJava(it) }
                    // A full page means more items may exist. Exactly 20 items gives hasMore true,
                    // and the next loadMore may then return an empty page, which sets it false.
                    val hasMore = videos.size >= PAGE_SIZE
                    val snapshot = CachedSnapshot(
                        videos = videos, page = 1, hasMore = hasMore,
                        loadedAtMs = System.currentTimeMillis()
                    )
                    cachePut(tagId, snapshot)
                    listGeneration++
                    _uiState.update { it.copy(isLoading = false, isLoadingMore = false, videos = videos, page = 1, hasMore = hasMore) }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = e.message ?: "加载失败") }
                }
        }
    }

    fun consumeError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun loadMore() {
        val state = _uiState.value
        // Prevents a second append while one is running and stops paging once the last page was
        // short.
        if (state.isLoadingMore || !state.hasMore) return
        val nextPage = state.page + 1
        val generation = listGeneration
        _uiState.update { it.copy(isLoadingMore = true) }
        viewModelScope.launch {
            repository.fetchVideosByTag(tagId, "play_count", "desc", nextPage, PAGE_SIZE)
                .onSuccess { items ->
                    if (generation != listGeneration) return@onSuccess
                    val newVideos = items.map { VideoInfo.fromJava(it) }
                    // The list is read when the fetch completes, not when it was launched.
                    val allVideos = _uiState.value.videos + newVideos
                    val hasMore = newVideos.size >= PAGE_SIZE
                    // 更新缓存
                    val snapshot = CachedSnapshot(
                        videos = allVideos, page = nextPage, hasMore = hasMore,
                        loadedAtMs = System.currentTimeMillis()
                    )
                    cachePut(tagId, snapshot)
                    _uiState.update { it.copy(isLoadingMore = false, videos = allVideos, page = nextPage, hasMore = hasMore) }
                }
                .onFailure { e ->
                    if (generation != listGeneration) return@onFailure
                    _uiState.update { it.copy(isLoadingMore = false, errorMessage = e.message ?: "加载失败") }
                }
        }
    }

    fun refresh() {
        // Invalidating first means a new instance for this tag, created before the reload
        // finishes, fetches instead of restoring the old list.
        cacheInvalidate(tagId)
        loadFirstPage()
    }

    class Factory(private val tagId: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only tagId is passed, so the instance uses the default repository.
            return CategoryViewModel(tagId) as T
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
        /**
         * 5 × 60 × 1000 = 300000 ms.
         */
        private const val CACHE_TTL_MS = 5 * 60 * 1000L

        data class CachedSnapshot(
            val videos: List<VideoInfo>,
            val page: Int,
            val hasMore: Boolean,
            val loadedAtMs: Long
        )

        /**
         * Held in the companion, so it is keyed by tagId, shared by all instances and outlives
         * each ViewModel.
         */
        private val cache = ConcurrentHashMap<String, CachedSnapshot>()

        private fun cacheGet(tagId: String): CachedSnapshot? {
            val entry = cache[tagId] ?: return null
            /**
             * The comparison is strict, so an entry exactly 300000 ms old is still returned.
             */
            val isExpired = (System.currentTimeMillis() - entry.loadedAtMs) > CACHE_TTL_MS
            if (isExpired) { cache.remove(tagId); return null }
            return entry
        }

        private fun cachePut(tagId: String, snapshot: CachedSnapshot) {
            cache[tagId] = snapshot
        }

        private fun cacheInvalidate(tagId: String) {
            cache.remove(tagId)
        }
    }
}
