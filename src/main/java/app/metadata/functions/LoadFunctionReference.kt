/*
 * Acts as a two-argument callable reference to MemberDeserializer.loadFunction. It exposes the
 * name, owning class and JVM signature that Kotlin reflection reads from a FunctionReference.
 * Invoking it casts the first argument to the deserializer and the second to a Function proto,
 * then returns the loaded function descriptor.
 */
package app.metadata.functions

import kotlin.reflect.jvm.internal.impl.serialization.deserialization.MemberDeserializer
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Function as FunctionProto

class LoadFunctionReference(arity: Int) : FunctionReference(arity), (Any?, Any?) -> Any? {

    override val name: String
        get() = "loadFunction"

    override fun getOwner(): KDeclarationContainer = MemberDeserializer::class

    override fun getSignature(): String =
        "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf\$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;"

    /**
     * Arguments of any other type make the casts throw.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val deserializer = p1 as MemberDeserializer
        val proto = p2 as FunctionProto
        return deserializer.loadFunction(proto)
    }

    companion object {
        /**
         * A single shared instance with arity 2; it holds no state of its own.
         */
        @JvmField
        val INSTANCE = LoadFunctionReference(2)
    }
}
