/*
 * A private singleton no-argument callback whose invoke does nothing when called.
 */
package com.dormevan.app.dance.ui.login.screen

private object LoginGuidePanelFirstNoOp : () -> Unit {
    override fun invoke() {
        /* no-op */
    }
}
