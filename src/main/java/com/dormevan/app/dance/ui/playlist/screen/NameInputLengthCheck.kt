/*
 * Text change handler that stores the input only if it is at most 20 characters.
 */
package com.dormevan.app.dance.ui.playlist.screen

import androidx.compose.runtime.MutableState

internal class NameInputLengthCheck(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        // A 21-character input is dropped, so the previous value stays.
        if (input.length <= 20) name.value = input
    }
}
