/*
 * A callback that passes an announcement id to the view model's markAnnouncementRead.
 */
package com.dormevan.app.dance.ui.my.screen

internal class MarkAnnouncementReadAction(private val viewModel: MyViewModel) : (String) -> Unit {
    override fun invoke(id: String) = viewModel.markAnnouncementRead(id)
}
