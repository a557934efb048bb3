package com.dormevan.app.dance.notification

fun mergeDeviceAnnouncementPage(
    current: List<DeviceAnnouncement>,
    incoming: List<DeviceAnnouncement>,
    total: Int
): DeviceAnnouncementMergeResult {
    // Incoming entries come first, so they win over current ones with the same id
    val merged = (incoming + current)
        .distinctBy { it.id }
    // More pages remain while the merged size is below total, e.g. 20 merged of 45 gives true.
    return DeviceAnnouncementMergeResult(
        announcements = merged,
        hasMore = merged.size < total
    )
}
