package app.types.filters

import descriptors.ClassifierDescriptor
import descriptors.TypeAliasDescriptor
import descriptors.TypeParameterDescriptor
import kotlin.jvm.internal.Lambda
import types.KotlinType
import types.UnwrappedType

class IsTypeParameterOrAliasCheck(arity: Int) : Lambda<Any?>(arity), (Any?) -> Any? {

    /**
     * True for any type alias or any type parameter, wherever it is declared; a type without a
     * classifier gives false.
     */
    override fun invoke(p1: Any?): Any? {
        val type: KotlinType = p1 as UnwrappedType
        val classifier: ClassifierDescriptor? = type.typeConstructor().declarationDescriptor()
        return classifier != null && (classifier is TypeAliasDescriptor || classifier is TypeParameterDescriptor)
    }

    companion object {
        @JvmField
        val INSTANCE = IsTypeParameterOrAliasCheck(1)
    }
}
