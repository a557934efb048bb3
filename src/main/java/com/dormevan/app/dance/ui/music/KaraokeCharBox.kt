/*
 * Holds the left and right edges of one character's box.
 */
package com.dormevan.app.dance.ui.music

data class KaraokeCharBox(
    val left: Float,
    val right: Float
)
