/*
 * Holds one shared composable lambda that renders VideoCard with fixed sample values, passed by
 * position, plus a favoriteCount of 52.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsVideoCardKt {
    internal val `lambda-1`: @Composable () -> Unit = {
        VideoCard(
            "最炫民族风 · 32步广场舞",
            "",
            81000L,
            1664,
            Modifier.padding(8.dp).width(220.dp),
            favoriteCount = 52L,
        )
    }
}
