/*
 * A private singleton no-argument callback; calling invoke performs no action.
 */
package com.dormevan.app.dance.ui.login.screen

private object LoginScreenSecondNoOp : () -> Unit {
    override fun invoke() {
        /* no-op */
    }
}
