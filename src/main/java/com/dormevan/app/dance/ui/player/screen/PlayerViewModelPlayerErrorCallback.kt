/*
 * Handles the video detail that is fetched again during playback auto-recovery. It stores the new
 * video in UI state, picks a URL through resolvePlaybackGate and prepares the player again at the
 * saved position. When there is no usable URL or no player, when preparing throws, or when the
 * detail request fails, it hands the original PlaybackException to the listener's
 * handleFinalPlayerError. If the view model is already released, both paths return at once.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.ui.player.PlaybackGate
import com.dormevan.app.dance.ui.player.resolvePlaybackGate
import kotlinx.coroutines.flow.update

class PlayerViewModelPlayerErrorCallback(private val viewModel: PlayerViewModel, private val resumePos: Long, private val listener: PlayerViewModelPlayerListener, private val error: PlaybackException) : RemoteDataSource.DataCallback<VideoItem> {
    override fun onSuccess(data: VideoItem) {
        if (viewModel.isReleased) return
        
        viewModel._uiState.update { it.copy(currentVideo = data) }
        // A quota unlock is used only when it belongs to this video, and an empty videoId never
        // matches, so an unlock for another video cannot supply a URL.
        val unlock = viewModel.quotaUnlock?.takeIf { it.videoId.isNotEmpty() && it.videoId == data.id }
        val url = resolvePlaybackGate(
            playLimited = data.isPlayLimited,
            videoUrl = data.videoUrl?.takeIf { it.isNotBlank() } ?: unlock?.playUrl,
            previewUrl = data.previewUrl,
            vipEnabled = ChannelConfig.enableVip,
            quotaUnlocked = unlock != null
        ).let { when (it) {
            is PlaybackGate.Play -> it.url
            is PlaybackGate.Preview -> it.url
            // Blocked leaves url null, which sends control to the final error handling below.
            PlaybackGate.Blocked -> null
        } }
        
        val player = viewModel.exoPlayer
        if (url != null && player != null) {
            try {
                val mediaItem = MediaItem.fromUri(url)
                player.setMediaItem(mediaItem)
                player.prepare()
                // A position of 0 means playback starts from the beginning, so no seek is made.
                if (resumePos > 0) {
                    player.seekTo(resumePos)
                }
                player.play()
                android.util.Log.i("PlayerViewModel", "Playback auto-recovery succeeded for video ${data.id}")
                // Returning here skips the final error handling once playback has restarted.
                return
            } catch (e: Exception) {
                android.util.Log.e("PlayerViewModel", "Failed to re-prepare player during auto-recovery", e)
            }
        }
        // 后续恢复步骤或重新播放失败，落入正常错误路径
        listener.handleFinalPlayerError(error)
    }

    override fun onError(message: String) {
        if (viewModel.isReleased) return
        listener.handleFinalPlayerError(error)
    }
}
