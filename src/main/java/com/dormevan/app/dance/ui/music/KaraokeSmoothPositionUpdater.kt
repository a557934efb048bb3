/*
 * Wraps LyricClock as a (Long) -> Unit callback that writes the clock's position for a given time
 * into Compose state.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.MutableState
import com.dormevan.app.dance.data.lrc.LyricClock

/**
 * 时钟已有锚点时，按给定时间更新平滑播放位置。
 */
internal class KaraokeSmoothPositionUpdater(
    private val clock: LyricClock,
    private val smoothPositionMs: MutableState<Long>,
) : (Long) -> Unit {
    override fun invoke(positionMs: Long) {
        // Without an anchor, the state keeps its previous value rather than being reset.
        if (clock.hasAnchor) {
            smoothPositionMs.value = clock.positionAt(positionMs)
        }
    }
}
