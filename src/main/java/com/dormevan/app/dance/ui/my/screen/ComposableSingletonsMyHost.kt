/*
 * Two composable lambdas that show MyScreen filling the available space, the second wrapping the
 * first inside DanceTheme.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

object ComposableSingletonsMyHost {
    internal val lambda1: @Composable () -> Unit = {
        MyScreen(modifier = Modifier.fillMaxSize())
    }

    /**
     * Passes the stored lambda1 rather than a new lambda.
     */
    internal val lambda2: @Composable () -> Unit = {
        DanceTheme(content = ComposableSingletonsMyHost.lambda1)
    }
}
