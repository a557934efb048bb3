/*
 * Keeps a StateFlow of download records in step with the VideoDownloadManager singleton. Records
 * load once at construction and are then re-read by a loop that runs until the view model is
 * cleared. Pause, resume and delete call the manager and then re-read the whole list at once. Each
 * read replaces the records and recomputes isEmpty together, so the screen only ever sees uiState.
 */
package com.dormevan.app.dance.ui.download.screen

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.dormevan.app.dance.download.VideoDownloadManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DownloadViewModel(application: Application) : AndroidViewModel(application) {

    private val downloadManager = VideoDownloadManager.getInstance()

    private val _uiState = MutableStateFlow(DownloadUiState())
    val uiState: StateFlow<DownloadUiState> = _uiState.asStateFlow()

    init {
        loadDownloads()
        // Poll the download manager every 2 seconds while the view model is alive
        viewModelScope.launch {
            while (isActive) {
                // The delay comes before the read, so the first poll runs two seconds after the
                // initial load.
                delay(2000)
                refreshQuietly()
            }
        }
    }

    private fun loadDownloads() {
        // A null list from the manager counts as empty, which sets isEmpty to true.
        val records = downloadManager.allDownloads ?: emptyList()
        _uiState.update { it.copy(records = records, isEmpty = records.isEmpty()) }
    }

    private fun refreshQuietly() {
        val records = downloadManager.allDownloads ?: emptyList()
        _uiState.update { it.copy(records = records, isEmpty = records.isEmpty()) }
    }

    fun deleteDownload(videoId: String) {
        downloadManager.deleteDownload(videoId)
        loadDownloads()
    }

    fun pauseDownload(videoId: String) {
        downloadManager.pauseDownload(videoId)
        refreshQuietly()
    }

    fun resumeDownload(videoId: String) {
        downloadManager.resumeDownload(videoId)
        refreshQuietly()
    }

    fun refresh() = loadDownloads()
}
