/*
 * Callback that sets the given boolean state to true; repeated calls keep it true.
 */
package com.dormevan.app.dance.ui.playlist.screen

import androidx.compose.runtime.MutableState

internal class SetManagePanelOpenTrue(
    private val managePanelOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        managePanelOpen.value = true
    }
}
