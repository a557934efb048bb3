/*
 * Defines three playback modes, each with Chinese display texts and a mapping to and from the
 * integer codes 0, 1 and 2. Converting a known mode to its integer and back returns the same mode.
 */
package com.dormevan.app.dance.ui.compose.component

/**
 * 播放模式枚举
 */
enum class PlayMode {
    Sequential,
    RepeatOne,
    Shuffle;

    fun toLegacyInt(): Int = when (this) {
        Sequential -> 0
        RepeatOne -> 1
        Shuffle -> 2
    }

    /** 为使用者说一句话 */
    fun headline(): String = when (this) {
        Sequential -> "接着放下一首"
        RepeatOne -> "这一首反复放"
        Shuffle -> "随便挑一首放"
    }

    /** 模式标签 */
    fun label(): String = when (this) {
        Sequential -> "顺序播放"
        RepeatOne -> "单曲循环"
        Shuffle -> "随机播放"
    }

    /**
     * 模式的短行文。
     */
    fun tagline(): String = when (this) {
        Sequential -> "顺序播放"
        RepeatOne -> "单曲循环 · 练舞常用"
        Shuffle -> "随机播放"
    }

    companion object {
        /**
         * The list follows the declaration order, so it matches the integer codes 0 to 2.
         */
        val displayOrder: List<PlayMode> = listOf(Sequential, RepeatOne, Shuffle)

        /**
         * Any value outside 1 and 2, such as -1 or 3, falls back to Sequential and no exception is
         * thrown.
         */
        fun fromLegacyInt(value: Int): PlayMode = when (value) {
            1 -> RepeatOne
            2 -> Shuffle
            else -> Sequential
        }
    }
}
