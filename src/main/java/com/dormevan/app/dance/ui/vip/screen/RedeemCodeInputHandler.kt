package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue as z_2

/**
 * Every change event goes to updateRedeemCodeInput with the same holder.
 */
internal fun RedeemCodeInputHandler(inputValue: MutableState<z_2>): (z_2) -> Unit {
    return { updateRedeemCodeInput(inputValue, it) }
}
