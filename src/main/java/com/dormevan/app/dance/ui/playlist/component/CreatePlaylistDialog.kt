/*
 * Draws a full-screen dialog for entering a playlist name and an optional description, with the
 * title and starting values supplied by the caller so it can serve for both creating and editing.
 * The typed text and a focus flag for each input live in remembered state, and the two flags
 * combine into one "typing" state. While typing, the card moves to the top of the screen, the
 * description box gets shorter and the suggested names are hidden. A tap on the scrim or on cancel
 * calls onDismiss. Confirm passes the cleaned-up name and description to onConfirm.
 */
package com.dormevan.app.dance.ui.playlist.component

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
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
import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

// Test tags for Compose UI tests
const val TAG_CREATE_PLAYLIST_DIALOG = "create_playlist_dialog"
const val TAG_CREATE_PLAYLIST_NAME_INPUT = "create_playlist_name_input"
const val TAG_CREATE_PLAYLIST_DESC_INPUT = "create_playlist_desc_input"
const val TAG_CREATE_PLAYLIST_CANCEL = "create_playlist_cancel"
const val TAG_CREATE_PLAYLIST_CONFIRM = "create_playlist_confirm"

/**
 * Both caps are checked inside onValueChange, so an edit that would go past the cap is dropped
 * whole rather than cut short. For example, with 18 characters typed, pasting 5 more leaves the
 * field unchanged. Length counts UTF-16 units, so a character outside the BMP uses two.
 */
private const val MAX_NAME_LENGTH = 20
private const val MAX_DESC_LENGTH = 120

/**
 * 创建/编辑舞单弹窗（大字、两个输入框 + 常用舞单名快捷填写）
 *
 * @param title 弹窗标题（如“编辑舞单”）
 * @param initialName 初始舞单名
 * @param initialDescription 初始舞单描述
 * @param onConfirm 确定回调（舞单名 + 描述；描述可为空）
 * @param onDismiss 取消回调
 */
