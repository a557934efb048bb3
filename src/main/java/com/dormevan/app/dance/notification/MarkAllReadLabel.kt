/*
 * Draws the mark-all-read button label, which changes while that operation runs.
 */
package com.dormevan.app.dance.notification

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

private class MarkAllReadLabel(
    private val state: State<DeviceAnnouncementUiState>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading state.value inside the composable makes the label recompose whenever
        // isMarkingAllRead flips, switching between the in-progress and mark-all-read texts.
        val label = if (state.value.isMarkingAllRead) "处理中" else "全部已读"
        Text(
            text = label,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
