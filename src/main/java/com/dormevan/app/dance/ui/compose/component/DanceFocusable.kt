/*
 * Gives any composable a focus highlight: remembered focus state drives both a scale animation and
 * a themed border. The onFocusChanged callback writes that state, which recomposes this chain so
 * the scale and border follow focus.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * 焦点元素样式：缩放 + 边框高亮
 * 焦点动画规范:
 * - 缩放: 1.0 → 1.08 (可关闭)
 * - 边框: 仅在获得焦点时显示, color=colors.primary, width=dimens.focusBorderWidth
 * - 动画时长: 200ms
 *
 * @param shape 边框形状
 * @param enabled 是否启用可聚焦
 * @param scaleOnFocus 焦点时是否缩放 (默认 true)
 */
fun Modifier.danceFocusable(
    shape: Shape,
    enabled: Boolean = true,
    scaleOnFocus: Boolean = true
): Modifier = composed {
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    // Kept per element by composed across recompositions; it starts false, so nothing is
    // highlighted until a focus event arrives, and it stays false while enabled is false because
    // focusable then takes no focus.
    var isFocused by remember { mutableStateOf(false) }

    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.08f else 1.0f,
        animationSpec = tween(200),
        label = "danceFocusableScale"
    )

    // onFocusChanged sits before focusable so it observes that node's focus, and scale wraps the
    // border so the border grows with the content.
    this
        .then(if (scaleOnFocus) Modifier.scale(scale) else Modifier)
        .then(
            if (isFocused) {
                Modifier.border(
                    width = dimens.focusBorderWidth,
                    color = colors.primary,
                    shape = shape
                )
            } else {
                // When unfocused, the empty Modifier leaves the chain unchanged, so no border is
                // drawn.
                Modifier
            }
        )
        .onFocusChanged { isFocused = it.isFocused }
        .focusable(enabled = enabled)
}
