/*
 * A zero-argument callback bound to one announcement. Each call passes the whole announcement
 * object to onDeleteAnnouncement, not just its id.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceAnnouncement

internal class MyDetailPaneKt_MyDetailPane_9_3_19_2_1(
	/**
	 * Captured values
	 */
	private val onDeleteAnnouncement: (DeviceAnnouncement) -> Unit,
	private val announcement: DeviceAnnouncement,
) : Function0<Unit> {
	public override operator fun invoke(): Unit = onDeleteAnnouncement(announcement)
}
