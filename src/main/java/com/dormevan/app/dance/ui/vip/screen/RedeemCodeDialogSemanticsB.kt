package com.dormevan.app.dance.ui.vip.screen

import y1.t_2
import y1.v_2

/**
 * Runs t_2.h with 0 on the receiver and sets nothing else.
 */
private val RedeemCodeDialogSemanticsB: v_2.() -> Unit = {
    t_2.h(this, 0)
}
