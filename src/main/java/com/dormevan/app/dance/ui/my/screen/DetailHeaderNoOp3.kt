/*
 * A function object that takes no arguments, does nothing, and returns Unit.
 */
package com.dormevan.app.dance.ui.my.screen

private object DetailHeaderNoOp3 : () -> Unit {
    override fun invoke() {}
}
