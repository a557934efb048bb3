/*
 * A zero-argument callback bound to one announcement. Each call passes only that announcement's id
 * to onAnnouncementClick.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceAnnouncement

internal class MyDetailPaneKt_MyDetailPane_9_3_19_1_1(
	/**
	 * Captured values
	 */
	private val onAnnouncementClick: (String) -> Unit,
	private val announcement: DeviceAnnouncement,
) : Function0<Unit> {
	public override operator fun invoke(): Unit = onAnnouncementClick(announcement.id)
}
