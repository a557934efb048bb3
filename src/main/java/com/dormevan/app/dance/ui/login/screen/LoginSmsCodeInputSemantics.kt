package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Passes the fixed label 验证码输入框 ("verification code input box") as the content description.
 */
private object LoginSmsCodeInputSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "验证码输入框"
    }
}
