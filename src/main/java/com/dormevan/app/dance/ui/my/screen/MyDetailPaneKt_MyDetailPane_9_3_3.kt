/*
 * Maps a playlist to its id, returned as Any, and discards the playlist.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.data.DancePlaylist

internal object MyDetailPaneKt_MyDetailPane_9_3_3 : Function1<DancePlaylist, Any> { public override operator fun invoke(it: DancePlaylist): Any = it.id }
