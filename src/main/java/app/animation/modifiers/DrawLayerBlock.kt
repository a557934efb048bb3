/*
 * Two drawing and placement callbacks share this one-argument function, and variant picks which
 * one runs. Variant 0 expects a PlacementScope and places the target Placeable with the action as
 * its graphics layer block. Any other variant expects a ContentDrawScope and draws a rectangle
 * over the content. Both read their geometry from the two Longs, each of which packs two 32-bit
 * values.
 */
package app.animation.modifiers

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlin.jvm.internal.Lambda
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

class DrawLayerBlock(
    @JvmField val variant: Int,
    @JvmField val first: Long,
    @JvmField val second: Long,
    @JvmField val target: Any?,
    @JvmField val action: Any?,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Returns Unit for every variant, so callers get no result from either branch.
     */
    override fun invoke(p1: Any?): Any? {
        when (variant) {
            0 -> {
                p1 as PlacementScope
                val placeable = target as Placeable
                @Suppress("UNCHECKED_CAST")
                val layerBlock = action as GraphicsLayerScope.() -> Unit
                // Places at the sum of both packed offsets.
                p1.run { placeable.placeWithLayer(
                    (first shr 32).toInt() + (second shr 32).toInt(),
                    (first and 0xffffffffL).toInt() + (second and 0xffffffffL).toInt(),
                    0f,
                    layerBlock,
                ) }
            }
            else -> {
                val scope = p1 as ContentDrawScope
                // The content is drawn first so that the rectangle is drawn on top of it.
                scope.drawContent()
                // Here first holds the top-left corner and second holds the width and height, each
                // as two Float bit patterns. The target must be a Brush and the action must be a
                // DrawStyle, or the casts throw.
                scope.drawRect(target as Brush, Offset(Float.fromBits((first shr 32).toInt()), Float.fromBits(first.toInt())), Size(Float.fromBits((second shr 32).toInt()), Float.fromBits(second.toInt())), style = action as DrawStyle)
            }
        }
        return Unit
    }
}
