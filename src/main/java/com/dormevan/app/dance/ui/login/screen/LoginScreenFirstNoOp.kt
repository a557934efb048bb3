/*
 * A private singleton no-argument callback that does nothing each time it is invoked.
 */
package com.dormevan.app.dance.ui.login.screen

private object LoginScreenFirstNoOp : () -> Unit {
    override fun invoke() {
        /* no-op */
    }
}
