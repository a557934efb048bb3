package com.dormevan.app.dance.ui.vip.screen

import media.compose.z_2
import l0.g1_2

/**
 * Every change event goes to updateRedeemCodeInput with the same holder.
 */
private fun RedeemCodeInputHandler(inputValue: g1_2): (z_2) -> Unit {
    return { updateRedeemCodeInput(inputValue, it) }
}
