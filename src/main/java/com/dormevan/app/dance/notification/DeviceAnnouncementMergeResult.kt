/*
 * Pairs a list of announcements with whether more pages remain to load.
 */
package com.dormevan.app.dance.notification

data class DeviceAnnouncementMergeResult(
    val items: List<DeviceAnnouncement>,
    val hasMore: Boolean,
)
