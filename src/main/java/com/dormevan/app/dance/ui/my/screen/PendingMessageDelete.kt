/*
 * Wraps the one item awaiting deletion, so a single sealed value can carry a personal message, a
 * device announcement or a device report receipt.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceAnnouncement
import com.dormevan.app.dance.notification.DeviceReportReceipt
import com.dormevan.app.dance.notification.PersonalMessage

internal sealed interface PendingMessageDelete {
    data class Personal(val item: PersonalMessage) : PendingMessageDelete
    data class Announcement(val item: DeviceAnnouncement) : PendingMessageDelete
    data class Receipt(val item: DeviceReportReceipt) : PendingMessageDelete
}
