/*
 * Computes the size and offset targets for a node's enter/exit size change. Variant 0 maps a state
 * to an IntSize: it applies the enter or exit changeSize function to the packed lookaheadOffset,
 * or leaves it unchanged. The other variants map a state to an IntOffset through offsetFor. Only
 * variant 1 of those returns anything other than zero: on exit, the shift that keeps content
 * aligned when the node's alignment has changed.
 */
package app.animation.modifiers

import alignment.BiasAlignment
import kotlin.jvm.internal.Lambda
import offset.OffsetPacking
import unit.IntOffset
import unit.IntSize
import unit.LayoutDirection

class TransitionOffsetProvider(
    @JvmField val node: EnterExitNode,
    @JvmField val lookaheadOffset: Long,
    @JvmField val variant: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (variant) {
        0 -> {
            val state = p1 as EnterExitState
            // The lookaheadOffset Long is read as a packed size here, and it is also the result
            // for Visible.
            var size = lookaheadOffset
            when (state) {
                EnterExitState.PreEnter -> {
                    val sizeFunction = node.enter.data.changeSize?.size
                    if (sizeFunction != null) {
                        // The size function receives the starting size and must return an IntSize,
                        // or the cast throws.
                        size = (sizeFunction.invoke(IntSize(size)) as IntSize).packedValue
                    }
                }
                EnterExitState.Visible -> {}
                EnterExitState.PostExit -> {
                    val sizeFunction = node.exit.data.changeSize?.size
                    if (sizeFunction != null) {
                        size = (sizeFunction.invoke(IntSize(size)) as IntSize).packedValue
                    }
                }
            }
            IntSize(size)
        }
        else -> IntOffset(offsetFor(p1 as EnterExitState))
    }

    /**
     * Returns a packed offset and is zero in every case except one. That case needs variant 1,
     * both alignments non-null and different, the PostExit state, and an exit changeSize.
     */
    fun offsetFor(state: EnterExitState): Long {
        if (variant != 1) {
            return IntOffset.Zero
        }
        val size = lookaheadOffset
        // currentAlignment() is called again below and must return the same non-null value then,
        // or the !! throws.
        if (node.alignment != null && node.currentAlignment() != null && node.alignment != node.currentAlignment()) {
            when (state) {
                EnterExitState.PreEnter, EnterExitState.Visible -> {}
                EnterExitState.PostExit -> {
                    val changeSize = node.exit.data.changeSize
                    if (changeSize != null) {
                        // Shift between where the current and the original alignment put the target size.
                        val targetSize = (changeSize.size.invoke(IntSize(size)) as IntSize).packedValue
                        val current = (node.currentAlignment()!! as BiasAlignment)
                            .align(size, targetSize, LayoutDirection.Ltr)
                        val original = (node.alignment!! as BiasAlignment)
                            .align(size, targetSize, LayoutDirection.Ltr)
                        // If the current alignment puts the target at (40, 0) and the original
                        // alignment at (0, 0), the result is (40, 0).
                        return OffsetPacking.pack(
                            (current shr 32).toInt() - (original shr 32).toInt(),
                            (current and 0xffffffffL).toInt() - (original and 0xffffffffL).toInt(),
                        )
                    }
                }
            }
        }
        return IntOffset.Zero
    }
}
