package com.dormevan.app.dance.ui.creator.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.a_2
import androidx.compose.runtime.Composable
import x0.b_2

/**
 * Calls content exactly once, inside one Box whose modifier comes from the receiver scope.
 */
private class CreatorProfileStateSlotItem(private val content: @Composable () -> Unit) {

    @Composable
    fun a_2.invoke() {
        Box(
            modifier = a_2.a(this),
            contentAlignment = b_2.D,
        ) {
            content()
        }
    }
}
