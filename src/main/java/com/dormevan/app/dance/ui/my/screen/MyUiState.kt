/*
 * Holds one immutable snapshot of everything the "My" screen shows: login and VIP profile, guest
 * and device identifiers, playlists, play history, favorites, downloads, and a message inbox of
 * announcements, report receipts and personal messages. It also carries transient UI flags for
 * loading, refreshing, the logout dialog, receipt navigation, cache calculation and clearing, and
 * the in-section search. Every field has a default, so a no-argument instance is a complete
 * initial state.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.download.DownloadEntry
import com.dormevan.app.dance.model.kt.PlayRecordInfo
import com.dormevan.app.dance.model.kt.VideoInfo

/**
 * Default arguments are evaluated on each construction, so selectedSection calls
 * MySection.defaultSection() anew every time. The counts and totals are stored apart from their
 * lists, so a total can differ from the size of the list currently loaded. Each inbox list also
 * sits beside its own error field, so a list and an error can be present together.
 */
data class MyUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoggedIn: Boolean = false,
    val nickname: String = "",
    val avatarUrl: String? = null,
    val isVip: Boolean = false,
    val vipExpireAt: String? = null,
    val vipExpiringSoon: Boolean = false,
    val guestId: String = "",
    val deviceId: String = "",
    val historyTotal: Int = 0,

    // 数据:
    val playlists: List<DancePlaylist> = emptyList(),
    val selectedSection: MySection = MySection.defaultSection(),
    val history: List<VideoInfo> = emptyList(),
    val historyRecords: List<PlayRecordInfo> = emptyList(),
    val announcements: List<com.dormevan.app.dance.notification.DeviceAnnouncement> = emptyList(),
    val favorites: List<VideoInfo> = emptyList(),
    val downloads: List<DownloadEntry> = emptyList(),
    // 消息收件箱
    val announcementUnreadCount: Int = 0,
    val announcementsError: String? = null,
    val announcementTotal: Int = 0,
    val reportReceipts: List<com.dormevan.app.dance.notification.DeviceReportReceipt> = emptyList(),
    val reportReceiptsError: String? = null,
    val reportReceiptTotal: Int = 0,
    val personalMessages: List<com.dormevan.app.dance.notification.PersonalMessage> = emptyList(),
    val personalMessagesError: String? = null,
    val personalUnreadCount: Int = 0,
    val personalMessageTotal: Int = 0,
    val openedPersonalMessage: com.dormevan.app.dance.notification.PersonalMessage? = null,
    val receiptNavigationTarget: VideoInfo? = null,
    val receiptNavigationError: String? = null,
    val messageOperationError: String? = null,

    val showLogoutDialog: Boolean = false,

    val guestLocked: Boolean = false,

    // 缓存统计：null=未算；其它=缓存占用字节数
    val cacheBytes: Long? = null,
    val isCacheCalculating: Boolean = false,
    /** 分区内筛选词 */
    val sectionQuery: String = "",
    val searchActive: Boolean = false,
    /** 全部历史记录 */
    val historyAll: List<PlayRecordInfo> = emptyList(),
    val isCacheClearing: Boolean = false
)
