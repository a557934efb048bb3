/*
 * Plays three short red-packet sounds through a SoundPool capped at three streams, loading them
 * when the object is built. Each play scales that sound's own volume by a factor read from the
 * device audio state. If that factor comes out zero, the sound is skipped. Playing is meant to
 * come before release, which frees the pool.
 */
package com.dormevan.app.dance.ui.vip

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import com.dormevan.app.dance.R

class RedPacketSfx(
    private val appContext: Context,
) {
    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    private val pool =
        SoundPool.Builder()
            .setMaxStreams(3)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            .build()

    private val drop = pool.load(appContext, R.raw.sfx_redpacket_drop, 1)
    private val open = pool.load(appContext, R.raw.sfx_redpacket_open, 1)
    private val settle = pool.load(appContext, R.raw.sfx_redpacket_settle, 1)

    private fun play(
        soundId: Int,
        volume: Float,
    ) {
        val v = effectiveVolume() * volume
        if (v <= 0f) return
        // Both channels get the same volume, with priority 1, no loop and normal rate.
        pool.play(soundId, v, v, 1, 0, 1f)
    }

    internal fun effectiveVolume(): Float {
        // Without an audio manager, every sound is muted.
        val am = audioManager ?: return 0f
        return computeVolume(
            ringerMode = am.ringerMode,
            streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC),
            streamMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
            musicActive = am.isMusicActive,
        )
    }

    fun playDrop() = play(drop, 0.85f)

    fun playOpen() = play(open, 1f)

    fun playSettle() = play(settle, 0.8f)

    fun release() {
        pool.release()
    }

    companion object {
        internal fun computeVolume(
            ringerMode: Int,
            streamVolume: Int,
            streamMax: Int,
            musicActive: Boolean,
        ): Float {
            if (ringerMode == AudioManager.RINGER_MODE_SILENT ||
                ringerMode == AudioManager.RINGER_MODE_VIBRATE
            ) return 0f
            // A zero or invalid stream range mutes the sounds and avoids dividing by zero.
            if (streamVolume <= 0 || streamMax <= 0) return 0f
            val base = streamVolume.toFloat() / streamMax.toFloat()
            // When music is active, the effects drop to 30%. For example, a volume of 6 of 15
            // gives 0.4, which becomes 0.12.
            return if (musicActive) (base * 0.3f) else base
        }
    }
}
