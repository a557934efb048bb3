/*
 * A zero-argument callback bound to one download entry. Each call passes only the entry's video,
 * not the entry, to onVideoMoreClick.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.download.DownloadEntry
import com.dormevan.app.dance.model.kt.VideoInfo

internal class MyDetailPaneKt_MyDetailPane_9_3_25_2(
	/**
	 * Captured values
	 */
	private val onVideoMoreClick: (VideoInfo) -> Unit,
	private val entry: DownloadEntry,
) : Function0<Unit> {
	public override operator fun invoke(): Unit = onVideoMoreClick(entry.video)
}
