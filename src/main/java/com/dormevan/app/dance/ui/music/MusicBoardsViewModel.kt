/*
 * Exposes the library's board section as a state flow. Each load marks loading, fetches every
 * catalog board and one playlist page concurrently, has the catalog arrange the surviving boards,
 * and then replaces the whole state. ensureLoaded skips loading once a load has produced content;
 * refresh always reloads.
 */
package com.dormevan.app.dance.ui.music

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.ui.playlist.PublicPlaylistRepository
import com.dormevan.app.dance.ui.ranking.RankingRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 曲库页榜单区：各榜单与精选歌单并行加载，各自失败时降级为空。
 */
class MusicBoardsViewModel @JvmOverloads constructor(
    private val repository: RankingRepository = RankingRepository(),
    private val playlistRepository: PublicPlaylistRepository = PublicPlaylistRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(MusicBoardsUiState())
    val uiState: StateFlow<MusicBoardsUiState> = _uiState.asStateFlow()

    /**
     * Set only when a load finishes. It stays false when both boards and playlists are empty, so
     * the next ensureLoaded call retries.
     */
    private var loaded = false

    fun ensureLoaded() {
        if (loaded) return
        load()
    }

    fun refresh() {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // coroutineScope waits for every fetch. Failed boards become null and mapNotNull drops
            // them, so with three IDs and one failure, two boards reach arrange.
            val (boards, playlists) = coroutineScope {
                val boardsDeferred = MusicBoardCatalog.BOARD_IDS.map { boardId ->
                    async { repository.getBoard(boardId, 14).getOrNull() }
                }
                val playlistsDeferred = async {
                    playlistRepository.getPublicPlaylists(1, 10).getOrNull()
                }
                boardsDeferred.mapNotNull { it.await() } to playlistsDeferred.await()
            }
            val arranged = MusicBoardCatalog.arrange(boards)
            val accountPlaylists = playlists?.list ?: emptyList()
            loaded = arranged.isNotEmpty() || accountPlaylists.isNotEmpty()
            if (!loaded) {
                Log.w(
                    TAG,
                    "曲库榜单区与精选歌单无可展示内容：直取 ${MusicBoardCatalog.BOARD_IDS.size} 个榜取回 ${boards.size} 个，歌单取回 ${accountPlaylists.size} 个"
                )
            }
            // Assigning a fresh state clears isLoading and replaces earlier content, even when
            // this load returned nothing.
            _uiState.value = MusicBoardsUiState(
                isLoading = false,
                boards = arranged,
                playlists = accountPlaylists
            )
        }
    }

    companion object {
        private const val TAG = "MusicBoardsVM"
    }
}
