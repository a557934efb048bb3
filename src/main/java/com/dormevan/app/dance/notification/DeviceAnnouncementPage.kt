/*
 * Gson-mapped page of announcement DTOs; absent keys fall back to defaults such as page 1 and size
 * 20.
 */
package com.dormevan.app.dance.notification

import com.google.gson.annotations.SerializedName

data class DeviceAnnouncementPage(
    val list: List<DeviceAnnouncementDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    @field:SerializedName("page_size") val pageSize: Int = 20,
)
