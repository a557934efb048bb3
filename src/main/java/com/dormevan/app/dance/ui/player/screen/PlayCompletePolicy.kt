/*
 * Turns playback position into a whole percentage of duration and reports completion once it
 * reaches 70 percent, unless the caller has already tracked it.
 */
package com.dormevan.app.dance.ui.player.screen

internal object PlayCompletePolicy {
    const val COMPLETE_PROGRESS_PCT = 70

    fun progressPct(positionMs: Long, durationMs: Long): Int {
        if (durationMs <= 0 || positionMs < 0) return 0
        // Integer division truncates: 6999 of 10000 ms gives 69, short of complete; 7000 gives 70.
        return (positionMs * 100L / durationMs).toInt()
    }

    fun shouldTrackOnProgress(
        positionMs: Long,
        durationMs: Long,
        alreadyTracked: Boolean,
    ): Boolean {
        if (alreadyTracked) return false
        if (durationMs <= 0) return false
        return progressPct(positionMs, durationMs) >= COMPLETE_PROGRESS_PCT
    }
}
