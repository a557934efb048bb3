/*
 * Runs one of several actions over a list, and variant picks which one. Variant 4 treats the list
 * as functions and calls each one with the argument. Every other variant treats the argument as a
 * PlacementScope and places the list's Placeables at the origin. Those placement variants differ
 * in how they place: absolute, relative, with a layer, or at a per-item offset taken from Pair
 * entries. Items are visited in list order, and an empty list places nothing.
 */
package app.animation.modifiers

import kotlin.jvm.internal.Lambda
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import androidx.compose.ui.unit.IntOffset

class DrawListsApplier(
    @JvmField val items: List<Any?>?,
    @JvmField val variant: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (variant) {
            4 -> {
                // Passes the argument on to every function in the list.
                val list = items!!
                val size = list.size
                for (i in 0 until size) {
                    @Suppress("UNCHECKED_CAST")
                    (list[i] as (Any?) -> Any?).invoke(p1)
                }
            }
            else -> invoke(p1 as PlacementScope)
        }
        return Unit
    }

    /**
     * This handles every variant except 4. Any branch that unwraps with !! throws on a null list,
     * while variant 2 skips a null list quietly.
     */
    fun invoke(scope: PlacementScope) {
        val list = items
        when (variant) {
            // Uses place, so positions are never mirrored for right-to-left layouts.
            0, 3 -> {
                val size = list!!.size
                for (i in 0 until size) {
                    with(scope) { (list[i] as Placeable).place(0, 0) }
                }
            }
            // Uses placeRelative, which Compose mirrors horizontally in right-to-left layouts.
            1, 6 -> {
                val size = list!!.size
                for (i in 0 until size) {
                    with(scope) { (list[i] as Placeable).placeRelative(0, 0) }
                }
            }
            2 -> if (list != null) {
                val size = list.size
                for (i in 0 until size) {
                    // Each entry must be a Placeable paired with the IntOffset where it goes, and
                    // it is placed there with zIndex 0.
                    val (placeable, offset) = list[i] as Pair<*, *>
                    with(scope) { (placeable as Placeable).place(offset as IntOffset, 0f) }
                }
            }
            5 -> {
                val size = list!!.size
                for (i in 0 until size) {
                    // Places each item at the origin with a default graphics layer.
                    with(scope) { (list[i] as Placeable).placeWithLayer(0, 0) }
                }
            }
            else -> {
                // This branch has the same effect as variants 1 and 6, but it iterates up to
                // lastIndex, so it also does nothing for an empty list.
                for (i in 0..list!!.lastIndex) {
                    with(scope) { (list[i] as Placeable).placeRelative(0, 0) }
                }
            }
        }
    }
}
