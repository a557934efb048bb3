/*
 * Loads two ranking boards for a member service screen and publishes their items, loading flags
 * and error texts as one state flow. On first entry it asks the repository which boards the "vip"
 * scope lists, then starts a separate load for each wanted board and clears the section of any
 * board not listed. Each board load runs in its own viewModelScope coroutine and writes just its
 * own fields, so one failing leaves the other intact. The retry methods reload one board without
 * reading the scope list again.
 */
package com.dormevan.app.dance.ui.vip.screen

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.ui.ranking.RankingRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MemberServiceViewModel(
    private val rankingFactory: () -> RankingRepository = { RankingRepository() },
) : ViewModel() {
    // The repository is built on first use, so the factory is not called until a load runs.
    private val ranking by lazy(rankingFactory)

    private val _uiState = MutableStateFlow(MemberServiceUiState())
    val uiState: StateFlow<MemberServiceUiState> = _uiState.asStateFlow()

    // Stops onEnter from reloading on re-entry; the retries also set it, so a later onEnter after
    // a retry does nothing.
    private var loadedOnce = false

    fun onEnter() {
        if (loadedOnce) return
        loadedOnce = true
        loadByScope()
    }

    fun retryFhd() {
        loadedOnce = true
        loadFhdBoard()
    }

    fun retryVipExclusive() {
        loadedOnce = true
        loadVipExclusiveBoard()
    }

    private fun loadByScope() {
        // Both sections show loading while the scope's board list is still being fetched.
        _uiState.update {
            it.copy(
                fhdLoading = true,
                fhdError = null,
                vipExclusiveLoading = true,
                vipExclusiveError = null,
            )
        }
        viewModelScope.launch {
            // A failed request, a null board list or blank ids all give an empty list, which
            // triggers the fallback below; for ids ["fhd", " "] the result is ["fhd"], so only fhd
            // loads and the vip_exclusive section is cleared.
            val scopeBoardIds = ranking.getBoards("vip")
                .getOrNull()
                ?.boards
                .orEmpty()
                .mapNotNull { it.id?.takeIf(String::isNotBlank) }
            // Fall back to both boards when the scope lists none
            val wanted = if (scopeBoardIds.isEmpty()) {
                listOf(FHD_BOARD_ID, VIP_EXCLUSIVE_BOARD_ID)
            } else {
                scopeBoardIds
            }

            if (FHD_BOARD_ID in wanted) {
                loadFhdBoard()
            } else {
                // Resets the loading flag set at the start, which would otherwise stay true for a
                // board that is never requested.
                _uiState.update { state -> state.copy(fhdLoading = false, fhdError = null, fhdItems = emptyList()) }
            }

            if (VIP_EXCLUSIVE_BOARD_ID in wanted) {
                loadVipExclusiveBoard()
            } else {
                _uiState.update { state -> state.copy(vipExclusiveLoading = false, vipExclusiveError = null, vipExclusiveItems = emptyList()) }
            }
        }
    }

    private fun loadFhdBoard() {
        // Clears the old error but keeps the old board and items on screen until the result
        // arrives.
        _uiState.update { it.copy(fhdLoading = true, fhdError = null) }
        viewModelScope.launch {
            ranking.getBoard(FHD_BOARD_ID, FHD_LIMIT)
                .onSuccess { page ->
                    _uiState.update { state ->
                        state.copy(
                            fhdLoading = false,
                            fhdError = null,
                            fhdBoard = page.board,
                            fhdItems = page.items.orEmpty().filter { item -> item.video != null },
                        )
                    }
                }
                .onFailure { err ->
                    Log.w(TAG, "load fhd board failed", err)
                    // On failure the previously loaded fhdBoard is kept while its items are
                    // emptied.
                    _uiState.update { state ->
                        state.copy(fhdLoading = false, fhdError = "超清专区没能加载出来", fhdItems = emptyList())
                    }
                }
        }
    }

    private fun loadVipExclusiveBoard() {
        // Follows the same steps as loadFhdBoard but for the vip_exclusive fields.
        _uiState.update { it.copy(vipExclusiveLoading = true, vipExclusiveError = null) }
        viewModelScope.launch {
            ranking.getBoard(VIP_EXCLUSIVE_BOARD_ID, VIP_EXCLUSIVE_LIMIT)
                .onSuccess { page ->
                    _uiState.update { state ->
                        state.copy(
                            vipExclusiveLoading = false,
                            vipExclusiveError = null,
                            vipExclusiveBoard = page.board,
                            vipExclusiveItems = page.items.orEmpty().filter { item -> item.video != null },
                        )
                    }
                }
                .onFailure { err ->
                    Log.w(TAG, "load vip exclusive board failed", err)
                    _uiState.update { state ->
                        state.copy(vipExclusiveLoading = false, vipExclusiveError = "会员专享没能加载出来", vipExclusiveItems = emptyList())
                    }
                }
        }
    }

    class Factory(
        private val rankingFactory: () -> RankingRepository = { RankingRepository() },
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Throws IllegalArgumentException when asked for any other ViewModel type.
            require(modelClass.isAssignableFrom(MemberServiceViewModel::class.java))
            return MemberServiceViewModel(rankingFactory) as T
        }
    }

    companion object {
        private const val TAG = "MemberServiceVM"
        const val PAGE_SIZE = 20
        const val FHD_BOARD_ID = "fhd"
        const val FHD_LIMIT = 50
        const val VIP_EXCLUSIVE_BOARD_ID = "vip_exclusive"
        const val VIP_EXCLUSIVE_LIMIT = 50
    }
}
