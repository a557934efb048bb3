/*
 * Serves items through x_2 by splitting the work between itemSource and a key cache. a reads the
 * count from itemSource.k().b, b asks the cache first, c asks only the cache, and d goes to
 * itemSource. e composes one item through g2.k_2.c and then attaches a restart lambda to the
 * current scope. Equality and hashing depend on itemSource alone.
 */
package app.list

import l0.n_2
import l0.r_2
import l0.x1_2
import x.a0_2
import x.x_2
import x.y0_2

class LazyItemProvider(
    @JvmField val layoutState: p0_2,
    @JvmField val itemSource: l_2,
    itemCache: y0_2,
) : x_2 {

    override fun a(): Int {
        return itemSource.k().b
    }

    @JvmField
    val itemCache: a0_2 = itemCache

    override fun b(index: Int): Any? {
        // When the cache returns null for this index, the value comes from itemSource.l instead.
        return itemCache.b(index) ?: itemSource.l(index)
    }

    override fun c(key: Any?): Int {
        return itemCache.c(key)
    }

    override fun d(index: Int): Any? {
        return itemSource.i(index)
    }

    override fun e(index: Int, item: Any?, composer: n_2?, changed: Int) {
        val composerImpl = composer as r_2
        composerImpl.b0(1493551140)
        // The flag word shifts changed left by 3, keeps only bits 0x70 and then adds 0xe08. For
        // example, changed 2 gives 16, then 0x10, then 0xe18. The lambda made under key 726189336
        // captures this and index.
        g2.k_2.c(
            item,
            index,
            layoutState.r,
            kotlin.jvm.internal.k_2.y(composerImpl, 726189336, p.n0_2(this, index, 2)),
            composerImpl,
            changed shl 3 and 0x70 or 0xe08,
        )
        // Re-runs this item when its restart scope is invalidated
        val scope: x1_2? = composerImpl.x()
        if (scope != null) {
            // The lambda is built from this, index, item and changed, so the item can be run again
            // with the same values.
            scope.d = v.n_2(this, index, item, changed, 1)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LazyItemProvider) return false
        // layoutState and itemCache take no part in the comparison, so two providers over equal
        // sources count as equal, and hashCode matches this.
        return itemSource == other.itemSource
    }

    override fun hashCode(): Int {
        return itemSource.hashCode()
    }
}
