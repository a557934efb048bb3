/*
 * Holds one named list of videos with its source tag, remote id, timestamps, cover choices and
 * description. Getters derive whether the list came from rehearsal, how many items it has and
 * which cover to show. The companion holds the source tags, a default name, count limits and
 * suggested names.
 */
package com.dormevan.app.dance.data

import com.dormevan.app.dance.model.kt.VideoInfo

/**
 * 本地视频清单（多清单）。
 *
 * [source] = [SOURCE_LOCAL]
 *          | [SOURCE_REHEARSAL]（来自排练场，见 [isFromRehearsal]）
 *
 * [coverUrl] 为空时由 [resolvedCoverUrl] 取第一条视频的封面。
 */
data class DancePlaylist(
    val id: String,
    val name: String,
    val source: String = SOURCE_LOCAL,
    val remoteId: String = "",
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    val items: List<VideoInfo> = emptyList(),
    /** 自定义封面 URL（空 → 取首条视频封面）。 */
    val coverUrl: String = "",
    /** 显式封面视频 id。 */
    val coverVideoId: String = "",
    val description: String = ""
) {
    /**
     * Exact string match, so any source other than "rehearsal", including unknown values, reads as
     * not from rehearsal.
     */
    val isFromRehearsal: Boolean get() = source == SOURCE_REHEARSAL
    val itemCount: Int get() = items.size

    /** 实际封面：自定义 URL > 首条视频封面 > null。 */
    val resolvedCoverUrl: String?
        get() = coverUrl.ifBlank { null } ?: items.firstOrNull()?.coverUrl?.takeIf { it.isNotBlank() }

    companion object {
        const val SOURCE_LOCAL = "local"
        const val SOURCE_REHEARSAL = "rehearsal"
        const val DEFAULT_NAME = "我的舞单"
        /** 清单数上限。 */
        const val MAX_PLAYLIST_COUNT = 20
        /** 单清单条目上限。 */
        const val MAX_ITEM_COUNT = 100
        /** 推荐清单名。 */
        val SUGGESTED_NAMES = listOf("早操", "晚练", "周末", "比赛", "热身", "慢舞", "快舞")
    }
}
