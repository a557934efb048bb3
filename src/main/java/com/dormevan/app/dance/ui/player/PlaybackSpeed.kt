/*
 * Fixed playback-speed steps with display labels; 1.0 is the default and every other step counts
 * as member-only.
 */
package com.dormevan.app.dance.ui.player

/**
 * 视频播放倍速。
 */
enum class PlaybackSpeed(val value: Float, val label: String) {
    X050(0.5f, "0.5倍"),
    X075(0.75f, "0.75倍"),
    X100(1.0f, "1.0倍"),
    X125(1.25f, "1.25倍"),
    X150(1.5f, "1.5倍"),
    X200(2.0f, "2.0倍");

    /** 是否为默认 1.0 倍。 */
    val isNormal: Boolean get() = this == DEFAULT

    /** 是否为慢放（< 1.0 倍）。 */
    val isSlow: Boolean get() = value < 1f

    /** 是否为会员档（非 1.0 倍）。 */
    val isVipOnly: Boolean get() = !isNormal

    /**
     * of matches a stored float within 0.01 of a step, so 1.2499 maps to X125 while 1.3 or NaN
     * falls back to X100.
     */
    companion object {
        @JvmStatic
        val DEFAULT = X100

        /** 倍速栏显示顺序（升序，含慢放档）。 */
        @JvmStatic
        val displayOrder: List<PlaybackSpeed> =
            listOf(X050, X075, X100, X125, X150, X200)

        /** 从存储值反查档位（容差匹配，防浮点误差）；未知值回默认 1.0。 */
        @JvmStatic
        fun of(value: Float): PlaybackSpeed =
            displayOrder.firstOrNull { kotlin.math.abs(it.value - value) < 0.01f } ?: DEFAULT
    }
}
