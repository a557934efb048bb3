/*
 * Lazy-list item that tells the user some messages could not be loaded and suggests pulling down
 * to refresh, shown as secondary-colored bodyLarge text.
 */
package com.dormevan.app.dance.notification

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.theme.DanceColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

internal class ReceiptsHintContent(
    private val colors: DanceColors,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            text = "还有一部分消息没能加载出来，下拉刷新试试",
            modifier = Modifier.padding(vertical = 20.dp),
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
