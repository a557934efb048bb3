/*
 * Snapshot of a volume level against its maximum, where a max of zero or less marks it unavailable
 * and turns every flag false.
 */
package com.dormevan.app.dance.ui.player

import kotlin.math.roundToInt

/** 音量快照：当前档位 / 最大档位。max<=0 视为不可用。 */
data class VolumeLevel(val current: Int, val max: Int) {
    /** percent 百分比（0..100，整数）。 */
    val percent: Int get() = if (max <= 0) 0 else ((current * 100f) / max).roundToInt()

    /** 角标文本：音量为 0 显示「静音」，不可用显示 "--"。 */
    val percentText: String
        get() = when {
            // For an available level, 7 of 15 shows as 47% because percent rounds 46.67, while 0
            // of 15 shows the mute text.
            max <= 0 -> "--"
            isMuted() -> "静音"
            else -> "$percent%"
        }

    /** 是否已静音（档位为 0）。 */
    fun isMuted(): Boolean = max > 0 && current <= 0

    /** 是否还能调高（未到顶）。 */
    val canRaise: Boolean get() = max > 0 && current < max

    /** 是否还能调低（未到底）。 */
    val canLower: Boolean get() = max > 0 && current > 0

    companion object {
        /** 音量不可用的空快照（控制器不可用时返回）。 */
        val UNKNOWN = VolumeLevel(0, 0)
    }
}
