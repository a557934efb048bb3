@file:JvmName("DownloadQualityFlowKt")

package com.dormevan.app.dance.download

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

/** User-facing reason when the detail fetch can't supply a tier choice. */
const val DOWNLOAD_DETAIL_FAILED_MESSAGE = "暂时下不了，请检查网络后再试"

/** Renders the quality sheet for [flow] while a choice is pending. */
@Composable
fun DownloadQualityFlowHost(flow: DownloadQualityFlow) {
    // Draws nothing until request sets pending.
    val pending = flow.pending ?: return
    // Confirm and dismiss both clear pending, so the sheet leaves composition on the next
    // recomposition.
    DownloadQualitySheet(
        options = pending.options,
        currentTier = pending.currentTier,
        hasLocalFile = pending.hasLocalFile,
        onPick = { flow.pick(it) },
        onDismiss = { flow.dismiss() },
    )
}

/** Remembers a [DownloadQualityFlow] scoped to [scope]. */
@Composable
fun rememberDownloadQualityFlow(scope: CoroutineScope): DownloadQualityFlow =
    remember(scope) { DownloadQualityFlow(scope) }
