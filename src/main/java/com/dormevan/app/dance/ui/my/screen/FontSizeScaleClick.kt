/*
 * Binds one font size scale to a change callback, so invoking this no-argument click handler
 * reports that scale.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.ui.compose.theme.FontSizeScale

private class FontSizeScaleClick(
    private val onScaleChange: (FontSizeScale) -> Unit,
    private val scale: FontSizeScale,
) : () -> Unit {
    override fun invoke() {
        this.onScaleChange(scale)
    }
}
