/*
 * Gives redeem feedback: only a null error message triggers two long-press haptic pulses, while
 * any message, even an empty one, gives none.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.delay

internal suspend fun redeemCodeFeedback(
    errorMessage: String?,
    haptics: HapticFeedback,
) {
    // Double haptic pulse, 100 ms apart, when there is no error
    if (errorMessage == null) {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        // Suspends without blocking, so a coroutine must call this; cancellation during the wait
        // skips the second pulse.
        delay(100L)
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
