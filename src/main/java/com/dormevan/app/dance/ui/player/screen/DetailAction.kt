/*
 * Describes one action button of the detail area. Only the icon, label, track id and click handler
 * are required, and the defaults give an unlocked, enabled, non-VIP button with no download
 * progress.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.download.LocalDownloadState

private data class DetailAction(
    val iconRes: Int,
    val label: String,
    val trackId: String,
    val onClick: () -> Unit,
    val locked: Boolean = false,
    val vipGated: Boolean = false,
    val onLockedClick: (() -> Unit)? = null,
    val enabled: Boolean = true,
    val vipTag: Boolean = false,
    val progressState: LocalDownloadState? = null,
    val progress: Int = 0,
)
