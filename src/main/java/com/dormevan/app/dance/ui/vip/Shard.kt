/*
 * Holds the fixed random traits of one burst shard.
 */
package com.dormevan.app.dance.ui.vip

internal data class Shard(
    val angleRad: Float,
    val speed: Float,
    val size: Float,
    val spin: Float,
    val warm: Boolean,
)
