/*
 * A function object that takes a DeviceAnnouncement and does nothing with it.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceAnnouncement

private object MyDetailPaneAnnouncementNoOp : (DeviceAnnouncement) -> Unit {
    override fun invoke(it: DeviceAnnouncement) {}
}
