/*
 * Supplies the fade values for an enter/exit transition, and variant picks the role. Variants 0
 * and 2 map a transition segment to an animation spec, while variants 1 and 3 or more map a state
 * to an alpha. Only variant 0 reads the fade specs and only variant 1 reads the fade alphas from
 * the enter and exit transitions. The other variants return fixed fallbacks.
 */
package app.animation.modifiers

import androidx.compose.animation.a_2
import animation.TransitionSegment
import kotlin.jvm.internal.Lambda

class TransitionFloatProvider(
    @JvmField val enter: EnterTransition,
    @JvmField val exit: ExitTransition,
    @JvmField val variant: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (variant) {
        0 -> specFor(p1 as TransitionSegment<EnterExitState>)
        1 -> floatFor(p1 as EnterExitState)
        2 -> specFor(p1 as TransitionSegment<EnterExitState>)
        else -> floatFor(p1 as EnterExitState)
    }

    /**
     * PreEnter uses the enter fade's alpha and PostExit uses the exit fade's alpha. Visible, a
     * missing fade, or any variant other than 1 gives 1f.
     */
    fun floatFor(state: EnterExitState): Float = when (variant) {
        1 -> when (state) {
            EnterExitState.PreEnter -> enter.data.fade?.alpha ?: 1f
            EnterExitState.Visible -> 1f
            EnterExitState.PostExit -> exit.data.fade?.alpha ?: 1f
        }
        else -> 1f
    }

    /**
     * Variant 0 picks the enter fade's spec for the PreEnter to Visible segment and the exit
     * fade's spec for Visible to PostExit. A missing fade or any other segment falls back to
     * a_2.a.
     */
    fun specFor(transitionState: TransitionSegment<EnterExitState>) = when (variant) {
        0 -> when {
            transitionState.isTransitioning(EnterExitState.PreEnter, EnterExitState.Visible) -> enter.data.fade?.animationSpec
            transitionState.isTransitioning(EnterExitState.Visible, EnterExitState.PostExit) -> exit.data.fade?.animationSpec
            else -> null
        } ?: a_2.a
        else -> {
            if (!transitionState.isTransitioning(EnterExitState.PreEnter, EnterExitState.Visible)) {
                transitionState.isTransitioning(EnterExitState.Visible, EnterExitState.PostExit)
            }
            // Every variant other than 0 returns a_2.a whatever the segment is.
            a_2.a
        }
    }
}
