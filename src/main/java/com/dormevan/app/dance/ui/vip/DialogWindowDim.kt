/*
 * Fully darkens everything behind a Compose dialog by changing the window that hosts it.
 */
package com.dormevan.app.dance.ui.vip

import android.view.View

import androidx.compose.ui.window.DialogWindowProvider

/** 压暗弹窗背后：FLAG_DIM_BEHIND + amount=1 */
private fun dimDialogWindow(dialogView: View) {
    // Without a DialogWindowProvider parent there is no window to change, so it returns silently.
    val window = (dialogView.parent as? DialogWindowProvider)?.window ?: return
    window.setFlags(2, 2) // WindowManager.LayoutParams.FLAG_DIM_BEHIND
    window.setDimAmount(1f)
}
