/*
 * Accepts a String, does nothing with it, and returns Unit.
 */
package com.dormevan.app.dance.ui.my.screen

private object MyDetailPaneStringNoOp : (String) -> Unit {
    override fun invoke(it: String) {}
}