@Composable
fun CreatePlaylistDialog(
    title: String = "新建舞单",
    initialName: String = "我的舞单",
    initialDescription: String = "",
    onConfirm: (name: String, description: String) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = DanceTheme.colors
    // remember has no key, so these values are seeded only once. If the caller passes a new
    // initialName or initialDescription while the dialog stays composed, the fields keep what they
    // already hold.
    var name by remember { mutableStateOf(initialName) }
    var description by remember { mutableStateOf(initialDescription) }
    // Each input's onFocusChanged sets only its own flag. Both flags are needed because isTyping
    // ORs them, so moving focus from name to description keeps the layout in typing mode.
    var nameFocused by remember { mutableStateOf(false) }
    var descFocused by remember { mutableStateOf(false) }
    // 任意输入框获得焦点时隐藏下方快捷选项，尽量释出空间
    val isTyping = nameFocused || descFocused
    // This is recomputed on every recomposition, so the confirm click always sees the latest text.
    // A name of "  " becomes the default "我的舞单", and " 晨练 " becomes "晨练".
    val effectiveName = name.trim().ifEmpty { "我的舞单" }

    // The outer box is the scrim. Its clickable has no indication and dismisses on any tap that
    // the card does not consume. Content alignment switches to TopCenter while typing.
    Box(
        modifier = Modifier.fillMaxSize()
            .background(colors.scrimBg)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss,
            )
            .testTag(TAG_CREATE_PLAYLIST_DIALOG),
        contentAlignment = if (isTyping) Alignment.TopCenter else Alignment.Center,
    ) {
        // The card takes 75% of the screen width. Padding is applied before verticalScroll, so the
        // 20dp inset stays fixed while the content scrolls inside it.
        Column(
            modifier = Modifier.fillMaxWidth(0.75f)
                .clip(RoundedCornerShape(16.dp))
                .background(colors.bgCard)
                // 吞掉卡片内点击，避免触发外层关闭
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { },
                )
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = colors.textPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )

            Spacer(modifier = Modifier.height(10.dp))

            // 名称标签 + 输入框
            Text(
                text = "舞单名称",
                color = colors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Box(
                modifier = Modifier.fillMaxWidth()
                    .heightIn(min = 52.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.bgMain)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder is drawn beneath the field in the same box, and only while the
                // field is empty. It shows the same default that effectiveName falls back to, so
                // an empty field shows what confirm will submit.
                if (name.isEmpty()) {
                    Text(text = "我的舞单", color = colors.textTertiary, fontSize = 22.sp)
                }
                // singleLine keeps the name field to one line, so the Enter key cannot add a
                // newline to the name.
                BasicTextField(
                    value = name,
                    onValueChange = { if (it.length <= MAX_NAME_LENGTH) name = it },
                    singleLine = true,
                    textStyle = TextStyle(color = colors.textPrimary, fontSize = 22.sp),
                    modifier = Modifier.fillMaxWidth()
                        .onFocusChanged { nameFocused = it.isFocused }
                        .testTag(TAG_CREATE_PLAYLIST_NAME_INPUT),
                    cursorBrush = SolidColor(colors.primary),
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // 描述标签 + 输入框（可选，最长 120 字）
            Text(
                text = "舞单描述（选填）",
                color = colors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    // 任一输入框获焦时缩矮；离焦后还原
                    .heightIn(min = if (isTyping) 64.dp else 84.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.bgMain)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // An empty description is allowed. It reaches onConfirm as an empty string after
                // trimming.
                if (description.isEmpty()) {
                    Text(text = "写几句这套舞单的特点，也可以稍后再填", color = colors.textTertiary, fontSize = 20.sp)
                }
                // Unlike the name field, this field wraps onto several lines. The box above only
                // sets a minimum height, so it grows as the text wraps.
                BasicTextField(
                    value = description,
                    onValueChange = { if (it.length <= MAX_DESC_LENGTH) description = it },
                    singleLine = false,
                    textStyle = TextStyle(color = colors.textPrimary, fontSize = 20.sp, lineHeight = 28.sp),
                    modifier = Modifier.fillMaxWidth()
                        .onFocusChanged { descFocused = it.isFocused }
                        .testTag(TAG_CREATE_PLAYLIST_DESC_INPUT),
                    cursorBrush = SolidColor(colors.primary),
                )
            }

            // The suggestion block is composed only while neither field has focus. Tapping a field
            // removes it, and leaving focus brings it back.
            if (!isTyping) {

            Spacer(modifier = Modifier.height(10.dp))

            // 常用舞单名快捷填写（点选后填入名称框，可再改）
            Text(
                text = "常用名，点一下填进上面",
                color = colors.textTertiary,
                fontSize = 18.sp,
            )
            Spacer(modifier = Modifier.height(6.dp))
            // chunked(4) splits the suggestions into rows of at most four. With 10 names, that
            // gives rows of 4, 4 and 2. An empty list gives no rows and leaves only the hint text.
            DancePlaylist.SUGGESTED_NAMES.chunked(4).forEach { rowNames ->
                Row(
                    modifier = Modifier.padding(bottom = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    rowNames.forEach { suggest ->
                        Box(
                            modifier = Modifier
                                .heightIn(min = 40.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(colors.bgMain)
                                .clickable(onClick = { name = suggest })
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(text = suggest, color = colors.textPrimary, fontSize = 18.sp)
                        }
                    }
                }
            }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // 操作按钮（大字，取消 / 确定）
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel calls the same onDismiss as a tap on the scrim, so the two ways of
                // closing behave the same.
                Box(
                    modifier = Modifier
                        .testTag(TAG_CREATE_PLAYLIST_CANCEL)
                        .height(64.dp)
                        .widthIn(min = 100.dp)
                        .clip(PlaylistActionShape)
                        .background(colors.bgMain)
                        .clickable(onClick = onDismiss)
                        .padding(horizontal = 24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "算了",
                        color = colors.textSecondary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }

                Spacer(modifier = Modifier.width(16.dp))

                // Confirm calls only onConfirm and never onDismiss, so closing the dialog after
                // confirming is left to the callback. The name is effectiveName (trimmed, with the
                // default as fallback), and the description is trimmed, so trailing spaces and
                // newlines are removed.
                Box(
                    modifier = Modifier
                        .testTag(TAG_CREATE_PLAYLIST_CONFIRM)
                        .height(64.dp)
                        .widthIn(min = 100.dp)
                        .clip(PlaylistActionShape)
                        .background(colors.primary)
                        .clickable(
                            onClick = { onConfirm(effectiveName, description.trim()) },
                        )
                        .padding(horizontal = 28.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "确定",
                        color = colors.textOnPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
