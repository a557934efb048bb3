/*
 * Builds the cleanup result for a lifecycle effect, which removes the given observer from the
 * owner's lifecycle when the effect is disposed.
 */
package com.dormevan.app.dance.ui.shuffle.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private fun ShuffleFeedLifecycleDisposable(
    lifecycleOwner: LifecycleOwner,
    observer: LifecycleEventObserver,
): DisposableEffectResult {
    return object : DisposableEffectResult {
        override fun dispose() {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}
