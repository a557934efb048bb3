/*
 * Gathers helpers that keep no state between calls: reading a seek table from a byte reader,
 * filling MediaFormat and choosing container MIME types, posting bytes through a data source while
 * following redirects, scaling, permission and file checks, SDK-dependent EdgeEffect calls, and
 * methods that drive a composer directly. The composer methods all cast it to l0.r_2. Most fold
 * each argument into three-bit slots of a dirty mask and then either call U() when the mask and
 * G() allow it or run the body. Those returning Unit finish by storing a lambda of their arguments
 * in the d field of the object from x(). lazyLayout nests saveableStateHolderProvider, and
 * collectIndicesInRange relies on findKeyIndex.
 */
package media.compose

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.os.SystemClock
import android.view.View
import android.widget.EdgeEffect
import coil.compose.ContentPainterElement
import app.util.z0_2
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import l0.n2_2
import q.f1_2
import q.l1_2
import q.o1_2
import q.q2_2
import q1.h1_2
import q1.v0_2
import r.i1_2
import r.s0_2
import t1.a1_2
import x.k0_2
import x.m0_2
import x.n0_2
import x.o0_2
import x.p0_2
import x.q0_2
import x.t0_2
import x.u0_2

abstract class MediaHelpers {

    abstract fun onResult(result: g.g_2)

    abstract fun onError(error: Throwable)

