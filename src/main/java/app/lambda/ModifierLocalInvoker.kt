/*
 * Casts the holder's element to LocalConsumer, hands it to ConsumerSupport.reportUnsupported, then
 * throws NullPointerException, so it never returns a value.
 */
package app.lambda

import kotlin.jvm.internal.Lambda
import modifiers.LocalConsumer
import support.ConsumerSupport

class ModifierLocalInvoker(@JvmField val owner: ModifierHolder) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        val consumer = owner.element as LocalConsumer
        ConsumerSupport.reportUnsupported(consumer)
        throw NullPointerException()
    }
}
