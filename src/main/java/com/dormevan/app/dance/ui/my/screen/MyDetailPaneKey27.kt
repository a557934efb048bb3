package com.dormevan.app.dance.ui.my.screen

/** Maps a grid index to the key of the item at that index. */
class MyDetailPaneKey27(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException unless index lies within items.
     */
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
