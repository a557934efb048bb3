/*
 * Click handler that stores this announcement as the pending delete in shared state instead of
 * deleting it directly.
 */
package com.dormevan.app.dance.notification

import androidx.compose.runtime.MutableState

internal class DeleteAnnouncementAction(
    private val item: DeviceAnnouncement,
    private val pendingDelete: MutableState<PendingDelete?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = PendingDelete.Announcement(item)
    }
}
