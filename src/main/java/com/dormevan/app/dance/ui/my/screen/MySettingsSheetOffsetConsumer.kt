/*
 * Offset callback that does nothing, usable where an (Offset) -> Unit listener is required.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.ui.geometry.Offset

internal object MySettingsSheetOffsetConsumer : (Offset) -> Unit {
    // Intentionally ignores the offset.
    override fun invoke(offset: Offset) {
    }
}
