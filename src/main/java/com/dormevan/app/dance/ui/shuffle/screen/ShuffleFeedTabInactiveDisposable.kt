/*
 * Builds a disposal result that calls onTabInactive on the view model once the surrounding effect
 * is disposed.
 */
package com.dormevan.app.dance.ui.shuffle.screen

import androidx.compose.runtime.DisposableEffectResult

private fun ShuffleFeedTabInactiveDisposable(viewModel: ShuffleFeedViewModel): DisposableEffectResult {
    return object : DisposableEffectResult {
        override fun dispose() {
            viewModel.onTabInactive()
        }
    }
}
