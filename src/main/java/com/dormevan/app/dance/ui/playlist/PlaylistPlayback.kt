/*
 * Starts playback of a playlist from a chosen item. The start item decides the route: music-only
 * items go to MusicViewModel with the full list, and others open PlayerActivity with every item
 * converted.
 */
package com.dormevan.app.dance.ui.playlist

import android.content.Context
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.music.MusicViewModel
import com.dormevan.app.dance.ui.player.PlayerActivity

/** 从头播放 + 指定条目起播。起播条目为纯音乐时交给 music 模块播放，否则打开 PlayerActivity。 */
internal fun playPlaylistAll(context: Context, items: MutableList<VideoInfo>, musicViewModel: MusicViewModel) {
    playPlaylistFrom(context, items, startIndex = 0, musicViewModel = musicViewModel)
}

internal fun playPlaylistFrom(
    context: Context, items: List<VideoInfo>, startIndex: Int, musicViewModel: MusicViewModel,
) {
    if (items.isEmpty()) return
    // Clamps out-of-range starts, so a start of 5 with 3 items plays index 2.
    val idx = startIndex.coerceIn(0, items.size - 1)
    val startVid = items[idx]
    if (startVid.isMusicOnly) {
        musicViewModel.playFromPlaylist(items, idx)
        return
    }
    // PlayerActivity.start 需要 Activity，非 Activity 的 context 直接返回
    val activity = context as? android.app.Activity ?: return
    val initial = startVid.toJava()
    // Every item is converted, so the episode list keeps the same order and indices as items.
    val episodes = items.map { it.toJava() }
    PlayerActivity.start(activity, initial, ArrayList(episodes))
}
