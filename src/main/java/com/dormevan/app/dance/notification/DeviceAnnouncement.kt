/*
 * Holds one announcement as the app uses it, with read state and timestamps kept as strings.
 */
package com.dormevan.app.dance.notification

data class DeviceAnnouncement(
    val id: String,
    val title: String,
    val content: String,
    val isRead: Boolean,
    val readAt: String?,
    val createdAt: String,
)
