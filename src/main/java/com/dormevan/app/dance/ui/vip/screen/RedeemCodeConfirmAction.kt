/*
 * Builds the confirm action for a redeem code dialog: each invocation gives a long-press haptic
 * pulse, then passes the input text to onConfirm.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.input.TextFieldValue

/**
 * The input state is read inside the lambda, at click time, so the latest typed text is sent.
 */
internal fun RedeemCodeConfirmAction(
    haptics: HapticFeedback,
    onConfirm: (String) -> Unit,
    inputValue: MutableState<TextFieldValue>,
): () -> Unit = {
    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    onConfirm(readRedeemCodeInput(inputValue).text)
}
