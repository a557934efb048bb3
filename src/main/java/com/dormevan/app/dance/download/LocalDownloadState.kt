package com.dormevan.app.dance.download

import com.dormevan.app.dance.model.DownloadRecord

/**
 * 本地下载态（VideoDownloadManager 的 [DownloadRecord.status]）之上的枚举视图。
 *
 * record==null 视为 [ABSENT]，表达"无下载记录"。
 */
enum class LocalDownloadState {
    ABSENT,  // 无下载记录
    WAITING,  // 排队等待
    DOWNLOADING,  // 下载中
    PAUSED,  // 已暂停
    FAILED,  // 失败（可重试）
    COMPLETED,  ;  // 已完成（= 离线可播）

    /** 是否在传输中（排队或下载中）。 */
    fun isInFlight(): Boolean = this == WAITING || this == DOWNLOADING

    /** 是否已离线可播（已完成）。 */
    fun isPlayableOffline(): Boolean = this == COMPLETED

    companion object {
        /** 由 [DownloadRecord] 状态码折叠为本地态；null 或未知码 → ABSENT。 */
        @JvmStatic
        fun fromRecord(record: DownloadRecord?): LocalDownloadState = when (record?.status) {
            // Codes 0 to 4 are WAITING, DOWNLOADING, PAUSED, COMPLETED and FAILED. Any other code,
            // like a null record, reads as ABSENT, so an unlisted status shows as no download.
            0 -> WAITING
            1 -> DOWNLOADING
            2 -> PAUSED
            4 -> FAILED
            3 -> COMPLETED
            else -> ABSENT
        }
    }
}
