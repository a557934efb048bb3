package com.dormevan.app.dance.notification

/**
 * One delete awaiting confirmation; private, so only this file can create one.
 */
private sealed interface PendingDelete {
    data class Announcement(val item: DeviceAnnouncement) : PendingDelete
    data class Receipt(val item: DeviceReportReceipt) : PendingDelete
    data class AllAnnouncements(val count: Int) : PendingDelete
}
