/*
 * Builds a text-field change callback that passes each new value, with the shared input state, to
 * updateRedeemCodeInput.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal fun RedeemCodeInputHandler(inputValue: MutableState<TextFieldValue>): (TextFieldValue) -> Unit {
    return { updateRedeemCodeInput(inputValue, it) }
}
