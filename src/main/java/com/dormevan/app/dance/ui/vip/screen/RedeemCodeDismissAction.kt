/*
 * Wraps a dismiss callback in a lambda that forwards each call unchanged.
 */
package com.dormevan.app.dance.ui.vip.screen

internal fun RedeemCodeDismissAction(onDismiss: () -> Unit): () -> Unit {
    return { onDismiss.invoke() }
}
