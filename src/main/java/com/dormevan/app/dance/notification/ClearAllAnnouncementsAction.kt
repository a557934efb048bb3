/*
 * Click handler that deletes nothing itself; it records a pending delete that covers all
 * announcements.
 */
package com.dormevan.app.dance.notification

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class ClearAllAnnouncementsAction(
    private val state: State<DeviceAnnouncementUiState>,
    private val pendingDelete: MutableState<PendingDelete?>,
) : () -> Unit {
    override fun invoke() {
        // The count is the size of the announcement list in the UI state when clicked, so 12
        // loaded items give AllAnnouncements(12).
        pendingDelete.value = PendingDelete.AllAnnouncements(state.value.announcements.size)
    }
}
