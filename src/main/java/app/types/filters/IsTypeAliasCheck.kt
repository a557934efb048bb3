/*
 * Tests whether a type's classifier is a type parameter declared by a type alias, returning a
 * Boolean. A type whose constructor has no declaration descriptor gives false. The shared INSTANCE
 * takes one argument, which must be an UnwrappedType.
 */
package app.types.filters

import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeAliasDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.jvm.internal.Lambda
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType

class IsTypeAliasCheck(arity: Int) : Lambda<Any?>(arity), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val type: KotlinType = p1 as UnwrappedType
        val classifier: ClassifierDescriptor? = type.constructor.declarationDescriptor
        // Both checks must hold, so a type parameter of a class or function gives false.
        return classifier != null && classifier is TypeParameterDescriptor &&
            classifier.containingDeclaration is TypeAliasDescriptor
    }

    companion object {
        @JvmField
        val INSTANCE = IsTypeAliasCheck(1)
    }
}
