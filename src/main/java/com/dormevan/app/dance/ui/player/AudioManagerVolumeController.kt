/*
 * Reads and steps the music stream volume through AudioManager, mapping a missing service or a
 * thrown call to VolumeLevel.UNKNOWN. adjust reads first to respect the bounds, then reads again
 * to return the level actually applied.
 */
package com.dormevan.app.dance.ui.player

import android.content.Context
import android.media.AudioManager

/** 用 AudioManager 读写**媒体**音量流；读取失败返回 UNKNOWN。 */
class AudioManagerVolumeController(context: Context) : VolumeController {

    private val audioManager: AudioManager? =
        context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    override fun read(): VolumeLevel {
        val am = audioManager ?: return VolumeLevel.UNKNOWN
        return runCatching {
            VolumeLevel(
                current = am.getStreamVolume(AudioManager.STREAM_MUSIC),
                max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
            )
        }.getOrDefault(VolumeLevel.UNKNOWN)
    }

    override fun adjust(up: Boolean): VolumeLevel {
        val am = audioManager ?: return VolumeLevel.UNKNOWN
        val level = read()
        // At a bound the unchanged snapshot returns without a system call; UNKNOWN fails both
        // checks.
        if (up && !level.canRaise) return level
        if (!up && !level.canLower) return level
        val direction = if (up) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER
        runCatching { am.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0) }
        return read()
    }
}
