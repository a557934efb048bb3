/*
 * Adapts a no-argument onBack action into an (Offset) -> Unit tap handler that discards the tap
 * position.
 */
package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.geometry.Offset

internal class LoginScreenContentBackClick(
    private val onBack: () -> Unit
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onBack()
    }
}
