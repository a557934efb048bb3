package com.dormevan.app.dance.ui.login.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver as v_2
import androidx.compose.ui.semantics.contentDescription

/**
 * Passes the fixed label 关闭登录窗口 ("close login window") as the content description.
 */
private object LoginCloseButtonSemantics : (v_2) -> Unit {
    override fun invoke(receiver: v_2) {
        receiver.contentDescription = "关闭登录窗口"
    }
}
