package com.dormevan.app.dance.notification

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.ui.compose.theme.DanceColors
import i0.r2_2
import i0.t2_2

/**
 * Label-only row content in the secondary text color; the RowScope receiver is accepted but
 * unused.
 */
private class ClearAllButtonContent(
    private val colors: DanceColors,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        r2_2.b(
            text = "清空公告",
            color = colors.textSecondary,
            style = t2_2.a.current.m,
        )
    }
}
