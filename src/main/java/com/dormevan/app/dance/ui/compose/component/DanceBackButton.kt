package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.danceClickable
import androidx.compose.ui.semantics.Role

/** 返回键图标的 testTag。 */
const val TAG_DANCE_BACK_ICON: String = "dance_back_icon"

/**
 * Fifty-percent corners give a pill at any size. The same shape is used for the clip and the focus
 * border, so both outlines match.
 */
private val BackButtonShape = RoundedCornerShape(percent = 50)

/**
 * Dance 返回按钮 — 左箭头图标 + 「返回」文字。
 * 文字与图标同色；`showContainer=true` 时绘制 `bgCard` 背景的圆角药丸容器，
 * 否则仅为透明点击热区。
 *
 * **D-pad**：整体是唯一焦点节点，点击触发 [onClick]。
 */
@Composable
fun DanceBackButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: String = "返回",
    showContainer: Boolean = false,
    contentColor: Color? = null,
) {
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    // The icon and the text share one tint. Without contentColor it falls back to textPrimary.
    val tint = contentColor ?: colors.textPrimary

    // Modifier order matters here. The focus modifier comes before the clip, so the focus scale
    // grows the whole pill and its border is not cut off by the unscaled clip. The clip comes
    // before the background, so the bgCard fill takes the pill shape. The padding comes after the
    // focus modifier, so the border encloses the padded content.
    Row(
        modifier = modifier
            // 最小点击区域：高度至少为 dimens.minClickHeight。
            .sizeIn(minHeight = dimens.minClickHeight)
            .danceClickable(role = Role.Button, onClick = onClick)
            .danceFocusable(shape = BackButtonShape)
            .clip(BackButtonShape)
            .then(if (showContainer) Modifier.background(colors.bgCard) else Modifier)
            .padding(horizontal = DanceBackButtonDefaults.contentHorizontalPadding)
            .semantics(mergeDescendants = false) { // 不合并子节点语义
                // The spoken label is always 返回, even when a different text is shown.
                contentDescription = "返回"
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            // 整个按钮已带「返回」描述，图标本身不再播报。
            contentDescription = null,
            modifier = Modifier
                .size(28.dp)
                .testTag(TAG_DANCE_BACK_ICON),
            tint = tint,
        )

        Spacer(Modifier.width(8.dp))

        Text(
            text = text,
            color = tint,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Preview
@Composable
private fun DanceBackButtonPreview() = DanceTheme {
    DanceBackButton(onClick = {})
}
