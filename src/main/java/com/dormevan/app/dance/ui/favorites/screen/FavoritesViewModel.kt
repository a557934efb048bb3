/*
 * Holds the favorites screen state and reloads it when the user session emits, when a later cloud
 * sync happens, or when refresh is called. Every reload goes through loadFavorites, which cancels
 * any earlier load before publishing into one StateFlow.
 */
package com.dormevan.app.dance.ui.favorites.screen

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.data.FavoriteRepository
import com.dormevan.app.dance.data.GuestWriteGate
import com.dormevan.app.dance.network.UserSession
import com.dormevan.app.dance.sync.CloudSyncNotifier
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FavoritesViewModel(application: Application) : AndroidViewModel(application) {
    private val repo = FavoriteRepository(application)

    private val _uiState = MutableStateFlow(FavoritesUiState())
    val uiState: StateFlow<FavoritesUiState> = _uiState.asStateFlow()
    private var loadJob: Job? = null

    /**
     * No load starts here directly; the first one begins when UserSession.user emits.
     */
    init {
        observeUserSession()
        observeCloudSync()
    }

    private fun loadFavorites() {
        // The new job sets isLoading back to false once it finishes.
        _uiState.update { it.copy(isLoading = true) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // When guest mode hides identity-bound content, the repository is skipped and an empty
            // list is published.
            val guestLocked = GuestWriteGate.hidesIdentityBoundContent()
            val items = if (guestLocked) emptyList() else repo.getAll()
            _uiState.update {
                it.copy(isLoading = false, favorites = items, guestLocked = guestLocked)
            }
        }
    }

    private fun observeCloudSync() {
        viewModelScope.launch {
            // Skip the current generation; only later syncs trigger a reload.
            CloudSyncNotifier.syncGeneration.drop(1).collect {
                refresh()
            }
        }
    }

    private fun observeUserSession() {
        viewModelScope.launch {
            UserSession.user.collect { refresh() }
        }
    }

    /**
     * Both observers also call this, so every reload uses the same cancel-and-restart path.
     */
    fun refresh() {
        loadFavorites()
    }
}
