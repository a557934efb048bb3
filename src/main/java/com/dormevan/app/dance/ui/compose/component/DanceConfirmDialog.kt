/*
 * Shows a modal confirmation over the whole screen: a scrim-filled Box centres a card holding a
 * title, a message and a button row. Each way of backing out (the system back press, a tap on the
 * scrim, or the dismiss button) calls onDismiss, and only the confirm button calls onConfirm. The
 * dialog keeps no visibility state of its own, so the caller shows or hides it by composing it or
 * not.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * Test tags let UI tests find each part; TAG_CONFIRM_DIALOG is on the full-screen scrim Box, while
 * TAG_CONFIRM_CARD marks the card inside it.
 */
const val TAG_CONFIRM_DIALOG = "dance_confirm_dialog"
const val TAG_CONFIRM_CARD = "dance_confirm_card"
const val TAG_CONFIRM_ACCEPT = "dance_confirm_accept"
const val TAG_CONFIRM_CANCEL = "dance_confirm_cancel"

@Composable
fun DanceConfirmDialog(
    title: String,
    message: String,
    confirmText: String,
    dismissText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    val colors = DanceTheme.colors

    // While this composable is in the composition, the system back press goes to onDismiss instead
    // of to back handlers registered before it.
    BackHandler(onBack = onDismiss)

    // 全屏遮罩；点击遮罩意味着“取消”。
    Box(
        modifier = Modifier.fillMaxSize()
            .background(colors.scrimBg)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss)
            .testTag(TAG_CONFIRM_DIALOG),
        contentAlignment = Alignment.Center
    ) {
        // 卡片主体，最大宽度 560dp。
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .clip(RoundedCornerShape(DanceTheme.dimens.radiusMedium))
                .background(colors.bgCard)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, enabled = false, onClick = {})
                .padding(32.dp)
                .testTag(TAG_CONFIRM_CARD)
        ) {
            // 标题。
            Text(
                text = title,
                color = colors.textPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(Modifier.height(16.dp))
            // 正文说明。
            Text(
                text = message,
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyLarge
            )
            // The 32dp gap before the buttons matches the card's inner padding.
            Spacer(Modifier.height(32.dp))
            // 底部按钮行：取消在左，确认在右。
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.End)
            ) {
                // The buttons are composed cancel first, then confirm. Arrangement.spacedBy with
                // Alignment.End packs both at the right edge with 16dp between them, which leaves
                // cancel on the left. The dismiss action uses the primary style and the confirm
                // action uses the secondary style.
                DancePrimaryButton(dismissText, onDismiss, Modifier.testTag(TAG_CONFIRM_CANCEL))
                DanceSecondaryButton(confirmText, onConfirm, Modifier.testTag(TAG_CONFIRM_ACCEPT))
            }
        }
    }
}

@Preview
@Composable
private fun DanceConfirmDialogPreview() = DanceTheme {
    // Both callbacks do nothing, so tapping anywhere in the preview has no effect.
    DanceConfirmDialog("", "", "", "", {}, {})
}
