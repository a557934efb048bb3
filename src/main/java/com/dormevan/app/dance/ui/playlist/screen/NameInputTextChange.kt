package com.dormevan.app.dance.ui.playlist.screen

import androidx.compose.runtime.MutableState
import b1.o_2
import b1.p_2

internal class NameInputTextChange(
    private val typing: MutableState<Boolean>,
) : (o_2) -> Unit {
    override fun invoke(it: o_2) {
        // Any o_2 that is not a p_2 throws ClassCastException here.
        typing.value = (it as p_2).a()
    }
}
