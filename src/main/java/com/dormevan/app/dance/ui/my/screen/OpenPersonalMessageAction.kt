/*
 * A callback that hands the tapped personal message to the view model's openPersonalMessage.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.PersonalMessage

internal class OpenPersonalMessageAction(private val viewModel: MyViewModel) : (PersonalMessage) -> Unit {
    override fun invoke(msg: PersonalMessage) = viewModel.openPersonalMessage(msg)
}
