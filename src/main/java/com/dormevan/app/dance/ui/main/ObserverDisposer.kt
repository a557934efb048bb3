/*
 * Acts as a DisposableEffect cleanup that removes a lifecycle observer from its owner's lifecycle,
 * so the observer stops receiving events when the effect is disposed.
 */
package com.dormevan.app.dance.ui.main

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.compose.runtime.DisposableEffectResult

private class ObserverDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
