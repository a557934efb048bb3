/*
 * Builds a lazy-list key from an announcement id, prefixed so it never equals a receipt key.
 */
package com.dormevan.app.dance.notification

internal data object AnnouncementKeyFunction : (DeviceAnnouncement) -> String {
    override fun invoke(announcement: DeviceAnnouncement): String = "announcement-${announcement.id}"
}
