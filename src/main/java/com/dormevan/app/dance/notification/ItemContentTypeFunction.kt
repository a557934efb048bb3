package com.dormevan.app.dance.notification

// Maps a list index to the content type of the item at that index.
class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Null elements are allowed and are passed to contentType unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
