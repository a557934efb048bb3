package com.dormevan.app.dance.ui.vip.screen

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.compose.runtime.DisposableEffectResult as n0_2

/**
 * Only unregisters on dispose, so the observer must be added elsewhere beforehand.
 */
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : n0_2 {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
