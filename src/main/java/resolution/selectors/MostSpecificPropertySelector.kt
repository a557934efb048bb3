/*
 * Returns the same property descriptor it receives, never null, though Function1's declared type
 * allows null.
 */
package resolution.selectors

import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor

internal object MostSpecificPropertySelector : Function1<PropertyDescriptor, PropertyDescriptor?> {
    override fun invoke(prop: PropertyDescriptor): PropertyDescriptor = prop;
}
