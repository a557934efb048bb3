/*
 * Maps a video to its id, returned as Any, so the video itself is discarded.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.model.kt.VideoInfo

internal object MyDetailPaneKt_MyDetailPane_9_3_22 : Function1<VideoInfo, Any> { public override operator fun invoke(it: VideoInfo): Any = it.id }
