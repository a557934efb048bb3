package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Passes the fixed label 关闭登录窗口 ("close login window") as the content description.
 */
private object LoginCloseButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "关闭登录窗口"
    }
}
