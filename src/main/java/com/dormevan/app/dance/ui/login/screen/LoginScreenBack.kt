package com.dormevan.app.dance.ui.login.screen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * onBack is never called here directly. It runs only if detectTapGestures invokes the onTap handler.
 */
private suspend fun handleLoginScreenBack(scope: PointerInputScope, onBack: () -> Unit) {
    scope.detectTapGestures(
        onTap = LoginScreenContentBackClick(onBack),
    )
}
