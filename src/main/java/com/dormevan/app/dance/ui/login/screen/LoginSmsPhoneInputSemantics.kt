package com.dormevan.app.dance.ui.login.screen

import y1.t_2
import y1.v_2

/**
 * Passes the fixed label 手机号输入框 ("phone number input box") to t_2.e.
 */
private object LoginSmsPhoneInputSemantics : (v_2) -> Unit {
    override fun invoke(receiver: v_2) {
        t_2.e(receiver, "手机号输入框")
    }
}
