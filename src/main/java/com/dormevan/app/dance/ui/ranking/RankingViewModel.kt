/*
 * Loads ranking boards in two repository steps and publishes them as RankingUiState through a
 * StateFlow. First it fetches the board list for "search" and lets RankingLayout pick the ids that
 * fit the column count, then it fetches those boards and trims their rows. The loadedColumns field
 * is shared between calls to skip repeat loads.
 */
package com.dormevan.app.dance.ui.ranking

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RankingViewModel(
    application: Application,
    private val repository: RankingRepository,
) : AndroidViewModel(application) {

    /**
     * Builds the view model with a new RankingRepository when only an Application is supplied.
     */
    constructor(application: Application) : this(application, RankingRepository())

    private val _uiState = MutableStateFlow(RankingUiState())
    val uiState: StateFlow<RankingUiState> = _uiState.asStateFlow()

    private var loadedColumns = 0

    /**
     * Loads rankings for the given number of visible columns.
     *
     * Existing content remains visible while a new load runs.
     */
    fun load(columns: Int) {
        if (columns <= 0) return
        // For example, a second load(3) after a successful load(3) does nothing, but a new count
        // or empty boards reloads.
        if (loadedColumns == columns && _uiState.value.boards.isNotEmpty()) return
        loadedColumns = columns

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, failed = false) }

            val boardIds = repository.getBoards("search")
                .getOrNull()
                ?.boards
                .orEmpty()
                .let { RankingLayout.boardsForColumns(it, columns) }

            if (boardIds.isEmpty()) {
                // Resetting the count lets the next call with the same column count try again.
                loadedColumns = 0
                _uiState.update { it.copy(isLoading = false, failed = true, boards = emptyList()) }
                return@launch
            }

            val boards = repository.getBoards(boardIds, 12)
                .map { board ->
                    // Each board shows at most eight rows.
                    board.copy(items = board.items?.take(8))
                }

            _uiState.update { it.copy(isLoading = false, failed = boards.isEmpty(), boards = boards) }
        }
    }
}
