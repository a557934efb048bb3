package com.dormevan.app.dance.ui.compose.component

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope as z0_2

internal object ComposableSingletonsDanceTopBarKt {
    // Empty slot content
    internal val `lambda-1`: @Composable z0_2.() -> Unit = { }

    internal val `lambda-2`: @Composable z0_2.() -> Unit = { }

    internal val `lambda-3`: @Composable z0_2.() -> Unit = { }

    /**
     * Fixed text and empty callback; every other DanceTopBar parameter keeps its default.
     */
    internal val `lambda-4`: @Composable () -> Unit = {
        DanceTopBar("我的收藏", { })
    }
}
