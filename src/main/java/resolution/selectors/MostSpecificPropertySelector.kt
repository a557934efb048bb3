package resolution.selectors

import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor as p0_2

internal object MostSpecificPropertySelector : Function1<p0_2, p0_2?> {
    /**
     * Returns its argument unchanged and never null, despite the nullable return type.
     */
    override fun invoke(prop: p0_2): p0_2 = prop;
}
