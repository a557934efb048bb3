/*
 * Stores the arguments of one a_2.g call plus three flag ints, so that invoke, as a two-argument
 * l_2 and n_2 function, can repeat that call later against whatever composer it receives.
 */
package app.list

import d3.a_2
import f9.k_2
import f9.n_2
import l0.t_2
import r.z0_2
import u.f_2
import u.h_2
import u.r0_2
import x0.q_2

class ItemContentLambda(
    @JvmField val modifier: q_2,
    @JvmField val state: p0_2,
    @JvmField val itemProvider: e_2,
    @JvmField val measurePolicy: r0_2,
    @JvmField val reverseLayout: Boolean,
    @JvmField val userScrollEnabled: Boolean,
    @JvmField val flingBehavior: z0_2,
    @JvmField val reverseDirection: Boolean,
    @JvmField val arrangement: h_2,
    @JvmField val verticalArrangement: f_2,
    @JvmField val contentBuilder: k_2,
    @JvmField val changedFlags: Int,
    @JvmField val changedFlags1: Int,
    @JvmField val defaultFlags: Int,
) : kotlin.jvm.internal.l_2(2), n_2 {
    // Restarts the composable with the captured arguments
    override fun invoke(composer: Any?, changed: Any?): Any? {
        val composerArg = composer as l0.n_2
        (changed as Number).toInt()
        // changedFlags gets its lowest bit set before t_2.q, so a stored 6 goes in as 7.
        // changedFlags1 reaches t_2.q unaltered, and defaultFlags is passed directly.
        a_2.g(
            modifier,
            state,
            itemProvider,
            measurePolicy,
            reverseLayout,
            userScrollEnabled,
            flingBehavior,
            reverseDirection,
            arrangement,
            verticalArrangement,
            contentBuilder,
            composerArg,
            t_2.q(changedFlags or 1),
            t_2.q(changedFlags1),
            defaultFlags,
        )
        // The result of a_2.g is not used, and t8.p_2.a is returned every time.
        return t8.p_2.a
    }
}
