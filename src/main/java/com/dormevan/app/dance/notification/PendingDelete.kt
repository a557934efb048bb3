package com.dormevan.app.dance.notification

/**
 * One delete awaiting confirmation; internal to the notification screen files.
 */
internal sealed interface PendingDelete {
    data class Announcement(val item: DeviceAnnouncement) : PendingDelete
    data class Receipt(val item: DeviceReportReceipt) : PendingDelete
    data class AllAnnouncements(val count: Int) : PendingDelete
}
