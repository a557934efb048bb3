package com.dormevan.app.dance.notification

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import i0.r2_2
import i0.t2_2

private class MarkAllReadLabel(
    private val state: State<DeviceAnnouncementUiState>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // state.value is read during composition, so the label recomposes whenever
        // isMarkingAllRead changes.
        val label = if (state.value.isMarkingAllRead) "处理中" else "全部已读"
        r2_2.b(
            text = label,
            style = t2_2.a.current.m,
        )
    }
}
