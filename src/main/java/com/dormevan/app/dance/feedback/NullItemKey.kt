package com.dormevan.app.dance.feedback

/** Default content type for list items: always null. */
internal object NullItemKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every item gets the same null result.
     */
    override operator fun invoke(item: Any?): Any? = null
}
