/*
 * Wraps an unread announcement count, defaulting to zero.
 */
package com.dormevan.app.dance.notification

data class DeviceAnnouncementUnreadCount(
    val count: Int = 0
)
