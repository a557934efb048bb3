package com.dormevan.app.dance.ui.shuffle.screen

import com.dormevan.app.dance.model.QuotaExhaustedGuide

/**
 * 摇一摇的播放状态：
 *
 * - [Idle]      —— 初始状态
 * - [Resolving] —— 正在获取要播放的内容
 * - [Playing]   —— 内容已就绪，正在播放
 * - [Exhausted] —— 额度已用完，附带引导信息
 * - [Failed]    —— 失败，附带错误信息
 */
sealed interface ShufflePlayback {
    /**
     * Idle and Resolving carry no data and are singletons, so every use shares one instance and
     * equality is by identity.
     */
    object Idle : ShufflePlayback

    object Resolving : ShufflePlayback

    /**
     * [degraded] 是否以降级方式播放，默认为 false。
     */
    data class Playing(
        val degraded: Boolean = false,
    ) : ShufflePlayback

    /**
     * 额度已用完；[guide] 为展示给用户的引导信息。
     */
    data class Exhausted(
        val guide: QuotaExhaustedGuide,
    ) : ShufflePlayback

    /** 失败状态，[message] 为错误信息。 */
    data class Failed(
        val message: String,
    ) : ShufflePlayback
}
