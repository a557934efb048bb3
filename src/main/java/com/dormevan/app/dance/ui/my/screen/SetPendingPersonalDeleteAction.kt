/*
 * A callback that stores the personal message as the pending delete in shared state, without
 * deleting anything itself. A later call replaces any item already pending.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.runtime.MutableState
import com.dormevan.app.dance.notification.PersonalMessage

internal class SetPendingPersonalDeleteAction(private val pendingMessageDelete: MutableState<PendingMessageDelete?>) : (PersonalMessage) -> Unit {
    override fun invoke(msg: PersonalMessage) { pendingMessageDelete.value = PendingMessageDelete.Personal(msg) }
}
