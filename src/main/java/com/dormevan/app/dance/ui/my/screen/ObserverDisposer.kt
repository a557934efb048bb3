/*
 * Returned from a Compose DisposableEffect, dispose removes the stored LifecycleEventObserver from
 * the owner's lifecycle.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// 离开组合时把生命周期观察者摘掉。
internal class ObserverDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
