package com.dormevan.app.dance.ui.home.screen

// Maps a lazy list index to the content type of the item at that index.
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Looks up the item at index and applies contentType; index must be in range.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
