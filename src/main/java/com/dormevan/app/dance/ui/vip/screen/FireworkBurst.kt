/*
 * Holds one firework burst: its center position as X/Y ratios, a start delay in milliseconds, and
 * its sparks.
 */
package com.dormevan.app.dance.ui.vip.screen

internal data class FireworkBurst(
    val centerXRatio: Float,
    val centerYRatio: Float,
    val delayMs: Int,
    val sparks: List<FireworkSpark>,
)
