/*
 * Places the measured child at x = -extra / 2, y = 0, so with extra 10 it sits 5 pixels left of
 * the layout's edge.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

private class BleedHorizontallyOffsetPlacement(
    private val placeable: Placeable,
    private val extra: Int
) : (PlacementScope) -> Unit {
    override fun invoke(layout: PlacementScope) =
        with(layout) { placeable.place(-extra / 2, 0) }
}
