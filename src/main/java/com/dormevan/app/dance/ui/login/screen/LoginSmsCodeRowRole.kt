package com.dormevan.app.dance.ui.login.screen

import y1.t_2
import y1.v_2

/**
 * Passes 0 to t_2.h, the same value LoginSmsPanelRole passes.
 */
private object LoginSmsCodeRowRole : (v_2) -> Unit {
    override fun invoke(receiver: v_2) {
        t_2.h(receiver, 0)
    }
}
