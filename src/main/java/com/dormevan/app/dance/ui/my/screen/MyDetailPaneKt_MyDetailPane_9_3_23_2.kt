/*
 * A zero-argument callback bound to one video. Each call hands that same video to
 * onVideoMoreClick.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.model.kt.VideoInfo

internal class MyDetailPaneKt_MyDetailPane_9_3_23_2(
	/**
	 * Captured values
	 */
	private val onVideoMoreClick: (VideoInfo) -> Unit,
	private val video: VideoInfo,
) : Function0<Unit> {
	public override operator fun invoke(): Unit = onVideoMoreClick(video)
}
