/*
 * A no-op (Offset) -> Unit callback for places needing a position handler.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.ui.geometry.Offset

// 忽略传入的位置偏移。
internal object IgnoreOffset : (Offset) -> Unit {
    override fun invoke(offset: Offset) = Unit
}
