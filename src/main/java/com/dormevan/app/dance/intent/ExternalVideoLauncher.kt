/*
 * Fetches a video's detail by id and opens it. Music-only items go to onMusicPlay when it is
 * given, and every other item starts the player screen. A missing video or a request failure shows
 * a short toast and passes the same message to onError.
 */
package com.dormevan.app.dance.intent

import android.content.Context
import android.widget.Toast
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.model.kt.MusicResourceInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.network.UserManager
import com.dormevan.app.dance.ui.player.PlayerActivity

/**
 * Both dependencies have defaults and can be passed in instead.
 */
class ExternalVideoLauncher(
    private val remoteDataSource: RemoteDataSource = RemoteDataSource(),
    private val bearerProvider: () -> String? = { UserManager.getInstance().bearer() }
) {
    fun launch(
        context: Context,
        videoId: String,
        onMusicPlay: ((MusicResourceInfo) -> Unit)? = null,
        onSuccess: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ) {
        val trimmedId = videoId.trim()
        // A blank id returns at once, so no callback runs and no toast is shown.
        if (trimmedId.isEmpty()) return

        // The bearer is read once for each launch, when the request is made.
        remoteDataSource.getVideoDetail(
            trimmedId,
            bearerProvider(),
            object : RemoteDataSource.DataCallback<VideoItem> {
                override fun onSuccess(video: VideoItem?) {
                    if (video != null) {
                        // Without onMusicPlay, a music-only item still opens in the player.
                        if (video.isMusicOnly && onMusicPlay != null) {
                            onMusicPlay(VideoInfo.fromJava(video).toMusicResource())
                        } else {
                            PlayerActivity.start(context, video)
                        }
                        // onSuccess runs after either branch has started playback.
                        onSuccess?.invoke()
                    } else {
                        val msg = "视频或音乐不存在或已下架"
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        onError?.invoke(msg)
                    }
                }

                override fun onError(message: String?) {
                    // A null error message falls back to a fixed network hint.
                    val msg = message ?: "加载失败，请检查网络"
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    onError?.invoke(msg)
                }
            }
        )
    }
}
