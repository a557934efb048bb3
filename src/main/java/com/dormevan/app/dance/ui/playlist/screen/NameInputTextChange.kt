package com.dormevan.app.dance.ui.playlist.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState as o_2

internal class NameInputTextChange(
    private val typing: MutableState<Boolean>,
) : (o_2) -> Unit {
    override fun invoke(it: o_2) {
        typing.value = it.isFocused
    }
}
