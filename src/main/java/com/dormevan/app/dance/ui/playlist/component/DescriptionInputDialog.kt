/*
 * Draws a modal editor for a playlist description over a full-screen scrim. Tapping the scrim or
 * cancel calls onDismiss, and confirm passes the trimmed text to onConfirm. The text is held in
 * local state, seeded once from initialDescription. The text field's focus state drives the
 * layout: while focused, the card moves to the top centre and the hint line is hidden. Four test
 * tags mark the scrim root, the text field and both buttons.
 */
package com.dormevan.app.dance.ui.playlist.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * These strings are attached through testTag to the scrim root, the field, cancel and confirm, so
 * any lookup by these exact values depends on them staying unchanged.
 */
const val TAG_DESC_INPUT_DIALOG = "description_input_dialog"
const val TAG_DESC_INPUT_TEXT = "description_input_text"
const val TAG_DESC_INPUT_CANCEL = "description_input_cancel"
const val TAG_DESC_INPUT_CONFIRM = "description_input_confirm"

/**
 * 舞单描述输入对话框.
 * 背景 scrim, 点击背景关闭; 输入时对话框移至顶部.
 */
@Composable
fun DescriptionInputDialog(
    title: String = "舞单描述",
    initialDescription: String = "",
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = DanceTheme.colors
    // This state is remembered without a key, so if initialDescription changes while the dialog
    // stays composed, the text is not reset and the user's edit survives recomposition.
    var description by remember { mutableStateOf(initialDescription) }
    // The field's onFocusChanged writes this value, and both the card alignment and the hint
    // visibility read it, so focusing the field re-lays out the whole dialog.
    var isFocused by remember { mutableStateOf(false) }

    // Because indication is null, tapping anywhere outside the card dismisses without a ripple.
    // Alignment switches from Center to TopCenter whenever the field gains focus.
    androidx.compose.foundation.layout.Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.scrimBg)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss,
            )
            .testTag(TAG_DESC_INPUT_DIALOG),
        contentAlignment = if (isFocused) Alignment.TopCenter else Alignment.Center,
    ) {
        // The card is 70% of the screen width. Clip comes before background so the colour takes
        // the rounded corners, and padding comes last so the click-absorbing area covers the
        // padded region.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .clip(RoundedCornerShape(16.dp))
                .background(colors.bgCard)
                // 拦截点击, 避免点击对话框内容时关闭
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {},
                )
                .padding(24.dp),
        ) {
            // 标题
            Text(
                text = title,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                color = colors.textPrimary,
            )

            // 提示
            if (!isFocused) {
                // The hint and its 8dp spacer are removed together while focused, so the card
                // shrinks by both.
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "简单介绍这套舞单，例如：每天早晨公园晨练跳这一套",
                    fontSize = 20.sp,
                    color = colors.textTertiary,
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // 输入框
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .sizeIn(minHeight = 110.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.bgMain)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                // This placeholder sits under the text field in the same Box at the same 22sp, so
                // it lines up with typed text. It vanishes as soon as the first character is
                // entered.
                if (description.isEmpty()) {
                    Text(
                        text = "写点什么介绍这套舞单...",
                        fontSize = 22.sp,
                        color = colors.textTertiary,
                    )
                }
                // Any edit that would exceed 120 characters (UTF-16 units) is rejected whole
                // rather than truncated. For example, pasting 20 characters into 110 existing ones
                // leaves the text at 110.
                BasicTextField(
                    value = description,
                    onValueChange = { if (it.length <= 120) description = it },
                    textStyle = TextStyle(
                        fontSize = 22.sp,
                        color = colors.textPrimary,
                        lineHeight = 30.sp,
                    ),
                    cursorBrush = SolidColor(colors.primary),
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { isFocused = it.isFocused }
                        .testTag(TAG_DESC_INPUT_TEXT),
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            // 操作按钮
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 取消
                Text(
                    text = "取消",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Medium,
                    color = colors.textSecondary,
                    modifier = Modifier
                        .sizeIn(minWidth = 88.dp, minHeight = 64.dp)
                        .clip(PlaylistActionShape)
                        .background(colors.bgMain)
                        .clickable(onClick = onDismiss)
                        .padding(horizontal = 20.dp, vertical = 16.dp)
                        .testTag(TAG_DESC_INPUT_CANCEL),
                )

                // The Row uses its default start arrangement, so cancel and confirm sit side by
                // side at the left. Confirm trims the text, so input made only of whitespace is
                // sent as an empty string. Neither button closes the dialog on its own; closing
                // after confirm is left to the caller's onConfirm.
                Spacer(modifier = Modifier.width(16.dp))

                // 确定
                Text(
                    text = "确定",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    color = colors.textOnPrimary,
                    modifier = Modifier
                        .sizeIn(minWidth = 88.dp, minHeight = 64.dp)
                        .clip(PlaylistActionShape)
                        .background(colors.primary)
                        .clickable { onConfirm(description.trim()) }
                        .padding(horizontal = 24.dp, vertical = 16.dp)
                        .testTag(TAG_DESC_INPUT_CONFIRM),
                )
            }
        }
    }
}
