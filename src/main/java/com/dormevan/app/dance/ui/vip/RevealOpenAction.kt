/*
 * A click handler that plays the open sound and then sets the shared opened flag to true.
 */
package com.dormevan.app.dance.ui.vip

import androidx.compose.runtime.MutableState

private class RevealOpenAction(
    private val sfx: RedPacketSfx,
    private val opened: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sfx.playOpen()
        opened.value = true
    }
}
