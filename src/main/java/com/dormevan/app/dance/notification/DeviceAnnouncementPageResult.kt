/*
 * One page of app-side announcements with its total and paging values.
 */
package com.dormevan.app.dance.notification

data class DeviceAnnouncementPageResult(
    val items: List<DeviceAnnouncement>,
    val total: Int,
    val page: Int,
    val pageSize: Int,
)
