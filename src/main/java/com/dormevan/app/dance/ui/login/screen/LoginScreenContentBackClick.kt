package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.geometry.Offset as c

/**
 * The tap position is ignored, and every invocation calls onBack exactly once.
 */
internal class LoginScreenContentBackClick(
    private val onBack: () -> Unit
) : (c) -> Unit {
    override fun invoke(offset: c) {
        onBack()
    }
}
