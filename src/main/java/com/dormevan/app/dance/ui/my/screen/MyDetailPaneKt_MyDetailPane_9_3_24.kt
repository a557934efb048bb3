/*
 * Maps a download entry to its id, returned as Any, and discards the entry.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.download.DownloadEntry

internal object MyDetailPaneKt_MyDetailPane_9_3_24 : Function1<DownloadEntry, Any> { public override operator fun invoke(it: DownloadEntry): Any = it.id }
