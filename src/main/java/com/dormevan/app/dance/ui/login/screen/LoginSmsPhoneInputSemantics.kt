package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Passes the fixed label 手机号输入框 ("phone number input box") as the content description.
 */
private object LoginSmsPhoneInputSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "手机号输入框"
    }
}
