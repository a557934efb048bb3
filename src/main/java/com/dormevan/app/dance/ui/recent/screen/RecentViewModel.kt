package com.dormevan.app.dance.ui.recent.screen

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.data.GuestWriteGate
import com.dormevan.app.dance.data.PlayHistoryRepository
import com.dormevan.app.dance.network.UserSession
import com.dormevan.app.dance.sync.CloudSyncNotifier
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for [RecentScreen].
 *
 * Loads play history and exposes it via [StateFlow].
 * Call [refresh] to reload the list.
 */
class RecentViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = PlayHistoryRepository(application)

    private val _uiState = MutableStateFlow(RecentUiState())
    val uiState: StateFlow<RecentUiState> = _uiState.asStateFlow()

    /** Job tracking the in-flight [loadRecords] coroutine; cancelled before each new load. */
    private var loadJob: Job? = null

    init {
        loadRecords()
        observeUserSession()
        observeCloudSync()
    }

    // Re-publish play history when identity changes (login/logout).
    private fun observeUserSession() {
        viewModelScope.launch {
            // Each user change reloads the list, and that load cancels any one still running.
            UserSession.user.collect { refresh() }
        }
    }

    // Re-load play history whenever a cloud sync event fires, skipping the current value.
    private fun observeCloudSync() {
        viewModelScope.launch {
            // drop(1) skips the value present at subscribe time, so only later sync events reload.
            CloudSyncNotifier.syncGeneration.drop(1).collect { refresh() }
        }
    }

    /** Reloads the play history. */
    fun refresh() {
        loadRecords()
    }

    private fun loadRecords() {
        _uiState.update { it.copy(isLoading = true) }
        // Cancelling the earlier load stops it at its next suspension point instead of letting it
        // race this one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Guests never read identity-bound play history.
            val locked = GuestWriteGate.hidesIdentityBoundContent()
            // Guests get an empty list and guestLocked true; otherwise guestLocked goes back to
            // false.
            val records = if (locked) emptyList() else repo.getAll()
            _uiState.update { it.copy(isLoading = false, records = records, guestLocked = locked) }
        }
    }
}
