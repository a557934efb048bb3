/*
 * Wraps LyricClock.sync as a (Long) -> Unit callback, pairing each incoming position with the
 * anchor position and play state fixed at construction.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.data.lrc.LyricClock

/**
 * 用锚点位置与播放状态同步 LyricClock。
 */
internal class KaraokeClockSync(
    private val clock: LyricClock,
    private val anchorPositionMs: Long,
    private val isPlaying: Boolean,
) : (Long) -> Unit {
    /**
     * Because the anchor and play state are fixed, a new instance is needed whenever either
     * changes.
     */
    override fun invoke(positionMs: Long) {
        clock.sync(anchorPositionMs, positionMs, isPlaying)
    }
}
