/*
 * A private singleton no-argument callback; invoking it has no effect at all.
 */
package com.dormevan.app.dance.ui.login.screen

private object LoginGuidePanelSecondNoOp : () -> Unit {
    override fun invoke() {
        /* no-op */
    }
}
