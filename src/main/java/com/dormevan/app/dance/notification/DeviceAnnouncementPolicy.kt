/*
 * Fixed rules for announcements: the personal inbox stays switched off.
 */
package com.dormevan.app.dance.notification

object DeviceAnnouncementPolicy {
    @JvmStatic
    fun canUsePersonalInbox(): Boolean = false

    private const val SYSTEM_ANNOUNCEMENT = "system_announcement"

    /**
     * Example: ("system_announcement", " ") passes; any non-blank target, or any other event type,
     * fails.
     */
    @JvmStatic
    fun accepts(eventType: String, target: String?): Boolean = eventType == SYSTEM_ANNOUNCEMENT && (target == null || target.isBlank())
}
