/*
 * A zero-argument callback bound to one download entry. Each call passes that entry to
 * onDownloadEntryClick.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.download.DownloadEntry

internal class MyDetailPaneKt_MyDetailPane_9_3_25_1(
	/**
	 * Captured values
	 */
	private val onDownloadEntryClick: (DownloadEntry) -> Unit,
	private val entry: DownloadEntry,
) : Function0<Unit> {
	public override operator fun invoke(): Unit = onDownloadEntryClick(entry)
}
