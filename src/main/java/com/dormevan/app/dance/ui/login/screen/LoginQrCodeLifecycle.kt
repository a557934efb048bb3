/*
 * Turns Compose lifetime and Android lifecycle state into start and stop calls on the login view
 * model's QR polling.
 */
package com.dormevan.app.dance.ui.login.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Couples QR polling to Compose disposal and Android lifecycle visibility.
 */
@Composable
internal fun ObserveLoginQrCode(viewModel: LoginViewModel, enabled: Boolean) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The effect is rebuilt whenever viewModel, lifecycle or enabled changes. Disposing the old
    // binding calls onHidden first.
    DisposableEffect(viewModel, lifecycle, enabled) {
        val detach = bindLoginQrCodeVisibility(
            lifecycle = lifecycle,
            enabled = enabled,
            onVisible = viewModel::ensureStarted,
            onHidden = viewModel::stopPolling
        )
        onDispose(detach)
    }
}

/**
 * Every lifecycle event re-evaluates visibility, and visibility is also evaluated once right away.
 * The returned function removes the observer and calls onHidden, so disposal always stops polling.
 */
internal fun bindLoginQrCodeVisibility(
    lifecycle: Lifecycle,
    enabled: Boolean,
    onVisible: () -> Unit,
    onHidden: () -> Unit
): () -> Unit {
    val observer = LifecycleEventObserver { _, _ ->
        updateLoginQrCodeVisibility(enabled, lifecycle, onVisible, onHidden)
    }
    lifecycle.addObserver(observer)
    updateLoginQrCodeVisibility(enabled, lifecycle, onVisible, onHidden)
    return {
        lifecycle.removeObserver(observer)
        onHidden()
    }
}

private fun updateLoginQrCodeVisibility(
    enabled: Boolean,
    lifecycle: Lifecycle,
    onVisible: () -> Unit,
    onHidden: () -> Unit
) {
    // Polling is visible only when enabled and at least RESUMED. An enabled screen that is merely
    // STARTED gets onHidden.
    if (enabled && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
        onVisible()
    } else {
        onHidden()
    }
}
