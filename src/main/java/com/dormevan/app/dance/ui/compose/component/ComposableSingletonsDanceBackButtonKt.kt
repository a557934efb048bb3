/*
 * Holds one shared composable lambda that draws DanceBackButton with a click handler that does
 * nothing and 16 dp padding.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsDanceBackButtonKt {
    internal val `lambda-1`: @Composable () -> Unit = {
        DanceBackButton({ }, Modifier.padding(16.dp))
    }
}
