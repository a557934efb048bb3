package com.dormevan.app.dance.ui.startup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dormevan.app.dance.R

/**
 * 启动屏重试按钮的内容：显示「重试」文字。
 */
val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.startup_retry),
        style = MaterialTheme.typography.labelLarge,
    )
}
