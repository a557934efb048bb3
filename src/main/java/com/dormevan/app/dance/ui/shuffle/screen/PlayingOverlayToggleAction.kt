/*
 * Runs whichever toggle is current at call time and always reports it handled.
 */
package com.dormevan.app.dance.ui.shuffle.screen

import androidx.compose.runtime.State

internal class PlayingOverlayToggleAction(
    private val currentToggle: State<() -> Unit>,
) : () -> Boolean {
    override fun invoke(): Boolean {
        currentToggle.value.invoke()
        return true
    }
}
