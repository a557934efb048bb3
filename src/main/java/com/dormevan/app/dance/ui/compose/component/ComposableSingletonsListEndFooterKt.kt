/*
 * Holds two composable lambdas that show ListEndFooter in both flag states with a retry callback
 * that does nothing.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.runtime.Composable

internal object ComposableSingletonsListEndFooterKt {
    internal val `lambda-1`: @Composable () -> Unit = {
        ListEndFooter(false, onRetry = { })
    }

    /**
     * Only the true case gets an errorMessage.
     */
    internal val `lambda-2`: @Composable () -> Unit = {
        ListEndFooter(true, errorMessage = "网络不太好", onRetry = { })
    }
}
