package app.list

import androidx.compose.runtime.State as o3_2
import kotlin.jvm.internal.PropertyReference0Impl as p_2

class StateValueReference(
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : p_2(receiver, owner, name, signature, flags) {
    override fun get(): Any? {
        // The receiver must be an o3_2, or the cast throws.
        return (receiver as o3_2<*>).value
    }
}
