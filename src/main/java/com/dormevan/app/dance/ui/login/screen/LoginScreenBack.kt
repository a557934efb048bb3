package com.dormevan.app.dance.ui.login.screen

import n1.b0_2

import r.q3_2

/**
 * onBack is never called here directly. It runs only if q3_2.d invokes the onTap handler.
 */
private suspend fun handleLoginScreenBack(scope: b0_2, onBack: () -> Unit) {
    q3_2.d(
        scope,
        onTap = LoginScreenContentBackClick(onBack),
    )
}
