package com.dormevan.app.dance.ui.login.screen

import y1.t_2
import y1.v_2

/**
 * Passes the fixed label 验证码输入框 ("verification code input box") to t_2.e.
 */
private object LoginSmsCodeInputSemantics : (v_2) -> Unit {
    override fun invoke(receiver: v_2) {
        t_2.e(receiver, "验证码输入框")
    }
}
