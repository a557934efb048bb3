/*
 * A zero-argument callback that sets the shared clear-cache flag to true; whatever observes that
 * flag does the clearing.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.runtime.MutableState

internal class ClearCacheAction(private val pendingClearCache: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { pendingClearCache.value = true }
}
