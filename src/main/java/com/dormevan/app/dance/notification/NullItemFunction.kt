package com.dormevan.app.dance.notification

// Content type for list items: every item shares the same (null) type.
data object NullItemFunction : (Any?) -> Nothing? {
    /**
     * A stateless data object, so one shared instance stays equal across recompositions.
     */
    override fun invoke(item: Any?): Nothing? = null
}
