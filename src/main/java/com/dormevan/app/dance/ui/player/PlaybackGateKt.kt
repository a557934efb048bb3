@file:JvmName("PlaybackGateKt")

package com.dormevan.app.dance.ui.player

/**
 * 解析一个动作的播放入口。
 *
 * 优先级（上一个命中即返回）：
 *   1. quotaUnlocked && vipEnabled → 全本；URL 缺失 → Blocked
 *   2. 未限制播放（!playLimited）→ 全本；URL 缺失 → Blocked
 *   3. 其余 → Blocked
 */
fun resolvePlaybackGate(
    playLimited: Boolean,
    videoUrl: String?,
    previewUrl: String? = null,
    vipEnabled: Boolean,
    quotaUnlocked: Boolean = false,
): PlaybackGate {
    // Trimmed, so a blank URL counts as missing and leads to Blocked.
    val full = videoUrl?.trim().orEmpty()

    // 1. 已解锁且订阅系统开启：全本。
    if (quotaUnlocked && vipEnabled) {
        // This path ignores playLimited, so an unlock plays even restricted items.
        return if (full.isEmpty()) PlaybackGate.Blocked else PlaybackGate.Play(full)
    }

    // 2. 未限制播放：放行全本；URL 缺失仍 Blocked。
    if (!playLimited) return if (full.isEmpty()) PlaybackGate.Blocked else PlaybackGate.Play(full)
    // 3. 受限播放。
    return PlaybackGate.Blocked
}
