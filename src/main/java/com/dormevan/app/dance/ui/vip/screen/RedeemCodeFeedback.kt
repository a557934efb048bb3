package com.dormevan.app.dance.ui.vip.screen

import j1.a_2
import jb.c

/**
 * Any non-null errorMessage, even an empty one, skips both pulses entirely.
 */
private suspend fun redeemCodeFeedback(
    errorMessage: String?,
    haptics: a_2,
) {
    // Double haptic pulse, 100 ms apart, when there is no error
    if (errorMessage == null) {
        haptics.a(0)
        c.h(100L)
        haptics.a(0)
    }
}
