/*
 * Groups what a video download button needs: whether downloads are supported, its label, its
 * enabled and lock flags, the current state and progress, click callbacks and the quality flow.
 */
package com.dormevan.app.dance.ui.compose.component

import com.dormevan.app.dance.download.DownloadQualityFlow
import com.dormevan.app.dance.download.LocalDownloadState

class VideoDownloadControl(
    val supported: Boolean,
    val label: String,
    val enabled: Boolean,
    val signInLocked: Boolean,
    val vipLocked: Boolean,
    val state: LocalDownloadState?,
    val progress: Int,
    val onClick: () -> Unit,
    val onLockedClick: () -> Unit,
    val flow: DownloadQualityFlow,
)
