/*
 * Focus listener that copies whether the field is focused into a boolean state.
 */
package com.dormevan.app.dance.ui.playlist.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class NameInputTextChange(
    private val typing: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        // Runs on each focus change, so losing focus sets it back to false.
        typing.value = it.isFocused
    }
}
