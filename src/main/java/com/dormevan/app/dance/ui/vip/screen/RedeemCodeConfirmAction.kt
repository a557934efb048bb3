package com.dormevan.app.dance.ui.vip.screen

import j1.a_2
import l0.g1_2

/**
 * The pulse fires before onConfirm, and the text is read per click.
 */
private fun RedeemCodeConfirmAction(
    haptics: a_2,
    onConfirm: (String) -> Unit,
    inputValue: g1_2,
): () -> Unit = {
    haptics.a(0)
    onConfirm(readRedeemCodeInput(inputValue).a.z)
}
