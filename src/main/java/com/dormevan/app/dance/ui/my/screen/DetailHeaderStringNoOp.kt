/*
 * A function object that accepts a String, ignores it, and returns Unit.
 */
package com.dormevan.app.dance.ui.my.screen

private object DetailHeaderStringNoOp : (String) -> Unit {
    override fun invoke(it: String) {}
}
