/*
 * Holds three empty RowScope slot lambdas and one plain lambda that shows DanceTopBar with a fixed
 * title and a callback that does nothing.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope

internal object ComposableSingletonsDanceTopBarKt {
    // Empty slot content
    internal val `lambda-1`: @Composable RowScope.() -> Unit = { }

    internal val `lambda-2`: @Composable RowScope.() -> Unit = { }

    internal val `lambda-3`: @Composable RowScope.() -> Unit = { }

    /**
     * Only two arguments are passed, so any other DanceTopBar parameters keep their defaults.
     */
    internal val `lambda-4`: @Composable () -> Unit = {
        DanceTopBar("我的收藏", { })
    }
}
