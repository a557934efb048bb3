/*
 * Draws the grid element at a given index as an AnnouncementRow, with click and delete callbacks
 * bound to that same announcement.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.notification.DeviceAnnouncement

private class AnnouncementItemContent20(private val items: List<Any?>, private val onAnnouncementClick: (DeviceAnnouncement) -> Unit, private val onDeleteAnnouncement: (DeviceAnnouncement) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The element must be a DeviceAnnouncement, or the cast throws ClassCastException; an
        // index outside items throws too.
        val announcement = items[index] as DeviceAnnouncement
        AnnouncementRow(announcement, { onAnnouncementClick(announcement) }, { onDeleteAnnouncement(announcement) })
    }
}
