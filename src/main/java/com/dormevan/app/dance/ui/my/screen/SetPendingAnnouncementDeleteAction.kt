/*
 * A callback that stores the announcement as the pending delete in shared state, without deleting
 * anything itself. A later call replaces any item already pending.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.runtime.MutableState
import com.dormevan.app.dance.notification.DeviceAnnouncement

internal class SetPendingAnnouncementDeleteAction(private val pendingMessageDelete: MutableState<PendingMessageDelete?>) : (DeviceAnnouncement) -> Unit {
    override fun invoke(ann: DeviceAnnouncement) { pendingMessageDelete.value = PendingMessageDelete.Announcement(ann) }
}
