package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver as v_2
import androidx.compose.ui.semantics.contentDescription

/**
 * Passes the fixed label 验证码输入框 ("verification code input box") as the content description.
 */
private object LoginSmsCodeInputSemantics : (v_2) -> Unit {
    override fun invoke(receiver: v_2) {
        receiver.contentDescription = "验证码输入框"
    }
}
