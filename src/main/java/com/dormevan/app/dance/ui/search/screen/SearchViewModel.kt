/*
 * Drives the search screen: user actions come in through search, selectTab, retry and the history
 * methods, and each one updates a single SearchUiState through MutableStateFlow.update, which the
 * screen reads from uiState. Queries go out through the injected SearchDataSource. Each callback
 * captures the epoch taken at dispatch, so only the newest request may write results. The dance,
 * music and creator sections each keep their own results, status and keyword, and selectTab
 * compares these with the shared searchKeyword to decide whether a tab switch needs a new request.
 * Dance and music searches also record the keyword in SearchHistoryManager and send analytics
 * events.
 */
package com.dormevan.app.dance.ui.search.screen

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.search.SearchHistoryManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 搜索页 ViewModel：按当前 tab 分别搜索舞蹈 / 音乐 / 创作者。
 *
 * - 顶层状态由 `inResultMode = searchKeyword.isNotBlank()` 判定，结果态下 `currentTab` 决定显示的 sub-tab；
 * - 切 tab 时，若该 tab 已按当前关键字加载过（状态非 IDLE），不重复发起请求；
 * - 每次搜索 / 回到默认页都会推进 `requestEpoch`，让上一条异步回包不可回写。
 */
class SearchViewModel(
    application: Application,
    private val dataSource: SearchDataSource,
) : AndroidViewModel(application) {

    /**
     * Application-only constructor that falls back to RemoteSearchDataSource; the primary
     * constructor lets another SearchDataSource be passed in.
     */
    constructor(application: Application) : this(application, RemoteSearchDataSource())

    private val historyManager = SearchHistoryManager(application)

    /** 请求纪元号：每次发起搜索或回到默认页都自增；回包只有在 epoch 与当前一致时才允许回写 */
    private var requestEpoch: Long = 0L

    private val _uiState = MutableStateFlow(SearchUiState())
    /**
     * Read-only view of the state; every write goes through _uiState.update, which applies each
     * change to the latest value atomically.
     */
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /**
     * Starts on the default page with history loaded and all three sections IDLE; requestEpoch
     * moves from 0 to 1.
     */
    init {
        loadDefaultContent()
    }

    // --- Search actions ---

    fun search(keyword: String) {
        val trimmed = keyword.trim()
        // A blank or whitespace-only keyword such as "  " queries nothing and resets to the
        // default page instead.
        if (trimmed.isEmpty()) {
            loadDefaultContent()
            return
        }
        // The query goes to whichever tab is showing; any other tab value does nothing.
        val activeTab = _uiState.value.currentTab
        when (activeTab) {
            SearchTab.MUSIC -> searchMusic(trimmed)
            SearchTab.CREATOR -> searchCreators(trimmed)
            SearchTab.DANCE -> searchDances(trimmed)
            else -> Unit
        }
    }

    private fun searchDances(keyword: String) {
        historyManager.addHistory(keyword)
        // result_count is always 0 in this event; the real count is sent by video_search once the
        // reply arrives.
        Analytics.track(
            "search_performed",
            mapOf(
                "keyword" to keyword,
                "source" to "search_bar",
                "result_count" to 0
            )
        )
        // Pre-increment so the callback captures the new value: with epoch 3, searching "a"
        // dispatches with 4, and a later "b" moves it to 5, so the reply for "a" finds 4 != 5 and
        // is dropped.
        val epoch = ++requestEpoch
        // Old dance results are cleared and the status set to LOADING before dispatch, so the
        // previous keyword's list is not shown while the new one loads.
        _uiState.update {
            it.copy(
                currentTab = SearchTab.DANCE,
                searchKeyword = keyword,
                isSearching = true,
                searchResults = emptyList(),
                errorMessage = null,
                danceKeyword = keyword,
                danceStatus = SearchContentStatus.LOADING,
                noResults = false,
            )
        }
        dataSource.searchVideos(keyword, danceCallback(epoch, keyword))
    }

    private fun danceCallback(epoch: Long, keyword: String) = object : SearchCallback<List<VideoItem>> {
        override fun onSuccess(data: List<VideoItem>) {
            // 回包纪元校验：避免上一轮 query 的迟到回包回写当前状态
            if (epoch != requestEpoch) return
            val videos = data.map { VideoInfo.fromJava(it) }
            // History is read again here so the state includes the keyword that addHistory stored
            // before dispatch.
            _uiState.update {
                it.copy(
                    isSearching = false,
                    searchResults = videos,
                    noResults = videos.isEmpty(),
                    danceStatus = if (videos.isEmpty()) SearchContentStatus.EMPTY else SearchContentStatus.CONTENT,
                    history = historyManager.getHistory(),
                    errorMessage = null,
                )
            }
            if (keyword.isNotBlank()) {
                Analytics.track(
                    "video_search",
                    mapOf(
                        "keyword" to keyword,
                        "result_count" to videos.size,
                        "source" to "search_bar"
                    )
                )
            }
        }

        override fun onError(message: String) {
            if (epoch != requestEpoch) return
            // noResults stays false, so a failure surfaces as ERROR rather than as an empty
            // result.
            _uiState.update {
                it.copy(
                    isSearching = false,
                    danceStatus = SearchContentStatus.ERROR,
                    searchResults = emptyList(),
                    noResults = false,
                    errorMessage = message,
                )
            }
        }
    }

    private fun searchMusic(keyword: String) {
        historyManager.addHistory(keyword)
        Analytics.track(
            "search_performed",
            mapOf(
                "keyword" to keyword,
                "source" to "search_bar",
                "resource_kind" to "audio",
                "result_count" to 0
            )
        )
        val epoch = ++requestEpoch
        // Unlike the dance path, searchResults and noResults are left untouched, so the dance
        // section keeps its cache.
        _uiState.update {
            it.copy(
                currentTab = SearchTab.MUSIC,
                searchKeyword = keyword,
                isSearching = true,
                musicResults = emptyList(),
                musicStatus = SearchContentStatus.LOADING,
                musicKeyword = keyword,
                errorMessage = null,
            )
        }
        dataSource.searchMusic(keyword, musicCallback(epoch, keyword))
    }

    private fun musicCallback(epoch: Long, keyword: String) = object : SearchCallback<List<VideoItem>> {
        // Music replies send no follow-up event; only the dispatch-time search_performed with
        // resource_kind audio is tracked.
        override fun onSuccess(data: List<VideoItem>) {
            if (epoch != requestEpoch) return
            val musics = data.map { VideoInfo.fromJava(it) }
            _uiState.update {
                it.copy(
                    isSearching = false,
                    musicResults = musics,
                    musicStatus = if (musics.isEmpty()) SearchContentStatus.EMPTY else SearchContentStatus.CONTENT,
                    history = historyManager.getHistory(),
                    errorMessage = null,
                )
            }
        }

        override fun onError(message: String) {
            if (epoch != requestEpoch) return
            _uiState.update {
                it.copy(
                    isSearching = false,
                    musicStatus = SearchContentStatus.ERROR,
                    musicResults = emptyList(),
                    errorMessage = message,
                )
            }
        }
    }

    /**
     * 创作者搜索，与视频 / 音频搜索分开处理：
     * - 不写搜索历史，也不上报 `search_performed`；
     * - 回调只写 `creator*` 与 `error` 字段，不改动 dance / music 缓存；
     * - 同样推进 `requestEpoch`，迟到回包不可回写。
     */
    private fun searchCreators(keyword: String) {
        // isSearching is neither set nor cleared on this path; creator progress is tracked only
        // through creatorStatus.
        val epoch = ++requestEpoch
        _uiState.update {
            it.copy(
                currentTab = SearchTab.CREATOR,
                searchKeyword = keyword,
                creatorResults = emptyList(),
                creatorStatus = SearchContentStatus.LOADING,
                creatorKeyword = keyword,
                errorMessage = null,
            )
        }
        dataSource.searchCreators(keyword, object : SearchCallback<List<CreatorItem>> {
            override fun onSuccess(data: List<CreatorItem>) {
                if (epoch != requestEpoch) return
                // 只保留 resourceCount > 0 的创作者；过滤后为空则视为 EMPTY
                val publishable = data.filter { it.resourceCount > 0 }
                _uiState.update {
                    it.copy(
                        creatorResults = publishable,
                        creatorStatus = if (publishable.isEmpty()) SearchContentStatus.EMPTY else SearchContentStatus.CONTENT,
                        errorMessage = null,
                    )
                }
            }

            override fun onError(message: String) {
                if (epoch != requestEpoch) return
                _uiState.update {
                    it.copy(
                        creatorStatus = SearchContentStatus.ERROR,
                        creatorResults = emptyList(),
                        errorMessage = message,
                    )
                }
            }
        })
    }

    // --- Tab switching ---

    fun selectTab(tab: SearchTab) {
        // The snapshot is taken before the update, so the cache checks below see each section as
        // it was, and the keyword is the one last searched.
        val previousState = _uiState.value
        // Re-selecting the current tab does nothing, not even a refresh.
        if (previousState.currentTab == tab) return
        _uiState.update {
            it.copy(
                currentTab = tab,
                errorMessage = null,
            )
        }
        val keyword = previousState.searchKeyword
        // On the default page only the tab changes and nothing is fetched.
        if (keyword.isBlank()) return
        when (tab) {
            SearchTab.MUSIC -> {
                // Same keyword with CONTENT, EMPTY or ERROR keeps the cached result; a changed
                // keyword, IDLE or LOADING (whose reply the shared epoch drops) triggers a request.
                // Retrying an ERROR goes through retry().
                if (previousState.musicKeyword != keyword || previousState.musicStatus == SearchContentStatus.IDLE ||
                    previousState.musicStatus == SearchContentStatus.LOADING) {
                    searchMusic(keyword)
                }
            }
            SearchTab.CREATOR -> {
                // 关键字变化或尚未加载时才请求；创作者路径不写搜索历史
                if (previousState.creatorKeyword != keyword || previousState.creatorStatus == SearchContentStatus.IDLE ||
                    previousState.creatorStatus == SearchContentStatus.LOADING) {
                    searchCreators(keyword)
                }
            }
            SearchTab.DANCE -> {
                // Same rule as the music branch; a new dance request also writes history and
                // analytics again.
                if (previousState.danceKeyword != keyword || previousState.danceStatus == SearchContentStatus.IDLE ||
                    previousState.danceStatus == SearchContentStatus.LOADING) {
                    searchDances(keyword)
                }
            }
            else -> Unit
        }
    }

    // --- Actions ---

    fun backToDefault() {
        loadDefaultContent()
    }

    fun removeHistoryItem(keyword: String) {
        historyManager.removeHistory(keyword)
        // The list is read back from the manager rather than filtered locally, so the state
        // matches what the manager holds.
        _uiState.update { it.copy(history = historyManager.getHistory()) }
    }

    fun clearHistory() {
        historyManager.clearHistory()
        _uiState.update { it.copy(history = emptyList()) }
    }

    fun retry() {
        val s = _uiState.value
        // Creator and music retries reuse the stored keyword as is; the dance branch runs only
        // when that keyword is non-blank, so on the default page retry does nothing for the dance
        // tab.
        if (s.currentTab == SearchTab.CREATOR) {
            searchCreators(s.searchKeyword)
        } else if (s.currentTab == SearchTab.MUSIC) {
            searchMusic(s.searchKeyword)
        } else if (s.searchKeyword.isNotBlank()) {
            searchDances(s.searchKeyword)
        }
    }

    fun loadDefaultContent() {
        // Bumping the epoch discards replies from every in-flight search, whichever tab sent it.
        requestEpoch++
        _uiState.update {
            // Blank section keywords make any later search look like a changed keyword to
            // selectTab, so each tab fetches again after a return to the default page.
            it.copy(
                currentTab = SearchTab.DANCE,
                isSearching = false,
                searchKeyword = "",
                noResults = false,
                errorMessage = null,
                history = historyManager.getHistory(),
                searchResults = emptyList(),
                danceStatus = SearchContentStatus.IDLE,
                danceKeyword = "",
                musicResults = emptyList(),
                musicStatus = SearchContentStatus.IDLE,
                musicKeyword = "",
                creatorResults = emptyList(),
                creatorStatus = SearchContentStatus.IDLE,
                creatorKeyword = ""
            )
        }
    }

}
