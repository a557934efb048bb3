/*
 * Immutable snapshot of the announcement screen, replaced through copy on every change.
 * Announcements and report receipts keep separate page, hasMore, loading and error fields, and the
 * navigation and operation fields hold one-shot values until they are consumed.
 */
package com.dormevan.app.dance.notification

import com.dormevan.app.dance.model.kt.VideoInfo

data class DeviceAnnouncementUiState(
    val isLoading: Boolean = true,
    val announcements: List<DeviceAnnouncement> = emptyList(),
    val unreadCount: Int = 0,
    val errorMessage: String? = null,
    val isMarkingAllRead: Boolean = false,
    val isLoadingMore: Boolean = false,
    val page: Int = 1,
    val hasMore: Boolean = false,
    val reportReceipts: List<DeviceReportReceipt> = emptyList(),
    val receiptsErrorMessage: String? = null,
    val receiptPage: Int = 1,
    val receiptHasMore: Boolean = false,
    val isLoadingMoreReceipts: Boolean = false,
    val receiptNavigationTarget: VideoInfo? = null,
    val receiptNavigationError: String? = null,
    val operationError: String? = null
)
