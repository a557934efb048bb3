/*
 * Maps a transition segment to the animation spec for a node's size change, and variant picks the
 * rule. Variant 0 uses the changeSize spec of the node's enter or exit transition for the matching
 * segment. Every other variant returns a fixed spec.
 */
package app.animation.modifiers

import androidx.compose.animation.a_2
import animation.TransitionSegment
import kotlin.jvm.internal.Lambda

class TransitionSpecProvider(
    @JvmField val node: EnterExitNode,
    @JvmField val variant: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * In variant 0, PreEnter to Visible uses the enter spec and Visible to PostExit uses the exit
     * spec. Any other segment, or a null changeSize or spec, gives a_2.c.
     */
    fun specFor(transitionState: TransitionSegment<EnterExitState>) = when (variant) {
        0 -> when {
            transitionState.isTransitioning(EnterExitState.PreEnter, EnterExitState.Visible) -> node.enter.data.changeSize?.animationSpec
            transitionState.isTransitioning(EnterExitState.Visible, EnterExitState.PostExit) -> node.exit.data.changeSize?.animationSpec
            else -> a_2.c
        } ?: a_2.c
        else -> {
            if (!transitionState.isTransitioning(EnterExitState.PreEnter, EnterExitState.Visible)) {
                transitionState.isTransitioning(EnterExitState.Visible, EnterExitState.PostExit)
            }
            // Other variants return a_2.b whatever the segment is.
            a_2.b
        }
    }

    /**
     * The argument must be a TransitionSegment, or the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = specFor(p1 as TransitionSegment<EnterExitState>)
}
