package com.dormevan.app.dance.ui.player.screen

/**
 * Player controls that can be chosen as the focus target.
 */
internal enum class PlayerFocusTarget {
    PLAY_PAUSE,
    SLIDER,
}
