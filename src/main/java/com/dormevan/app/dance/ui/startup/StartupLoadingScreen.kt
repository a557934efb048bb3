/*
 * Fills the screen with the main background and, centred on it, shows what fits the current
 * StartupPhase. While loading, that is a spinner with a message. After a failure, it is a message
 * with a retry button and, optionally, a continue button. In the ready phase only the background
 * is drawn. Retry and continue are plain callbacks, so the caller decides what they do and which
 * phase comes next.
 */
package com.dormevan.app.dance.ui.startup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * 启动屏：加载中显示进度与 [message]；失败时显示「重试」，[allowContinue] 时另可「继续使用」；
 * [StartupPhase.Ready] 时只留底色（由调用方淡出）。
 */
@Composable
fun StartupLoadingScreen(
    phase: StartupPhase,
    modifier: Modifier = Modifier,
    message: String? = null,
    onRetry: () -> Unit = {},
    onContinue: () -> Unit = {},
    allowContinue: Boolean = true,
) {
    val colors = DanceTheme.colors
    Box(
        modifier = modifier.fillMaxSize().background(colors.bgMain),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            when (phase) {
                StartupPhase.Loading -> {
                    CircularProgressIndicator(color = colors.primary, modifier = Modifier.size(48.dp))
                    // A null message falls back to a default loading text, so the spinner never
                    // appears without a label.
                    Text(message ?: "正在加载…", color = colors.textSecondary, style = MaterialTheme.typography.bodyLarge)
                }
                StartupPhase.Failed -> {
                    // A null message falls back to a default failure text that asks the user to
                    // check the network.
                    Text(message ?: "加载失败，请检查网络", color = colors.textPrimary, style = MaterialTheme.typography.titleMedium)
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        Button(onClick = onRetry, content = retryButtonContent)
                        // When allowContinue is false, retry is the only way forward from a
                        // failure.
                        if (allowContinue) {
                            OutlinedButton(onClick = onContinue) { Text("继续使用") }
                        }
                    }
                }
                StartupPhase.Ready -> Unit
            }
        }
    }
}
