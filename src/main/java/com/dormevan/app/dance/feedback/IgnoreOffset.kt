/*
 * A no-op (Offset) -> Unit callback that discards the position it receives.
 */
package com.dormevan.app.dance.feedback

import androidx.compose.ui.geometry.Offset

internal object IgnoreOffset : (Offset) -> Unit {
    override operator fun invoke(offset: Offset) {}
}
