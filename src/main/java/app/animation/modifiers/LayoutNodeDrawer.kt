/*
 * Places a single Placeable when invoked with a PlacementScope, and variant picks the placement
 * call. Most variants place it at the origin through place, placeWithLayer or placeRelative.
 * Variant 5 computes its own position: it mirrors the zero offset against the parent width in
 * non-left-to-right layouts. It then adds the Placeable's apparentOffset and places it directly
 * with no layer.
 */
package app.animation.modifiers

import kotlin.jvm.internal.Lambda
import layout.Placeable
import layout.PlacementScope
import offset.OffsetPacking
import unit.IntOffset
import unit.LayoutDirection

class LayoutNodeDrawer(
    @JvmField val placeable: Placeable,
    @JvmField val variant: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Casts the argument to PlacementScope, so any other input throws, and always returns Unit.
     */
    override fun invoke(p1: Any?): Any? {
        invoke(p1 as PlacementScope)
        return Unit
    }

    fun invoke(scope: PlacementScope) {
        when (variant) {
            0, 1, 2, 8, 10, 11, 15 -> PlacementScope.place(scope, placeable, 0, 0)
            5 -> {
                // Places at the zero offset, mirrored against the parent width in right-to-left layouts.
                val zero = IntOffset.Zero
                val x: Int
                val y: Int
                // Mirroring applies only when the direction is not Ltr and the parent width is
                // non-zero. A zero parent width falls through to the unmirrored branch.
                if (PlacementScope.layoutDirection(scope) != LayoutDirection.Ltr && PlacementScope.parentWidth(scope) != 0) {
                    // With parentWidth 100 and a placeable width of 30, the mirrored x is 100 - 30
                    // - 0 = 70, and y stays at the zero offset's y.
                    val mirrored = OffsetPacking.pack(
                        PlacementScope.parentWidth(scope) - placeable.width - (zero shr 32).toInt(),
                        (zero and 0xffffffffL).toInt(),
                    )
                    val apparent = placeable.apparentOffset
                    // The apparentOffset is added to both coordinates, the same way as in the
                    // unmirrored branch below.
                    x = (mirrored shr 32).toInt() + (apparent shr 32).toInt()
                    y = (mirrored and 0xffffffffL).toInt() + (apparent and 0xffffffffL).toInt()
                } else {
                    val apparent = placeable.apparentOffset
                    x = (zero shr 32).toInt() + (apparent shr 32).toInt()
                    y = (zero and 0xffffffffL).toInt() + (apparent and 0xffffffffL).toInt()
                }
                // Calls placeAt directly with the packed (x, y), a null layer and zIndex 0,
                // bypassing the scope's helpers.
                placeable.placeAt(OffsetPacking.pack(x, y), null, 0f)
            }
            13 -> PlacementScope.placeWithLayer(scope, placeable, 0, 0)
            else -> PlacementScope.placeRelative(scope, placeable, 0, 0)
        }
    }
}
