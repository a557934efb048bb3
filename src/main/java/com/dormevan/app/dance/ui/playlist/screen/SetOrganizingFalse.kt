/*
 * Callback that writes false into the supplied boolean state whenever invoked.
 */
package com.dormevan.app.dance.ui.playlist.screen

import androidx.compose.runtime.MutableState

internal class SetOrganizingFalse(
    private val organizing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        organizing.value = false
    }
}
