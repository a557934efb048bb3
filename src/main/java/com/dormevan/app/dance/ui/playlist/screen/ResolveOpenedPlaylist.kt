package com.dormevan.app.dance.ui.playlist.screen

import com.dormevan.app.dance.data.DancePlaylist

/**
 * 在 [all] 中解析当前应展示的歌单实体。
 *
 * 两条规则：
 * 1) 若 [initialOpenId] 非空，且能在 all 中找到 id 同值的歌单，返回该歌单，并优先于 [current]。
 * 2) 否则，若 [current] 非空，用 [current] 的 [DancePlaylist.id] 在 all 中重新匹配，
 * 得到列表内的最新歌单对象（找不到时为 null）。
 */
fun resolveOpenedPlaylist(
    current: DancePlaylist?,
    all: List<DancePlaylist>,
    initialOpenId: String?,
): DancePlaylist? {
    if (initialOpenId != null) {
        // An id missing from all does not return null here; it falls through to the lookup by
        // current.
        val fromInitialId = all.firstOrNull { it.id == initialOpenId }
        if (fromInitialId != null) return fromInitialId
    }
    if (current != null) {
        // Returns null when current is no longer in all, instead of keeping the stale object.
        return all.find { it.id == current.id }
    }
    return null
}
