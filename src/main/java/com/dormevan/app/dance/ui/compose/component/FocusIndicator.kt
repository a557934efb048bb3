/*
 * Returns true only when the element is focused and the current input mode is keyboard, so focus
 * gained through touch shows no indicator.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalInputModeManager

/**
 * 判断给定条件下是否应显示焦点指示器。
 * 仅在键盘输入模式下显示。
 */
@Composable
fun shouldShowFocusIndicator(isFocused: Boolean): Boolean {
    return isFocused && LocalInputModeManager.current.inputMode == InputMode.Keyboard
}
