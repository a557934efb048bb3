package com.dormevan.app.dance.ui.login.screen

import c1.c

/**
 * The tap position is ignored, and every invocation calls onBack exactly once.
 */
private class LoginScreenContentBackClick(
    private val onBack: () -> Unit
) : (c) -> Unit {
    override fun invoke(offset: c) {
        onBack()
    }
}
