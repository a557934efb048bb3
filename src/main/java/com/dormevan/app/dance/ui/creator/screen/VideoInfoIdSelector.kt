/*
 * Returns a video's id, which matches the key function type that VideoGridItemKey expects.
 */
package com.dormevan.app.dance.ui.creator.screen

import com.dormevan.app.dance.model.kt.VideoInfo

private object VideoInfoIdSelector : (VideoInfo) -> Any {
    override fun invoke(it: VideoInfo) = it.id
}
