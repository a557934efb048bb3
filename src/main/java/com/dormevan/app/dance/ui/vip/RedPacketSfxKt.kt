/*
 * Gives a composable one RedPacketSfx built from the application context and kept across
 * recompositions. The returned object's sound pool is released when it leaves the composition.
 */
@file:JvmName("RedPacketSfxKt")

package com.dormevan.app.dance.ui.vip

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberRedPacketSfx(): RedPacketSfx {
    val ctx = LocalContext.current
    val sfx =
        remember {
            RedPacketSfx(ctx.applicationContext)
        }
    DisposableEffect(sfx) {
        onDispose { sfx.release() }
    }
    return sfx
}
