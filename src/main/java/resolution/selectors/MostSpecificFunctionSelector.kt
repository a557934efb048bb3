package resolution.selectors

import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor as s0_2

internal object MostSpecificFunctionSelector : Function1<s0_2, s0_2?> {
    /**
     * Returns its argument unchanged and never null, despite the nullable return type.
     */
    override fun invoke(fd: s0_2): s0_2 = fd
}
