/*
 * Supplies a shared top-bar tap handler that ignores every tap offset.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.ui.geometry.Offset

// 顶部栏点击位置回调单例
object TopBarTapCallback : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // 空操作
    }
}
