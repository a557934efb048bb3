/*
 * Holds one shared composable lambda that shows DanceConfirmDialog with fixed Chinese texts and
 * two callbacks that do nothing.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.runtime.Composable

internal object ComposableSingletonsDanceConfirmDialogKt {
    /**
     * The four strings go in by position, so their order must match DanceConfirmDialog's
     * parameters.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        DanceConfirmDialog(
            "删掉这条通知",
            "删掉之后这条就找不回来了。",
            "删掉",
            "不删了",
            { },
            { },
        )
    }
}
