/*
 * Holds one spark's angle, speed, radius and color; each FireworkBurst carries a list of these.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.ui.graphics.Color

internal data class FireworkSpark(
    val angle: Float,
    val speed: Float,
    val radius: Float,
    val color: Color,
)
