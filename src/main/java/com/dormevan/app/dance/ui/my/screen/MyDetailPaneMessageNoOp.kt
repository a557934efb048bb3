/*
 * Accepts a PersonalMessage and does nothing; the call returns Unit.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.PersonalMessage

private object MyDetailPaneMessageNoOp : (PersonalMessage) -> Unit {
    override fun invoke(it: PersonalMessage) {}
}
