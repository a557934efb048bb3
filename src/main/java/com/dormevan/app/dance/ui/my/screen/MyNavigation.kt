package com.dormevan.app.dance.ui.my.screen

import android.app.Activity
import android.content.Context
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.MainActivity
import com.dormevan.app.dance.ui.player.PlayerActivity

/** Plays [video] on its own; a non-Activity context opens nothing. */
internal fun Context.navigateToPlayer(video: VideoInfo) {
    val activity = this as? Activity ?: return
    PlayerActivity.start(activity, video.toJava(), arrayListOf(video.toJava()))
}

/** Opens the full-screen overlay of [section] on the main page; SETTINGS has none. */
internal fun Context.openSection(section: MySection) {
    val main = this as? MainActivity ?: return
    when (section) {
        MySection.HISTORY -> main.openHistory()
        MySection.FAVORITES -> main.openFavorites()
        MySection.PLAYLIST -> main.openPlaylists(null)
        MySection.DOWNLOADS -> main.openDownloads()
        MySection.ANNOUNCEMENT -> main.openAnnouncements()
        MySection.SETTINGS -> Unit
    }
}

internal fun Context.openVersionAnnouncement() {
    (this as? MainActivity)?.openVersionAnnouncement()
}

internal fun Context.openPlaylistDetail(playlistId: String) {
    (this as? MainActivity)?.openPlaylists(playlistId)
}
