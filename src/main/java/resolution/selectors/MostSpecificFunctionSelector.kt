/*
 * Returns the same function descriptor it receives, never null, though Function1's declared type
 * allows null.
 */
package resolution.selectors

import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor

internal object MostSpecificFunctionSelector : Function1<SimpleFunctionDescriptor, SimpleFunctionDescriptor?> {
    override fun invoke(fd: SimpleFunctionDescriptor): SimpleFunctionDescriptor = fd
}
