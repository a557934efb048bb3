/*
 * Two-value track choice where toggled flips between the pair and actionLabel names the track that
 * the next toggle switches to.
 */
package com.dormevan.app.dance.ui.music

/**
 * 当前播的是哪一条音轨：伴奏 / 原唱。
 */
enum class MusicTrack {
    Accompaniment,
    Original,
    ;

    /** 切换后播哪一轨。 */
    fun toggled(): MusicTrack =
        if (this == Accompaniment) Original else Accompaniment

    /**
     * UI 按钮文案：**表示点了之后会切到哪一轨**——Accompaniment → "原唱"（点完听原唱）；
     * Original → "伴奏"（点完听伴奏）。语义清晰：按钮文与下一动作一致。
     */
    fun actionLabel(): String = if (this == Accompaniment) "原唱" else "伴奏"
}
