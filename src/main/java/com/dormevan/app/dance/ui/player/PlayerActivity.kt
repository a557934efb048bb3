/*
 * Opens the player screen for one video plus an optional queue passed in the Intent, and hosts the
 * Compose player UI in a ComposeView. start builds that Intent. onCreate reads it back, finishes
 * at once when the video is missing or has a blank id, creates the PlayerViewModel and hands
 * everything to setupPlayerContent. Picking another video starts a new PlayerActivity and finishes
 * this one, and onPause asks the view model to save progress.
 */
package com.dormevan.app.dance.ui.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.ui.login.LoginActivity
import com.dormevan.app.dance.ui.player.screen.PlayerViewModel
import com.dormevan.app.dance.ui.player.screen.setupPlayerContent

/** 视频播放页：承载 [setupPlayerContent]，视频与播放队列经 Intent 传入。 */
class PlayerActivity : ComponentActivity() {

    companion object {
        const val EXTRA_VIDEO = "video"
        const val EXTRA_PLAYLIST = "playlist"
        /**
         * onCreate reads this key, but start never sets it, so launches through start begin at
         * position 0.
         */
        const val EXTRA_START_POSITION = "start_position"

        /**
         * JvmOverloads adds a Java overload without playlist, and JvmStatic lets Java call it on
         * the class itself.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, video: VideoItem, playlist: ArrayList<VideoItem>? = null) {
            val intent = Intent(context, PlayerActivity::class.java)
                .putExtra(EXTRA_VIDEO, video)
                .putExtra(EXTRA_PLAYLIST, playlist)
            // An application context has no task of its own to start into.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var viewModel: PlayerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = serializableExtra<VideoItem>(EXTRA_VIDEO)
        if (video == null || video.id.isNullOrBlank()) { finish(); return }
        // Elements that are not VideoItem are dropped. A missing list stays null, not empty.
        val playlist = serializableExtra<ArrayList<*>>(EXTRA_PLAYLIST)?.filterIsInstance<VideoItem>()?.let { ArrayList(it) }
        viewModel = ViewModelProvider(this)[PlayerViewModel::class.java]
        val view = ComposeView(this)
        setContentView(view)
        // Picking a video starts a fresh player and then finishes this one. Login opens
        // LoginActivity and leaves this screen open.
        setupPlayerContent(
            view,
            viewModel,
            video,
            playlist,
            intent.getLongExtra(EXTRA_START_POSITION, 0L),
            { finish() },
            { picked, list -> start(this, picked, list); finish() },
            { LoginActivity.start(this) },
        )
    }

    override fun onPause() {
        super.onPause()
        // onCreate can finish before viewModel is assigned, and onPause still runs after that, so
        // the check avoids reading an unset lateinit.
        if (::viewModel.isInitialized) viewModel.saveProgress()
    }

    /**
     * On API 33 and up the typed overload is used. Below that, a value of the wrong type becomes
     * null through as?.
     */
    private inline fun <reified T : java.io.Serializable> serializableExtra(name: String): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra(name, T::class.java)
        else @Suppress("DEPRECATION") intent.getSerializableExtra(name) as? T
}
