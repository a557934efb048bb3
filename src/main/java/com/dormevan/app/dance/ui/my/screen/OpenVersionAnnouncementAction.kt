/*
 * A zero-argument callback that opens the version announcement through the held context.
 */
package com.dormevan.app.dance.ui.my.screen

import android.content.Context

internal class OpenVersionAnnouncementAction(private val context: Context) : () -> Unit {
    override fun invoke() { context.openVersionAnnouncement() }
}
