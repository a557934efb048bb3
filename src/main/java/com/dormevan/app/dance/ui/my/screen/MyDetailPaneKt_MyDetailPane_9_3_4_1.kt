/*
 * A zero-argument callback bound to one playlist. Each call hands that same playlist to
 * onPlaylistClick.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.data.DancePlaylist

internal class MyDetailPaneKt_MyDetailPane_9_3_4_1(
	/**
	 * Captured values
	 */
	private val onPlaylistClick: (DancePlaylist) -> Unit,
	private val playlist: DancePlaylist,
) : Function0<Unit> {
	public override operator fun invoke(): Unit = onPlaylistClick(playlist)
}
