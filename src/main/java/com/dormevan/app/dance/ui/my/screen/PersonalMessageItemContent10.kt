/*
 * Draws the grid element at a given index as a PersonalMessageRow, with click and delete callbacks
 * bound to that message.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.notification.PersonalMessage

private class PersonalMessageItemContent10(private val items: List<Any?>, private val onPersonalMessageClick: (PersonalMessage) -> Unit, private val onDeletePersonalMessage: (PersonalMessage) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The element must be a PersonalMessage, or the cast throws ClassCastException; an
        // out-of-range index throws.
        val message = items[index] as PersonalMessage
        PersonalMessageRow(message, { onPersonalMessageClick(message) }, { onDeletePersonalMessage(message) })
    }
}
