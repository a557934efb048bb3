/*
 * Holds the creator directory screen's state as a StateFlow and fills it from a CreatorDataSource.
 * Every public entry point goes through load, which first writes a loading or refreshing state and
 * then lets the asynchronous callback write the outcome. A request counter shared by load and its
 * callbacks lets only the newest request's answer reach the state. Creation starts an
 * empty-keyword search at once.
 */
package com.dormevan.app.dance.ui.search.screen

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dormevan.app.dance.model.CreatorItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The data source defaults to the remote one, and callers can pass another through the
 * JvmOverloads constructor.
 */
class CreatorDirectoryViewModel @JvmOverloads constructor(
    application: Application,
    private val dataSource: CreatorDataSource = RemoteSearchDataSource()
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(CreatorDirectoryUiState())
    val uiState: StateFlow<CreatorDirectoryUiState> = _uiState.asStateFlow()

    /**
     * Rises with each load; a callback compares its captured value with this one to tell whether a
     * newer request has started since.
     */
    private var requestEpoch = 0L

    init {
        searchCreators("")
    }

    fun refresh() {
        // Keeps the shown list and status while reloading the current query, so existing results
        // stay visible during the refresh.
        load(_uiState.value.query, isRefresh = true)
    }

    fun retry() {
        // Unlike refresh, retry clears the list and shows the full loading state.
        searchCreators(_uiState.value.query)
    }

    fun searchCreators(keyword: String) {
        load(keyword, isRefresh = false)
    }

    private fun load(keyword: String, isRefresh: Boolean) {
        val trimmedKeyword = keyword.trim()
        // For example, a search for "a" gets epoch 1 and then "ab" gets 2; if the "a" answer
        // arrives last, its 1 no longer matches and it is dropped.
        val epoch = requestEpoch + 1L
        requestEpoch = epoch
        _uiState.update {
            if (isRefresh) {
                it.copy(query = trimmedKeyword, isRefreshing = true, errorMessage = null)
            } else {
                it.copy(
                    status = SearchContentStatus.LOADING,
                    query = trimmedKeyword,
                    creators = emptyList(),
                    errorMessage = null,
                    isRefreshing = false
                )
            }
        }

        dataSource.searchCreators(trimmedKeyword, object : SearchCallback<List<CreatorItem>> {
            override fun onSuccess(data: List<CreatorItem>) {
                if (epoch != requestEpoch) {
                    return
                }
                // 只保留有内容的老师
                val creators = data.filter { it.resourceCount > 0L }
                // A list left empty by the filter yields EMPTY rather than CONTENT, even when the
                // source returned items.
                _uiState.update {
                    it.copy(
                        status = if (creators.isEmpty()) {
                            SearchContentStatus.EMPTY
                        } else {
                            SearchContentStatus.CONTENT
                        },
                        creators = creators,
                        errorMessage = null,
                        isRefreshing = false
                    )
                }
            }

            override fun onError(message: String) {
                if (epoch != requestEpoch) {
                    return
                }
                _uiState.update {
                    // A failed refresh over a non-empty list keeps the list and status and only
                    // records the message; any other failure replaces the content with ERROR.
                    if (isRefresh && it.creators.isNotEmpty()) {
                        it.copy(errorMessage = message, isRefreshing = false)
                    } else {
                        it.copy(
                            status = SearchContentStatus.ERROR,
                            creators = emptyList(),
                            errorMessage = message,
                            isRefreshing = false
                        )
                    }
                }
            }
        })
    }
}
