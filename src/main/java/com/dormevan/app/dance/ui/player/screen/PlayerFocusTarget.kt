/*
 * Two focus targets for the player screen: the play/pause control or the slider.
 */
package com.dormevan.app.dance.ui.player.screen

enum class PlayerFocusTarget {
    PLAY_PAUSE,
    SLIDER,
}
