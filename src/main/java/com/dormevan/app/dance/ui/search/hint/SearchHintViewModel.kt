/*
 * Fetches the "search" ranking board once and publishes the filtered hints to the UI as a
 * StateFlow. load() checks the loading and loaded flags, requests up to FETCH_LIMIT entries, and
 * passes the board (or null) to SearchHintModel.hintsFrom. It then records whether the fetch
 * succeeded.
 */
package com.dormevan.app.dance.ui.search.hint

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.ui.ranking.RankingRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SearchHintViewModel(
    application: Application,
    private val repository: RankingRepository,
) : AndroidViewModel(application) {

    /**
     * Supplies a default repository for factories that pass only the Application.
     */
    constructor(application: Application) : this(application, RankingRepository())

    private val _hints = MutableStateFlow<List<String>>(emptyList())
    val hints: StateFlow<List<String>> = _hints.asStateFlow()

    private var loading = false
    private var loaded = false

    /**
     * 幂等加载热搜榜：加载中或已成功加载时直接返回；失败不标记已加载，再次调用可重试。
     * 结果为空列表时调用方走固定兜底词。
     */
    fun load() {
        if (loading || loaded) return
        loading = true
        viewModelScope.launch {
            val result = repository.getBoard(BOARD_ID, SearchHintModel.FETCH_LIMIT)
            val board = if (result.isSuccess) result.getOrNull() else null
            // On failure the board is null, so the published list becomes empty and replaces any
            // earlier hints.
            _hints.value = SearchHintModel.hintsFrom(board)
            // 失败不标记 loaded，便于下次重试。
            loaded = result.isSuccess
            // Cleared last, so that after a failed fetch a later load() call can try again.
            loading = false
        }
    }

    companion object {
        const val BOARD_ID = "search"
    }
}
