/*
 * Stateless function object that forwards a chosen font size scale to FontSizeManager.setScale,
 * usable as a callback.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.ui.compose.theme.FontSizeManager
import com.dormevan.app.dance.ui.compose.theme.FontSizeScale

internal object SetFontSizeScale : (FontSizeScale) -> Unit {
    override fun invoke(scale: FontSizeScale) {
        FontSizeManager.setScale(scale)
    }
}
