package com.dormevan.app.dance.ui.login.screen

import y1.t_2
import y1.v_2

/**
 * Passes the fixed label 关闭登录窗口 ("close login window") to t_2.e.
 */
private object LoginCloseButtonSemantics : (v_2) -> Unit {
    override fun invoke(receiver: v_2) {
        t_2.e(receiver, "关闭登录窗口")
    }
}
