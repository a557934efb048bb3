/*
 * A callback that opens the player for the given video through the held context.
 */
package com.dormevan.app.dance.ui.my.screen

import android.content.Context
import com.dormevan.app.dance.model.kt.VideoInfo

internal class NavigateToPlayerAction(private val context: Context) : (VideoInfo) -> Unit {
    override fun invoke(video: VideoInfo) = context.navigateToPlayer(video)
}
