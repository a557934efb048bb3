/*
 * Places the measured child at the layout's top-left corner with no horizontal shift.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

private class BleedHorizontallyPlacement(
    private val placeable: Placeable
) : (PlacementScope) -> Unit {
    override fun invoke(layout: PlacementScope) =
        with(layout) { placeable.place(0, 0) }
}
