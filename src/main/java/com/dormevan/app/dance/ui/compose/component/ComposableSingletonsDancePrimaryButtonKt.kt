/*
 * Holds one shared composable lambda that renders DancePrimaryButton with a fixed label, an empty
 * click handler and 16 dp padding.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsDancePrimaryButtonKt {
    internal val `lambda-1`: @Composable () -> Unit = {
        DancePrimaryButton("立即播放", { }, Modifier.padding(16.dp))
    }
}
