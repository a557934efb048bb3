package com.dormevan.app.dance.ui.my.screen

/** Maps a grid index to the content type of the item at that index. */
class MyDetailPaneContentType29(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException unless index lies within items.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
