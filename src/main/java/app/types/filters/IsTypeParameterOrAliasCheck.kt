/*
 * Tests whether a type's classifier is either a type alias or a type parameter, returning a
 * Boolean. Any other classifier, or no declaration descriptor at all, gives false. The argument
 * must be an UnwrappedType, or the cast throws.
 */
package app.types.filters

import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeAliasDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.jvm.internal.Lambda
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType

class IsTypeParameterOrAliasCheck(arity: Int) : Lambda<Any?>(arity), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val type: KotlinType = p1 as UnwrappedType
        val classifier: ClassifierDescriptor? = type.constructor.declarationDescriptor
        // Unlike IsTypeAliasCheck, this ignores where a type parameter is declared, so every type
        // parameter passes.
        return classifier != null && (classifier is TypeAliasDescriptor || classifier is TypeParameterDescriptor)
    }

    companion object {
        @JvmField
        val INSTANCE = IsTypeParameterOrAliasCheck(1)
    }
}
