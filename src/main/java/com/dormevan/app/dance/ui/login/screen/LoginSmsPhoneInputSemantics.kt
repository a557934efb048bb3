package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver as v_2
import androidx.compose.ui.semantics.contentDescription

/**
 * Passes the fixed label 手机号输入框 ("phone number input box") as the content description.
 */
private object LoginSmsPhoneInputSemantics : (v_2) -> Unit {
    override fun invoke(receiver: v_2) {
        receiver.contentDescription = "手机号输入框"
    }
}
