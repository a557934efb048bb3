/*
 * A reusable function object that does nothing when called.
 */
package com.dormevan.app.dance.ui.vip

private object RetainLayerNoOp : () -> Unit {
    override fun invoke() { }
}
