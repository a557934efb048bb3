package app.animation.modifiers

import drawing.DrawScope
import drawing.DrawStyle
import graphics.Brush
import kotlin.jvm.internal.Lambda
import layout.Placeable
import layout.PlacementScope
import node.NodeDrawScope

class DrawLayerBlock(
    @JvmField val variant: Int,
    @JvmField val first: Long,
    @JvmField val second: Long,
    @JvmField val target: Any?,
    @JvmField val action: Any?,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Returns Unit in both variants.
     */
    override fun invoke(p1: Any?): Any? {
        when (variant) {
            0 -> {
                p1 as PlacementScope
                val placeable = target as Placeable
                @Suppress("UNCHECKED_CAST")
                val layerBlock = action as (Any?) -> Any?
                // Places at the sum of both packed offsets.
                PlacementScope.placeWithLayerBlock(
                    placeable,
                    (first shr 32).toInt() + (second shr 32).toInt(),
                    (first and 0xffffffffL).toInt() + (second and 0xffffffffL).toInt(),
                    0f,
                    layerBlock,
                )
            }
            else -> {
                val scope = p1 as NodeDrawScope
                // Content is drawn first, so the rectangle is painted over it.
                scope.drawContent()
                DrawScope.drawRect(scope, target as Brush, first, second, 0f, action as DrawStyle, 104)
            }
        }
        return Unit
    }
}