    companion object {
        // @JvmField on a companion property turns it into a plain static field of MediaHelpers
        // with no getter or setter. It starts out null.
        @JvmField
        var sharedInstance: aa.a_2? = null

        // Same nullable type as secondCached. Exposed to Java as a static field and starting out
        // null.
        @JvmField
        var firstCached: h1.f_2? = null

        @JvmField
        var secondCached: h1.f_2? = null

        @JvmStatic
        fun pullEdgeEffect(effect: EdgeEffect, deltaDistance: Float) {
            // From API 31 the pull goes through q.o_2.a.c. Below that, the platform two-argument
            // onPull is used. Both pass 0f as the second value, so the position of the pull along
            // the edge never varies.
            if (Build.VERSION.SDK_INT >= 31) {
                q.o_2.a.c(effect, deltaDistance, 0f)
                return
            }
            effect.onPull(deltaDistance, 0f)
        }

        // Reads 18-byte seek points until the table ends or a placeholder point (-1) is found.
        @JvmStatic
        fun readSeekTable(data: d3.d0_2): i.a0_2 {
            data.Q(1)
            // remaining = length / 18 drops a partial tail. For example, a length of 40 yields 2
            // entries and leaves 4 bytes over.
            val length = data.F()
            // end is fixed from b right after the length is read, so the last call can be given
            // end - b. That holds however far the loop got, whether it finished, stopped at a -1
            // offset, or left a partial tail.
            val end = data.b.toLong() + length
            val remaining = length / 18
            var offsets = LongArray(remaining)
            var sizes = LongArray(remaining)
            for (index in 0 until remaining) {
                val offset = data.w()
                // copyOf(index) keeps only the points read before the -1. With 3 slots and -1 in
                // the second, both arrays end up with length 1, so offsets and sizes always have
                // equal lengths.
                if (offset == -1L) {
                    offsets = offsets.copyOf(index)
                    sizes = sizes.copyOf(index)
                    break
                }
                offsets[index] = offset
                // The order offset, size, Q(2) must match the layout that the 18 in the divisor
                // and in the i.a0_2 constructor assumes.
                sizes[index] = data.w()
                data.Q(2)
            }
            data.Q((end - data.b).toInt())
            return i.a0_2(offsets, 18, sizes)
        }

        @JvmStatic
        fun setCodecSpecificData(format: MediaFormat, csd: List<*>) {
            for (i in csd.indices) {
                // Each element is cast to ByteArray, so any other element type throws
                // ClassCastException. ByteBuffer.wrap shares the array instead of copying it, so
                // later writes to a csd array show through the buffer. Keys come from e6.c.o with
                // "csd-" and the list position.
                format.setByteBuffer(e6.c.o("csd-", i), ByteBuffer.wrap(csd[i] as ByteArray))
            }
        }

        @JvmStatic
        fun unpackPair(packedValue: Long): Long {
            // The upper 32 bits go in as the first Int and the lower 32 bits as the second,
            // reversing packed. For example, 0x0000000300000007 yields 3 and 7.
            return p6.o_2.e((packedValue shr 32).toInt(), (packedValue and 0xffffffffL).toInt())
        }

        @JvmStatic
        fun witching(coordinates: q1.t_2): c1.d_2 {
            // The corners (a, b) and (c_2, d) of bounds are each combined by b3.j_2.h and mapped
            // through coordinates.h. The returned box is built from the mapped top-left and
            // bottom-right points via c1.c.d and c1.c.e.
            val bounds = androidx.compose.ui.layout.a_2.c(coordinates)
            val topLeft = coordinates.h(b3.j_2.h(bounds.a, bounds.b))
            val bottomRight = coordinates.h(b3.j_2.h(bounds.c_2, bounds.d))
            return c1.d_2(c1.c.d(topLeft), c1.c.e(topLeft), c1.c.d(bottomRight), c1.c.e(bottomRight))
        }

        @JvmStatic
        fun packed(high: Int, low: Int): Long {
            // The mask stops a negative low from sign-extending over the high half. packed(1, -1)
            // is 0x00000001FFFFFFFF; without the mask it would be -1L. Its upper and lower halves
            // are the ones unpackPair splits apart.
            return (low.toLong() and 0xffffffffL) or (high.toLong() shl 32)
        }

        @JvmStatic
        fun lazyLayout(
            itemProvider: f9.a_2?,
            modifier: x0.q_2?,
            prefetchState: k0_2?,
            measurePolicy: f9.n_2?,
            composer: l0.n_2,
            changed: Int,
            defaults: Int
        ) {
            // The cast throws ClassCastException for any composer that is not an l0.r_2.
            val composerImpl = composer as l0.r_2
            composerImpl.b0(2002163445)
            // dirty packs one three-bit slot per argument, at masks 0xe, 0x70, 0x380 and 0x1c00. A
            // set defaults bit forces that slot to 6, 0x30, 0x180 or 0xc00. An empty slot in
            // changed is filled with 4 when composerImpl.i or g returns true and with 2 otherwise.
            // A non-empty slot is kept as the caller passed it.
            var dirty = if ((defaults and 1) != 0) {
                changed or 6
            } else if ((changed and 0xe) == 0) {
                (if (composerImpl.i(itemProvider)) 4 else 2) or changed
            } else {
                changed
            }
            val modifierDefault = defaults and 2
            var currentModifier = modifier
            if (modifierDefault != 0) {
                dirty = dirty or 0x30
            } else if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composerImpl.g(modifier)) 32 else 16)
            }
            val prefetchDefault = defaults and 4
            var currentPrefetchState = prefetchState
            if (prefetchDefault != 0) {
                dirty = dirty or 0x180
            } else if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composerImpl.g(prefetchState)) 256 else 128)
            }
            if ((defaults and 8) != 0) {
                dirty = dirty or 0xc00
            } else if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composerImpl.i(measurePolicy)) 2048 else 1024)
            }
            // 0x16db keeps bit 0 plus the low and top bit of each slot. 1170 (0x492) asks for bit
            // 0 clear, every low bit set and every top bit clear. The body is therefore skipped
            // only when each slot holds 2 or the defaulted pattern (for example, all four g/i
            // calls false) and G() also returns true. A single slot of 4 forces the body to run.
            if ((dirty and 0x16db) == 1170 && composerImpl.G()) {
                composerImpl.U()
            } else {
                // Default substitution happens only on the path that runs the body. On the skip
                // path currentModifier and currentPrefetchState keep the raw arguments, and those
                // are what the scope lambda below captures.
                if (modifierDefault != 0) {
                    currentModifier = x0.n_2.b
                }
                if (prefetchDefault != 0) {
                    currentPrefetchState = null
                }
                // itemProvider is wrapped by p6.o_2.E before it goes into the x.b0_2 lambda,
                // together with the resolved modifier, prefetch state and measure policy.
                val itemProviderState = p6.o_2.E(itemProvider, composerImpl)
                // The 6 passed here is the same bit pattern this file writes for a defaulted first
                // slot.
                saveableStateHolderProvider(
                    kotlin.jvm.internal.k_2.y(
                        composerImpl,
                        -1488997347,
                        x.b0_2(currentPrefetchState, currentModifier, measurePolicy, itemProviderState, 0)
                    ),
                    composerImpl,
                    6
                )
            }
            // The lambda keeps the original changed and defaults rather than dirty. It is stored
            // only when x() returns non-null.
            val scope = composerImpl.x()
            if (scope != null) {
                scope.d = x.c0_2(itemProvider, currentModifier, currentPrefetchState, measurePolicy, changed, defaults, 0)
            }
        }

        @JvmStatic
        fun pinnableItem(
            key: Any?,
            index: Int,
            pinnedItemList: x.h0_2?,
            content: f9.n_2?,
            composer: l0.n_2,
            changed: Int
        ) {
            val composerImpl = composer as l0.r_2
            composerImpl.b0(-2079116560)
            composerImpl.a0(511388516)
            // Using or rather than || means g runs for both key and pinnedItemList on every call,
            // even when the first already returns true.
            val invalid = composerImpl.g(key) or composerImpl.g(pinnedItemList)
            var cached = composerImpl.P()
            val empty = l0.m_2.z
            // A new x.g0 is built and stored with m0 when either g call returns true or P() gives
            // the l0.m_2.z sentinel. Otherwise the x.g0 from P() is reused, so its c, e and f
            // fields carry over.
            if (invalid || cached === empty) {
                cached = x.g0(key, pinnedItemList)
                composerImpl.m0(cached)
            }
            composerImpl.t(false)
            val pinnableItem = cached as x.g0
            val indexState = pinnableItem.c
            val pinnedHandle = pinnableItem.e
            val parentState = pinnableItem.f
            // index is written on every call, whether the item was cached or rebuilt, so a moved
            // item takes its new index even when key and list are unchanged.
            indexState.f(index)
            val pinnableLocal = v0_2.a
            val parent = composerImpl.m(pinnableLocal) as x.g0?
            // Updates the parent container without being observed by the snapshot system.
            val snapshot = v0.p_2.h(v0.p_2.a.a() as v0.i_2?, null, false)
            try {
                // The value from j() is handed back to v0.i_2.p in the inner finally, and the
                // outer finally then calls c() on snapshot. Because of the nesting, both run in
                // that order even when the body throws.
                val previous = snapshot.j()
                try {
                    // Only a change of parent does anything here. When d.e() is above 0, b() is
                    // called on the old handle and a() on the new parent, and the handle moves to
                    // the new parent. When d.e() is 0, only parentState is updated and neither a()
                    // nor b() is called.
                    if (parent !== parentState.value as x.g0?) {
                        parentState.value = parent
                        if (pinnableItem.d.e() > 0) {
                            val handle = pinnedHandle.value as x.g0?
                            handle?.b()
                            parent?.a()
                            pinnedHandle.value = parent
                        }
                    }
                } finally {
                    v0.i_2.p(previous)
                }
            } finally {
                snapshot.c()
            }
            composerImpl.a0(1161125085)
            val itemChanged = composerImpl.g(pinnableItem)
            var disposeEffect = composerImpl.P()
            if (itemChanged || disposeEffect === empty) {
                // m.x_2(13, pinnableItem) is rebuilt only when g reports pinnableItem or the slot
                // still holds the sentinel. It is then passed with the item to l0.t_2.a.
                disposeEffect = m.x_2(13, pinnableItem)
                composerImpl.m0(disposeEffect)
            }
            val onDispose = disposeEffect as f9.k_2
            composerImpl.t(false)
            l0.t_2.a(pinnableItem, onDispose, composerImpl)
            // content's slot in changed sits at 0x1c00. Shifting right by 6 and masking with 0x70
            // moves it to 0x70, the second slot of the call made here.
            ub.b0_2.c(pinnableLocal.b(pinnableItem), content, composerImpl, (changed shr 6) and 0x70)
            val scope = composerImpl.x()
            if (scope != null) {
                // x.w_2 gets the raw index and the original changed, so these are the values it
                // holds.
                scope.d = x.w_2(key, index, pinnedItemList, content, changed)
            }
        }

        @JvmStatic
        fun prefetcher(
            prefetchState: k0_2?,
            itemContentFactory: x.v_2?,
            subcomposeLayoutState: h1_2?,
            composer: l0.n_2,
            changed: Int
        ) {
            val composerImpl = composer as l0.r_2
            composerImpl.b0(1113453182)
            // The cast to View? accepts null, and a null view is then one of the three inputs
            // given to g.
            val view = composerImpl.m(a1_2.f) as View?
            composerImpl.a0(1618982084)
            // With or, all three g calls run every time. A fresh m0_2 built from the prefetch
            // state, subcompose state, factory and view is stored with m0 only when one of them
            // returns true or the slot holds the sentinel.
            val invalid = composerImpl.g(subcomposeLayoutState) or composerImpl.g(prefetchState) or composerImpl.g(view)
            val cached = composerImpl.P()
            if (invalid || cached === l0.m_2.z) {
                composerImpl.m0(m0_2(prefetchState, subcomposeLayoutState, itemContentFactory, view))
            }
            composerImpl.t(false)
            val scope = composerImpl.x()
            if (scope != null) {
                // n0_2 takes changed first and 0 second, followed by the three arguments in an
                // order different from this method's parameters.
                scope.d = n0_2(changed, 0, prefetchState, itemContentFactory, subcomposeLayoutState)
            }
        }

        @JvmStatic
        fun saveableStateHolderProvider(content: f9.o_2?, composer: l0.n_2, changed: Int) {
            val composerImpl = composer as l0.r_2
            composerImpl.b0(674185128)
            // content has a single slot at 0xe, with no defaults mask.
            val dirty = if ((changed and 0xe) == 0) {
                (if (composerImpl.i(content)) 4 else 2) or changed
            } else {
                changed
            }
            // Mask 0xb keeps bit 0 and the low and top bits of the one slot. Equality with 2 means
            // bit 0 is clear and the slot reads 2 or 6; G() must also be true before U() is
            // called.
            if ((dirty and 0xb) == 2 && composerImpl.G()) {
                composerImpl.U()
            } else {
                // The registry read through u0.n_2.a may be null, and it is the only element of
                // inputs given to g2.d_2.L. Together with the u0.p_2 built from u0_2.z and
                // t0_2(registry, 1) and the p.k0_2 factory, L yields the holder; the cast throws
                // if that holder is not an x.v0_2.
                val inputs = arrayOfNulls<Any>(1)
                val registryLocal = u0.n_2.a
                val registry = composerImpl.m(registryLocal) as u0.k_2?
                inputs[0] = registry
                val save = u0_2.z
                val restore = t0_2(registry, 1)
                val holder = g2.d_2.L(inputs, u0.p_2(save, restore), p.k0_2(7, registry), composerImpl, 4) as x.v0_2
                // The holder is passed to registryLocal.b, the same u0.n_2.a that supplied
                // registry. content runs wrapped in an s0_2 lambda that captures the holder.
                ub.b0_2.c(
                    registryLocal.b(holder),
                    kotlin.jvm.internal.k_2.y(composerImpl, 1863926504, s0_2(holder, 5, content)),
                    composerImpl,
                    56
                )
            }
            val scope = composerImpl.x()
            if (scope != null) {
                scope.d = p.n0_2(content, changed, 3)
            }
        }

        @JvmStatic
        fun subcomposeAsyncImage(
            state: m5.s_2,
            contentDescription: String?,
            modifier: x0.q_2?,
            transform: f9.k_2?,
            onState: f9.k_2?,
            alignment: x0.e_2?,
            contentScale: q1.m_2?,
            alpha: Float,
            colorFilter: d1.k_2?,
            filterQuality: Int,
            clipToBounds: Boolean,
            content: f9.o_2,
            composer: l0.n_2,
            changed: Int,
            changed1: Int,
            defaults: Int
        ) {
            val composerImpl = composer as l0.r_2
            composerImpl.b0(-892827826)
            // dirty carries ten three-bit slots, from 0xe to 0x70000000, for state through
            // filterQuality. Defaults bits 0x1 to 0x200 select the defaulted pattern for each, in
            // the same order. dirty1 holds clipToBounds at 0xe and content at 0x70, with defaults
            // bits 0x400 and 0x800.
            var dirty = if ((defaults and 1) != 0) {
                changed or 6
            } else if ((changed and 0xe) == 0) {
                (if (composerImpl.g(state)) 4 else 2) or changed
            } else {
                changed
            }
            if ((defaults and 2) != 0) {
                dirty = dirty or 0x30
            } else if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composerImpl.g(contentDescription)) 32 else 16)
            }
            val modifierDefault = defaults and 4
            var currentModifier = modifier
            if (modifierDefault != 0) {
                dirty = dirty or 0x180
            } else if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composerImpl.g(modifier)) 256 else 128)
            }
            if ((defaults and 8) != 0) {
                dirty = dirty or 0xc00
            } else if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composerImpl.i(transform)) 2048 else 1024)
            }
            if ((defaults and 0x10) != 0) {
                dirty = dirty or 0x6000
            } else if ((changed and 0xe000) == 0) {
                dirty = dirty or (if (composerImpl.i(onState)) 16384 else 8192)
            }
            if ((defaults and 0x20) != 0) {
                dirty = dirty or 196608
            } else if ((changed and 0x70000) == 0) {
                dirty = dirty or (if (composerImpl.g(alignment)) 131072 else 65536)
            }
            if ((defaults and 0x40) != 0) {
                dirty = dirty or 1572864
            } else if ((changed and 0x380000) == 0) {
                dirty = dirty or (if (composerImpl.g(contentScale)) 1048576 else 524288)
            }
            if ((defaults and 0x80) != 0) {
                dirty = dirty or 0xc00000
            } else if ((0x1c00000 and changed) == 0) {
                // alpha is checked with d, filterQuality with e and clipToBounds with h, following
                // their Float, Int and Boolean types. Object arguments use g and lambdas use i.
                dirty = dirty or (if (composerImpl.d(alpha)) 8388608 else 4194304)
            }
            if ((defaults and 0x100) != 0) {
                dirty = dirty or 0x6000000
            } else if ((0xe000000 and changed) == 0) {
                dirty = dirty or (if (composerImpl.g(colorFilter)) 67108864 else 33554432)
            }
            if ((defaults and 0x200) != 0) {
                dirty = dirty or 0x30000000
            } else if ((0x70000000 and changed) == 0) {
                dirty = dirty or (if (composerImpl.e(filterQuality)) 536870912 else 268435456)
            }
            var dirty1 = if ((defaults and 0x400) != 0) {
                changed1 or 6
            } else if ((changed1 and 0xe) == 0) {
                changed1 or (if (composerImpl.h(clipToBounds)) 4 else 2)
            } else {
                changed1
            }
            if ((defaults and 0x800) != 0) {
                dirty1 = dirty1 or 0x30
            } else if ((changed1 and 0x70) == 0) {
                dirty1 = dirty1 or (if (composerImpl.i(content)) 32 else 16)
            }
            // 0x5b6db6db keeps bit 0 plus the low and top bit of all ten slots, and 306783378 is
            // 0x12492492, every low bit set. dirty1 and 0x5b == 18 asks the same of its two slots.
            // U() is therefore reached only when all twelve slots hold 2 or the defaulted pattern
            // and G() is true.
            if ((0x5b6db6db and dirty) == 306783378 && (dirty1 and 0x5b) == 18 && composerImpl.G()) {
                composerImpl.U()
            } else {
                if (modifierDefault != 0) {
                    currentModifier = x0.n_2.b
                }
                // The request comes from m5.h0_2.a using state.a and contentScale. The painter is
                // then built from that request with state.c_2, transform, onState, contentScale
                // and filterQuality.
                val request = m5.h0_2.a(state.a, contentScale, composerImpl)
                val imageLoader = state.c_2
                val dirtyShift6 = dirty shr 6
                val dirtyShift12 = dirty shr 12
                val painter = m5.y_2.a(request, imageLoader, transform, onState, contentScale, filterQuality, composerImpl, 64)
                val sizeResolver = request.B
                // The branch depends only on the type of request.B. Anything other than an m5.w_2
                // lays out a node inline here; an m5.w_2 goes through
                // androidx.compose.foundation.layout.a_2.a instead.
                if (sizeResolver !is m5.w_2) {
                    composerImpl.a0(-247974462)
                    composerImpl.a0(733328855)
                    val measurePolicy = u.q_2.c(alignment, true, composerImpl)
                    composerImpl.a0(-1323940314)
                    val compositeKeyHash = composerImpl.P
                    val localMap = composerImpl.p()
                    val nodeFactory = s1.i_2.b
                    val skippableUpdate = androidx.compose.ui.layout.a_2.i(currentModifier)
                    // Whatever dirty holds, this is always 6. The and 0x70 after shl 3 keeps only
                    // bits 4 to 6, shl 9 moves them to bits 13 to 15, and and 0x1c00 then clears
                    // them. The value passed to q.z_2.k is therefore (6 shr 3) and 0x70, which is
                    // 0.
                    val materializerChanged =
                        (((((dirtyShift6 and 0xe) or 0x180 or (dirtyShift12 and 0x70)) shl 3) and 0x70) shl 9 and 0x1c00) or 6
                    // When composerImpl.a is not an l0.e_2, m9.f0.F0() runs and a
                    // NullPointerException is thrown. The node steps below therefore run only with
                    // an l0.e_2.
                    if (composerImpl.a !is l0.e_2) {
                        m9.f0.F0()
                        throw NullPointerException()
                    }
                    composerImpl.d0()
                    // O picks between o(nodeFactory) and p0(). The R calls that follow run in both
                    // cases.
                    if (composerImpl.O) {
                        composerImpl.o(nodeFactory)
                    } else {
                        composerImpl.p0()
                    }
                    d3.a_2.R(composerImpl, measurePolicy, s1.i_2.e)
                    d3.a_2.R(composerImpl, localMap, s1.i_2.d)
                    val setCompositeKeyHash = s1.i_2.f
                    // e6.c.A runs when O is true, or when i6.d_2.b returns false for P() and
                    // compositeKeyHash. Otherwise it is skipped.
                    if (composerImpl.O || !i6.d_2.b(composerImpl.P(), compositeKeyHash)) {
                        e6.c.A(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
                    }
                    q.z_2.k((materializerChanged shr 3) and 0x70, skippableUpdate, n2_2(composerImpl), composerImpl, 2058660585)
                    val boxScope = androidx.compose.foundation.layout.b_2.a
                    // content gets an m5.b0_2 scope holding the painter and the display arguments.
                    // dirty1 and 0x70 passes content's own slot through unchanged.
                    content.invoke(
                        m5.b0_2(boxScope, painter, contentDescription, alignment, contentScale, alpha, colorFilter, clipToBounds),
                        composerImpl,
                        dirty1 and 0x70
                    )
                    composerImpl.t(false)
                    e6.c.F(composerImpl, true, false, false, false)
                } else {
                    composerImpl.a0(-247973763)
                    // The m5.c0_2 lambda captures sizeResolver, content and the painter.
                    // dirtyShift6 and 0xe moves the modifier slot (0x380) into the first slot, and
                    // dirtyShift12 and 0x70 moves alignment (0x70000) into the second. 0xd80
                    // writes the defaulted pattern into the third and fourth slots.
                    androidx.compose.foundation.layout.a_2.a(
                        currentModifier,
                        alignment,
                        true,
                        kotlin.jvm.internal.k_2.y(
                            composerImpl,
                            748478484,
                            m5.c0_2(sizeResolver, content, painter, contentDescription, alignment, contentScale, alpha, colorFilter, clipToBounds)
                        ),
                        composerImpl,
                        (dirtyShift6 and 0xe) or 0xd80 or (dirtyShift12 and 0x70),
                        0
                    )
                    composerImpl.t(false)
                }
            }
            val scope = composerImpl.x()
            if (scope != null) {
                // The lambda keeps the raw changed, changed1 and defaults together with the
                // resolved modifier.
                scope.d = m5.d0_2(
                    state, contentDescription, currentModifier, transform, onState, alignment, contentScale,
                    alpha, colorFilter, filterQuality, clipToBounds, content, changed, changed1, defaults
                )
            }
        }

        @JvmStatic
        fun subcomposeAsyncImageContent(
            scope: m5.g0,
            modifier: x0.q_2?,
            painter: g1.b_2?,
            contentDescription: String?,
            alignment: x0.e_2?,
            contentScale: q1.m_2?,
            alpha: Float,
            colorFilter: d1.k_2?,
            clipToBounds: Boolean,
            composer: l0.n_2,
            changed: Int,
            defaults: Int
        ) {
            val composerImpl = composer as l0.r_2
            composerImpl.b0(880638523)
            // scope's default bit is Int.MIN_VALUE (bit 31) of defaults. modifier uses 1 and
            // painter 2, and contentDescription through clipToBounds use 4 to 0x80 in parameter
            // order.
            var dirty = if ((Int.MIN_VALUE and defaults) != 0) {
                changed or 6
            } else if ((changed and 0xe) == 0) {
                (if (composerImpl.g(scope)) 4 else 2) or changed
            } else {
                changed
            }
            val modifierDefault = defaults and 1
            var currentModifier = modifier
            if (modifierDefault != 0) {
                dirty = dirty or 0x30
            } else if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composerImpl.g(modifier)) 32 else 16)
            }
            val painterDefault = defaults and 2
            if (painterDefault != 0) {
                // painter gets no g call. Its slot at 0x380 is either 0x80 when defaulted or
                // whatever changed carries.
                dirty = dirty or 0x80
            }
            var currentContentDescription = contentDescription
            if ((changed and 0x1c00) == 0) {
                // From contentDescription onward, a defaulted argument is written as the low value
                // (1024, 8192 and so on) without calling g, since its real value is taken from
                // scope later.
                dirty = dirty or (if ((defaults and 4) == 0 && composerImpl.g(contentDescription)) 2048 else 1024)
            }
            var currentAlignment = alignment
            if ((0xe000 and changed) == 0) {
                dirty = dirty or (if ((defaults and 8) == 0 && composerImpl.g(alignment)) 16384 else 8192)
            }
            var currentContentScale = contentScale
            if ((0x70000 and changed) == 0) {
                dirty = dirty or (if ((defaults and 0x10) == 0 && composerImpl.g(contentScale)) 131072 else 65536)
            }
            var currentAlpha = alpha
            if ((0x380000 and changed) == 0) {
                dirty = dirty or (if ((defaults and 0x20) == 0 && composerImpl.d(alpha)) 1048576 else 524288)
            }
            var currentColorFilter = colorFilter
            if ((0x1c00000 and changed) == 0) {
                dirty = dirty or (if ((defaults and 0x40) == 0 && composerImpl.g(colorFilter)) 8388608 else 4194304)
            }
            var currentClipToBounds = clipToBounds
            if ((0xe000000 and changed) == 0) {
                dirty = dirty or (if ((defaults and 0x80) == 0 && composerImpl.h(clipToBounds)) 67108864 else 33554432)
            }
            // painterDefault is 2 exactly when painter is defaulted. 0xb6db6db keeps bit 0 and the
            // low and top bits of nine slots, and 38347922 is 0x2492492, so U() needs every low
            // bit set and G() true. On that path the painter argument is kept rather than read
            // from scope.
            var currentPainter: g1.b_2?
            if (painterDefault == 2 && (dirty and 0xb6db6db) == 38347922 && composerImpl.G()) {
                composerImpl.U()
                currentPainter = painter
            } else {
                composerImpl.W()
                // Bit 0 of changed set together with E() false takes a second skip path. It also
                // keeps the painter argument and leaves every default unresolved.
                if ((changed and 1) != 0 && !composerImpl.E()) {
                    composerImpl.U()
                    currentPainter = painter
                } else {
                    if (modifierDefault != 0) {
                        currentModifier = x0.n_2.b
                    }
                    // Every defaulted value is read from scope cast to m5.b0_2. A scope of another
                    // type therefore throws ClassCastException as soon as any of these defaults
                    // bits is set; with none set, the cast is never made.
                    currentPainter = if (painterDefault != 0) {
                        (scope as m5.b0_2).b
                    } else {
                        painter
                    }
                    if ((defaults and 4) != 0) {
                        currentContentDescription = (scope as m5.b0_2).c_2
                    }
                    if ((defaults and 8) != 0) {
                        currentAlignment = (scope as m5.b0_2).d
                    }
                    if ((defaults and 0x10) != 0) {
                        currentContentScale = (scope as m5.b0_2).e
                    }
                    if ((defaults and 0x20) != 0) {
                        currentAlpha = (scope as m5.b0_2).f
                    }
                    if ((defaults and 0x40) != 0) {
                        currentColorFilter = (scope as m5.b0_2).g
                    }
                    if ((defaults and 0x80) != 0) {
                        currentClipToBounds = (scope as m5.b0_2).h
                    }
                }
                composerImpl.u()
                val description = currentContentDescription
                // A null description adds no y1.l_2.b step. Otherwise the step carries an o1_2
                // built from the description. currentModifier!! throws if currentModifier is still
                // null at this point.
                val semanticsModifier: x0.q_2 = if (description != null) {
                    y1.l_2.b(currentModifier!!, false, o1_2(description, 3))
                } else {
                    currentModifier!!
                }
                // When clipToBounds is true, the modifier passes through
                // androidx.compose.ui.draw.a_2.c before ContentPainterElement is chained on, so
                // that step sits ahead of the painter in the chain.
                val painterModifier = (if (currentClipToBounds) androidx.compose.ui.draw.a_2.c(semanticsModifier) else semanticsModifier)
                    .c(ContentPainterElement(currentPainter, currentAlignment, currentContentScale, currentAlpha, currentColorFilter))
                val measurePolicy = m5.c.c
                composerImpl.a0(544976794)
                val compositeKeyHash = composerImpl.P
                // The chain is materialized through m9.f0.L0 and written with s1.i_2.c, a step the
                // inline branch of subcomposeAsyncImage does not take.
                val materializedModifier = m9.f0.L0(composerImpl, painterModifier)
                val localMap = composerImpl.p()
                val nodeFactory = s1.i_2.b
                composerImpl.a0(1405779621)
                if (composerImpl.a !is l0.e_2) {
                    m9.f0.F0()
                    throw NullPointerException()
                }
                composerImpl.d0()
                if (composerImpl.O) {
                    // New nodes are made through l1_2(nodeFactory, 10) rather than from the bare
                    // factory.
                    composerImpl.o(l1_2(nodeFactory, 10))
                } else {
                    composerImpl.p0()
                }
                d3.a_2.R(composerImpl, measurePolicy, s1.i_2.e)
                d3.a_2.R(composerImpl, localMap, s1.i_2.d)
                d3.a_2.R(composerImpl, materializedModifier, s1.i_2.c)
                val setCompositeKeyHash = s1.i_2.f
                if (composerImpl.O || !i6.d_2.b(composerImpl.P(), compositeKeyHash)) {
                    e6.c.A(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
                }
                q.z_2.m(composerImpl, true, false, false)
            }
            val recomposeScope = composerImpl.x()
            if (recomposeScope != null) {
                // The lambda keeps the resolved values (painter, description and the rest), not
                // the raw arguments, together with the original changed and defaults.
                recomposeScope.d = m5.e0_2(
                    scope, currentModifier, currentPainter, currentContentDescription, currentAlignment,
                    currentContentScale, currentAlpha, currentColorFilter, currentClipToBounds, changed, defaults
                )
            }
        }

        @JvmStatic
        fun skippableItem(
            itemProvider: x.x_2?,
            saveableStateHolder: Any?,
            index: Int,
            key: Any?,
            composer: l0.n_2,
            changed: Int
        ) {
            val composerImpl = composer as l0.r_2
            composerImpl.b0(1439843069)
            // There are four slots: itemProvider at 0xe, saveableStateHolder at 0x70, index at
            // 0x380 (checked with e) and key at 0x1c00. There is no defaults mask.
            var dirty = if ((changed and 0xe) == 0) {
                (if (composerImpl.g(itemProvider)) 4 else 2) or changed
            } else {
                changed
            }
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composerImpl.g(saveableStateHolder)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composerImpl.e(index)) 256 else 128)
            }
            if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composerImpl.g(key)) 2048 else 1024)
            }
            // The skip test is the same 0x16db/1170 test as in lazyLayout. Otherwise
            // saveableStateHolder, typed Any?, is cast to u0.c, which throws for any other type.
            // key is passed first along with a q.y_2 lambda over index, itemProvider and key.
            if ((dirty and 0x16db) == 1170 && composerImpl.G()) {
                composerImpl.U()
            } else {
                (saveableStateHolder as u0.c).a(
                    key,
                    kotlin.jvm.internal.k_2.y(composerImpl, 980966366, q.y_2(index, itemProvider, key)),
                    composerImpl,
                    568
                )
            }
            val scope = composerImpl.x()
            if (scope != null) {
                scope.d = x.w_2(itemProvider, saveableStateHolder, index, key, changed)
            }
        }

        // Finds the interval whose start is the closest one at or before the given index.
        @JvmStatic
        fun binarySearchIndex(topItemOffset: Int, intervals: n0.i_2): Int {
            // intervals.B is the count and z the backing array of x.e_2 entries whose a values
            // must ascend. With zero entries right is -1, the loop never runs, and 0 is returned.
            var right = intervals.B - 1
            var left = 0
            while (left < right) {
                val mid = (right - left) / 2 + left
                val content = intervals.z
                val offset = (content[mid] as x.e_2).a
                // A start equal to the target ends the search at mid. A start above it drops mid
                // and everything after it. A start below it moves left past mid, and if the next
                // start is already above the target, mid is the answer.
                if (offset != topItemOffset) {
                    if (offset >= topItemOffset) {
                        right = mid - 1
                        continue
                    }
                    left = mid + 1
                    if (topItemOffset >= (content[left] as x.e_2).a) {
                        continue
                    }
                }
                left = mid
                break
            }
            // Example with starts 0, 10 and 25. Target 12 takes mid 1, finds 25 above 12 at index
            // 2, and returns 1. Target 30 moves left to 2 and returns 2. Target -5 narrows right
            // to 0 and returns 0.
            return left
        }

        @JvmStatic
        fun collectIndicesInRange(itemProvider: x.x_2, pinnedItems: x.h0_2, beyondBoundsInfo: x.n_2): List<*> {
            // When intervals.k() is false and nothing is pinned, u8.x_2.z is returned and no list
            // is allocated.
            if (!beyondBoundsInfo.a.k() && pinnedItems.z.isEmpty()) {
                return u8.x_2.z
            }
            val indices = ArrayList<Int>()
            val intervals = beyondBoundsInfo.a
            val range: l9.d_2
            // minIndex is the smallest a and maxIndex the largest b over all intervals. Each pass
            // first throws NoSuchElementException when intervals.j() is true.
            if (intervals.k()) {
                if (intervals.j()) {
                    throw NoSuchElementException("MutableVector is empty.")
                }
                val startContent = intervals.z
                var minIndex = (startContent[0] as x.m_2).a
                val startSize = intervals.B
                if (startSize > 0) {
                    var position = 0
                    do {
                        val start = (startContent[position] as x.m_2).a
                        if (start < minIndex) {
                            minIndex = start
                        }
                    } while (++position < startSize)
                }
                if (minIndex < 0) {
                    throw IllegalArgumentException("negative minIndex")
                }
                if (intervals.j()) {
                    throw NoSuchElementException("MutableVector is empty.")
                }
                val endContent = intervals.z
                var maxIndex = (endContent[0] as x.m_2).b
                val endSize = intervals.B
                if (endSize > 0) {
                    var position = 0
                    do {
                        val end = (endContent[position] as x.m_2).b
                        if (end > maxIndex) {
                            maxIndex = end
                        }
                    } while (++position < endSize)
                }
                // maxIndex is capped at itemProvider.a() - 1. For example, intervals 3..5 and 2..4
                // with a() = 5 give the range 2..4.
                val lastIndex = Math.min(maxIndex, itemProvider.a() - 1)
                range = l9.f_2(minIndex, lastIndex, 1)
            } else {
                range = l9.f_2.C
            }
            val pinnedCount = pinnedItems.z.size
            for (position in 0 until pinnedCount) {
                val item = pinnedItems.get(position) as x.g0
                val itemKey = item.a
                // Each pinned item's stored index from c.e() is re-resolved by key through
                // findKeyIndex, so the index used follows the item if it moved.
                val index = findKeyIndex(item.c.e(), itemProvider, itemKey)
                val first = range.z
                // A pinned index is added only when it lies outside range and inside 0 until a();
                // indices inside the range are added by the loop below. With range 2..4, a() = 5
                // and pinned indices 0, 3 and 7, only 0 is added here, and the result is 0, 2, 3,
                // 4.
                if ((index > range.A || first > index) && index >= 0 && index < itemProvider.a()) {
                    indices.add(index)
                }
            }
            var current = range.z
            val last = range.A
            // The loop returns on reaching last before it increments, so a last of Int.MAX_VALUE
            // never wraps to a negative value. Pinned indices come first in the list, followed by
            // the range in ascending order.
            if (current <= last) {
                while (true) {
                    indices.add(current)
                    if (current == last) {
                        return indices
                    }
                    current++
                }
            }
            return indices
        }

        // Returns 0 when the package belongs to the uid, 1 when it does not, 2 when the uid has no packages.
        @JvmStatic
        fun checkPermission(context: Context, packageName: String?, uid: Int): Int {
            // A null package name yields 1 without querying the package manager.
            if (packageName == null) {
                return 1
            }
            val packages = context.packageManager.getPackagesForUid(uid)
            // An empty array is treated like null and yields 2. Otherwise the name must match one
            // entry exactly.
            if (packages != null && packages.size != 0) {
                for (candidate in packages) {
                    if (candidate == packageName) {
                        return 0
                    }
                }
                return 1
            }
            return 2
        }

        @JvmStatic
        fun computeScaleFactor(
            originalWidth: Int,
            originalHeight: Int,
            targetWidth: Int,
            targetHeight: Int,
            scaleMode: w5.g_2
        ): Double {
            // Both ratios use Double division, so a zero original size gives Infinity or NaN
            // instead of throwing.
            val scaleX = targetWidth.toDouble() / originalWidth
            val scaleY = targetHeight.toDouble() / originalHeight
            val ordinal = scaleMode.ordinal
            val factor: Double
            // Ordinal 0 takes the larger ratio, so the result covers the target; ordinal 1 takes
            // the smaller, so the result fits inside it. Any other ordinal throws z0_2(0, 0).
            // Example: 100x50 into 200x200 gives ratios 2 and 4, so ordinal 0 returns 4 and
            // ordinal 1 returns 2.
            if (ordinal != 0) {
                if (ordinal != 1) {
                    throw z0_2(0, 0)
                }
                factor = Math.min(scaleX, scaleY)
            } else {
                factor = Math.max(scaleX, scaleY)
            }
            return factor
        }

        @JvmStatic
        fun createEdgeEffect(context: Context): EdgeEffect {
            // From API 31 the effect is made through q.o_2.a.a(context, null). Older levels get an
            // f1_2 built from the context.
            return if (Build.VERSION.SDK_INT >= 31) q.o_2.a.a(context, null) else f1_2(context)
        }

        @JvmStatic
        fun deleteRecursively(file: File): Boolean {
            if (file.isDirectory) {
                // A null result from listFiles makes the call return false without touching the
                // directory.
                val files = file.listFiles() ?: return false
                var allDeleted = true
                for (child in files) {
                    // The recursive call is evaluated before && allDeleted, so a failure on one
                    // child does not stop attempts on the children after it.
                    allDeleted = deleteRecursively(child) && allDeleted
                }
                // The directory itself is deleted only after its children, since File.delete fails
                // on a directory that still has entries.
                return file.delete() && allDeleted
            }
            file.delete()
            return true
        }

        @JvmStatic
        fun signalQuietly(callback: e5.u_2?) {
            if (callback != null) {
                try {
                    // A null callback does nothing. A RemoteException from i(0) is dropped, so the
                    // caller cannot tell whether the signal arrived.
                    callback.i(0)
                } catch (e: RemoteException) {
                }
            }
        }

        @JvmStatic
        fun intsEqual(first: Int, second: Int): Boolean {
            return first == second
        }

        // Follows up to five 307/308 redirects by hand before giving up.
        @JvmStatic
        @Throws(l3.d0_2::class)
        fun executePost(
            dataSourceFactory: f3.h_2,
            url: String,
            body: ByteArray?,
            requestProperties: Map<String, String>
        ): l3.c0_2 {
            // statsSource wraps the factory. Its c, d, a and b fields feed the load info and the
            // exception thrown at the end.
            val statsSource = f3.h0_2(dataSourceFactory)
            val uri = Uri.parse(url)
            m9.f0.Q(uri, "The uri must be set.")
            // dataSpec carries body and requestProperties. It stays unchanged for the load info
            // and the final exception even after redirects; only currentSpec moves.
            val dataSpec = f3.o_2(uri, 0L, 2, body, requestProperties, 0L, -1L, null, 1, null)
            var redirectCount = 0
            var currentSpec = dataSpec
            try {
                while (true) {
                    val inputStream = f3.m_2(statsSource, currentSpec)
                    var response: l3.c0_2? = null
                    try {
                        // The whole response is read into one array before the load info is built,
                        // so the recorded size is that array's length.
                        val responseBody = l7.f_2.b(inputStream)
                        val loadInfo = p3.v_2(dataSpec, statsSource.c, statsSource.d, SystemClock.elapsedRealtime(), responseBody.size)
                        val result = i.a0_2(13, responseBody)
                        result.B = loadInfo
                        response = l3.c0_2(result)
                    } catch (e: f3.a0_2) {
                        // The status code and the headers are taken from app.core.B and
                        // app.core.C.
                        val responseCode = app.core.B
                        var redirectUrl: String? = null
                        // Only 307 and 308 are followed, using the first Location value. Five such
                        // responses in a row raise redirectCount to 5 and are all followed; a
                        // sixth fails the < 5 test, and e is rethrown.
                        if ((responseCode == 307 || responseCode == 308) && redirectCount < 5) {
                            val headers = app.core.C
                            if (headers != null) {
                                val locations = headers["Location"] as List<*>?
                                if (locations != null && !locations.isEmpty()) {
                                    redirectUrl = locations[0] as String?
                                }
                            }
                        }
                        if (redirectUrl == null) {
                            throw e
                        }
                        redirectCount++
                        val builder = currentSpec.a()
                        // The ten builder fields from currentSpec.a() go into a new f3.o_2 in
                        // constructor order with only the URI replaced, so the body and request
                        // properties carry over to the next attempt.
                        builder.a = Uri.parse(redirectUrl)
                        m9.f0.Q(builder.a, "The uri must be set.")
                        currentSpec = f3.o_2(
                            builder.a, builder.b, builder.c, builder.d, builder.e,
                            builder.f, builder.g, builder.h, builder.i, builder.j
                        )
                    } finally {
                        // The stream is closed on every path. An IOException from close is ignored
                        // so it cannot replace the response or the rethrown error.
                        try {
                            inputStream.close()
                        } catch (e: IOException) {
                        }
                    }
                    if (response != null) {
                        return response
                    }
                }
            } catch (e: Exception) {
                // Every exception, including a rethrown f3.a0_2 and a failure of the URI check on
                // a redirect, leaves as an l3.d0_2 built with the original dataSpec.
                throw l3.d0_2(dataSpec, statsSource.c, statsSource.a.e(), statsSource.b, e)
            }
        }

        @JvmStatic
        fun findKeyIndex(index: Int, itemProvider: x.x_2, key: Any?): Int {
            // A null key or an empty provider returns index unchanged.
            if (key != null && itemProvider.a() != 0) {
                // When index is in range and i6.d_2.b accepts key against itemProvider.b(index),
                // no lookup is made. Otherwise c(key) is consulted, and -1 falls back to the old
                // index, which may lie past the provider's current count.
                if (index < itemProvider.a() && i6.d_2.b(key, itemProvider.b(index))) {
                    return index
                }
                val found = itemProvider.c(key)
                if (found != -1) {
                    return found
                }
            }
            return index
        }

        @JvmStatic
        fun containerMimeType(tracks: ArrayList<*>): String {
            var hasAudio = false
            var imageMimeType: String? = null
            // Each element is cast to q4.u_2, and its MIME type is read from a.g.o.
            for (element in tracks) {
                val track = element as q4.u_2
                val sampleMimeType = track.a.g.o
                // A track that a3.z0_2.j accepts returns video/mp4 at once, ahead of any audio or
                // image tracks.
                if (a3.z0_2.j(sampleMimeType)) {
                    return "video/mp4"
                }
                if (a3.z0_2.g(sampleMimeType)) {
                    hasAudio = true
                    continue
                }
                // Among image tracks only image/heic (reported as image/heif) and image/avif set
                // imageMimeType, and a later match overwrites an earlier one.
                if (a3.z0_2.h(sampleMimeType)) {
                    if (sampleMimeType == "image/heic") {
                        imageMimeType = "image/heif"
                        continue
                    }
                    if (sampleMimeType == "image/avif") {
                        imageMimeType = "image/avif"
                    }
                }
            }
            // Audio outranks image. With neither, including an empty list, the result is
            // application/mp4.
            if (hasAudio) {
                return "audio/mp4"
            }
            if (imageMimeType != null) {
                return imageMimeType
            }
            return "application/mp4"
        }

        @JvmStatic
        fun getDistance(effect: EdgeEffect): Float {
            return if (Build.VERSION.SDK_INT >= 31) q.o_2.a.b(effect) else 0f
        }

        // Detects the NoSuchMethodError raised on API 34 when this exception type cannot be constructed.
        @JvmStatic
        fun isNotProvisionedConstructorError(error: Throwable): Boolean {
            // A null message short-circuits before message!! so that call cannot throw. On any
            // level other than exactly 34 the result is false.
            return Build.VERSION.SDK_INT == 34 && error is NoSuchMethodError && error.message != null &&
                error.message!!.contains("Landroid/media/NotProvisionedException;.<init>(")
        }

        // Detects the NoSuchMethodError raised on API 34 when this exception type cannot be constructed.
        @JvmStatic
        fun isResourceBusyConstructorError(error: Throwable): Boolean {
            return Build.VERSION.SDK_INT == 34 && error is NoSuchMethodError && error.message != null &&
                error.message!!.contains("Landroid/media/ResourceBusyException;.<init>(")
        }

        @JvmStatic
        fun beyondBoundsModifier(
            modifier: x0.q_2,
            state: x.r_2?,
            beyondBoundsInfo: x.n_2?,
            reverseLayout: Boolean,
            layoutDirection: m2.l_2?,
            orientation: i1_2?,
            enabled: Boolean,
            composer: l0.n_2
        ): x0.q_2 {
            val composerImpl = composer as l0.r_2
            // Each a0 here is matched by a t(false) on the same path. The outer pair runs whether
            // or not enabled is set; the inner pair runs only when it is.
            composerImpl.a0(1331498025)
            var result = modifier
            // With enabled false, the modifier is returned as passed and nothing is built or
            // stored.
            if (enabled) {
                val keys = arrayOf<Any?>(state, beyondBoundsInfo, reverseLayout, layoutDirection, orientation)
                composerImpl.a0(-568225417)
                var invalid = false
                // or keeps all five g calls running every time, even after one returns true.
                for (position in 0 until 5) {
                    invalid = invalid or composerImpl.g(keys[position])
                }
                var cached = composerImpl.P()
                // An x.q_2 is rebuilt when any g call returns true or the slot holds the sentinel.
                // It is then chained after the incoming modifier with c.
                if (invalid || cached === l0.m_2.z) {
                    cached = x.q_2(state, beyondBoundsInfo, reverseLayout, layoutDirection, orientation)
                    composerImpl.m0(cached)
                }
                composerImpl.t(false)
                result = result.c(cached as x0.q_2)
            }
            composerImpl.t(false)
            return result
        }

        @JvmStatic
        fun layoutSemantics(
            modifier: x0.q_2,
            itemProviderLambda: m9.q_2?,
            state: o0_2,
            orientation: i1_2?,
            userScrollEnabled: Boolean,
            reverseScrolling: Boolean,
            composer: l0.n_2
        ): x0.q_2 {
            val composerImpl = composer as l0.r_2
            composerImpl.a0(1070136913)
            composerImpl.a0(773894976)
            composerImpl.a0(-492369756)
            var scopeHolder = composerImpl.P()
            val empty = l0.m_2.z
            // The l0.d0_2 around l0.t_2.l(composerImpl) is built only when the slot holds the
            // sentinel. No key change replaces it.
            if (scopeHolder === empty) {
                val effectContext = l0.t_2.l(composerImpl)
                val wrapper = l0.d0_2(effectContext)
                composerImpl.m0(wrapper)
                scopeHolder = wrapper
            }
            composerImpl.t(false)
            val coroutineScope = (scopeHolder as l0.d0_2).z
            composerImpl.t(false)
            val keys = arrayOf<Any?>(itemProviderLambda, state, orientation, userScrollEnabled)
            composerImpl.a0(-568225417)
            var invalid = false
            for (position in 0 until 4) {
                invalid = invalid or composerImpl.g(keys[position])
            }
            var cached = composerImpl.P()
            if (invalid || cached === empty) {
                // A null orientation counts as not vertical.
                val isVertical = orientation == i1_2.Vertical
                val indexForKey = q0_2(itemProviderLambda, 0)
                val scrollAxisRange = y1.h_2(reverseScrolling, p0_2(state, 0), p0_2(state, 1))
                // With userScrollEnabled false both actions are null. The index lookup, the axis
                // range and the collection info from state.d() are still built.
                val scrollByAction = if (userScrollEnabled) q2_2(isVertical, coroutineScope, state) else null
                val scrollToIndexAction = if (userScrollEnabled) o.b0_2(itemProviderLambda, coroutineScope, state, 8) else null
                val collectionInfo = state.d()
                // The semantics are placed on the bare x0.n_2.b, and the cached result is then
                // chained after the incoming modifier, so the cache holds no reference to
                // modifier.
                cached = y1.l_2.b(
                    x0.n_2.b,
                    false,
                    q.b0_2(indexForKey, isVertical, scrollAxisRange, scrollByAction, scrollToIndexAction, collectionInfo, 1)
                )
                composerImpl.m0(cached)
            }
            composerImpl.t(false)
            val result = modifier.c(cached as x0.q_2)
            composerImpl.t(false)
            return result
        }

        @JvmStatic
        fun maybeSetInteger(format: MediaFormat, key: String, value: Int) {
            // -1 marks an absent value. maybeSetInteger(format, key, -1) leaves any existing entry
            // untouched, while 0 is written.
            if (value != -1) {
                format.setInteger(key, value)
            }
        }
    }
}
