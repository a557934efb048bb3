/*
 * Immutable list of download records for the screen, starting out empty.
 */
package com.dormevan.app.dance.ui.download.screen

import com.dormevan.app.dance.model.DownloadRecord

data class DownloadUiState(
    val records: List<DownloadRecord> = emptyList(),
    val isEmpty: Boolean = true
)
