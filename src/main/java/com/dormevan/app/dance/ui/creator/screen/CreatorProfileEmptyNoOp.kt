/*
 * Shared, stateless callback that does nothing when it is invoked.
 */
package com.dormevan.app.dance.ui.creator.screen

private object CreatorProfileEmptyNoOp : () -> Unit {
    override fun invoke() = Unit
}
