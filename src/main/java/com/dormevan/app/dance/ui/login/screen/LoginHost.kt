/*
 * Installs the login screen inside the app's theme into the given ComposeView, passing along the
 * back callback, the success callback and the optional reason.
 */
package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.platform.ComposeView
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

internal fun setupLoginContent(
    view: ComposeView,
    reason: String?,
    onBack: () -> Unit,
    onLoginSuccess: () -> Unit
) {
    view.setContent {
        DanceTheme {
            LoginScreen(onBack, onLoginSuccess, reason = reason)
        }
    }
}
