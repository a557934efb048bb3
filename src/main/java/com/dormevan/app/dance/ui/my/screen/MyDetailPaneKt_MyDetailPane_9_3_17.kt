/*
 * Builds an announcement's string key by passing the literal prefix "announcement-" and the
 * announcement's id to Helpers.concatTwo and returning its result.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceAnnouncement
import util.Helpers

internal object MyDetailPaneKt_MyDetailPane_9_3_17 : Function1<DeviceAnnouncement, String> { public override operator fun invoke(it: DeviceAnnouncement): String = Helpers.concatTwo("announcement-", it.id) }
