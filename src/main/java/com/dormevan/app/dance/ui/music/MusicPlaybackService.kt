/*
 * Hosts the music media session. onCreate builds one ExoPlayer with music audio attributes,
 * audio-focus handling and pausing when output becomes noisy. Its data source resolves each URI
 * through MusicSignedUrlResolver before loading. The session wrapping this player is handed to
 * every controller, onDestroy releases both, and onTaskRemoved stops the service when playback is
 * not active.
 */
package com.dormevan.app.dance.ui.music

import android.content.Intent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.dormevan.app.dance.data.RetrofitMusicDetailLoader

class MusicPlaybackService : MediaSessionService() {
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        val player = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                true,
            )
            .setHandleAudioBecomingNoisy(true)
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(
                    DefaultDataSource.Factory(this),
                    DefaultExtractorsFactory(),
                ).setDataSourceFactory(
                    // 播放前将地址解析为签名地址
                    ResolvingDataSource.Factory(
                        DefaultDataSource.Factory(this),
                        MusicSignedUrlResolver(RetrofitMusicDetailLoader()),
                    ),
                ),
            )
            .build()
        // There is only one session, built once per service instance, and onGetSession returns it
        // to every connecting controller.
        mediaSession = MediaSession.Builder(this, player).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        mediaSession?.let { session ->
            val player = session.player
            // Releasing the session does not release its player, so the player is released here
            // explicitly.
            player.release()
            session.release()
        }
        // Clearing the field makes onGetSession and onTaskRemoved see no session after
        // destruction.
        mediaSession = null
        super.onDestroy()
    }

    override fun onTaskRemoved(intent: Intent?) {
        val session = mediaSession
        val player = session?.player
        // When the app's task is removed, the service keeps running only if the player is set to
        // play and has items queued; otherwise it stops itself.
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
        super.onTaskRemoved(intent)
    }
}
