/*
 * Stateless function object that forwards the scale chosen in a sheet to FontSizeManager.setScale,
 * usable as a callback.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.ui.compose.theme.FontSizeManager
import com.dormevan.app.dance.ui.compose.theme.FontSizeScale

internal object SheetFontSizeScaleSetter : (FontSizeScale) -> Unit {
    override fun invoke(scale: FontSizeScale) {
        FontSizeManager.setScale(scale)
    }
}
