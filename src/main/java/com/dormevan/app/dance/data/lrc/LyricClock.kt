/*
 * Estimates playback position between player reports so lyrics can be timed. sync stores an anchor
 * of position and sampling uptime, and positionAt extrapolates from it while playing, capped at
 * maxDriftMs. Until the first sync, and after reset, positionAt returns 0.
 */
package com.dormevan.app.dance.data.lrc

/**
 * 歌词时钟插值器。
 *
 * 每次拿到一次播放位置作为锚点，之后按单调时钟（uptime）线性外推出任意时刻的估算位置。
 * 外推量受上限 [maxDriftMs] 限制，超限后停住等待下一次真实同步。
 */
class LyricClock(
    /** 纯插值（无新锚点）时允许外推的最大时长（毫秒） */
    private val maxDriftMs: Long = DEFAULT_MAX_DRIFT_MS
) {
    /** 当前已知的绝对播放位置（毫秒） */
    private var anchorPositionMs: Long = 0L
    /** 上述位置被采样时的 uptime（毫秒） */
    private var anchorUptimeMs: Long = 0L
    /** 是否已拿到至少一个有效锚点（决定外推是否生效） */
    var hasAnchor: Boolean = false
        private set
    private var playing: Boolean = false

    /** 用给定时刻外推出估算位置（带漂移上限钳制） */
    private fun extrapolate(nowUptimeMs: Long): Long {
        val elapsed = (nowUptimeMs - anchorUptimeMs)
        // A query earlier than the anchor gives 0 elapsed, and long gaps stop at the cap. For
        // example, an anchor of 10000 at uptime 5000, queried at 6200, gives 10800 with the
        // default 800.
        val clampedElapsed = elapsed.coerceIn(0L, maxDriftMs)
        return anchorPositionMs + clampedElapsed
    }

    /**
     * 接收到一次播放同步事件，重置外推锚点。
     * @param anchorPositionMs 播放器报告的绝对位置（毫秒）
     * @param anchorUptimeMs 采样时刻的 uptime（毫秒）
     * @param playing 是否正在播放
     */
    fun sync(anchorPositionMs: Long, anchorUptimeMs: Long, playing: Boolean) {
        // 抗抖：仅在「仍在播放」时用外推值与新采样做下限混合——
        // 新采样比外推更旧时取外推（防回跳），但差值不能超过容差，过大即视作 seek 直接信任新采样
        if (hasAnchor && playing && this.playing) {
            val extrapolated = extrapolate(anchorUptimeMs)
            // For example, a prior anchor of 10000 at uptime 5000 and a new sample of 10100 at
            // uptime 5300 give an extrapolated 10300. That is 200 ahead, within 400, so the clock
            // keeps 10300 instead of jumping back.
            if (anchorPositionMs < extrapolated && extrapolated - anchorPositionMs <= JITTER_TOLERANCE_MS) {
                this.anchorPositionMs = extrapolated
                this.anchorUptimeMs = anchorUptimeMs
                return
            }
        }
        // 其余情况（首次、播放/暂停状态切换、seek 显著跳变）直接按新采样锚定
        this.anchorPositionMs = anchorPositionMs
        this.anchorUptimeMs = anchorUptimeMs
        this.playing = playing
        hasAnchor = true
    }

    /**
     * 计算任意时刻的估算播放位置。
     * - 未拿到锚点：返回 0
     * - 暂停状态：固定返回锚点
     * - 正常播放：线性外推（带漂移上限）
     */
    fun positionAt(uptimeMs: Long): Long {
        if (!hasAnchor) return 0L
        if (!playing) return anchorPositionMs
        return extrapolate(uptimeMs)
    }

    /** 重置时钟 */
    fun reset() {
        anchorPositionMs = 0L
        anchorUptimeMs = 0L
        playing = false
        hasAnchor = false
    }

    companion object {
        /** 默认最大外推上限（毫秒） */
        private const val DEFAULT_MAX_DRIFT_MS = 800L
        /** 同向跟进时允许接受的新采样抖动容差（毫秒），超出视为 seek 直接信任新采样 */
        private const val JITTER_TOLERANCE_MS = 400L
    }
}
