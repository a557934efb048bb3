/*
 * Returns one fixed seek setting, accepting slower seeks in exchange for exact positions.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.media3.exoplayer.SeekParameters

// 拖动进度时使用精确定位参数（EXACT）
object PlayerSeekPolicy {
    fun seekParameters(): SeekParameters = SeekParameters.EXACT
}
