package com.dormevan.app.dance.notification

// Maps a list index to the key of the item at that index.
class ItemKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Throws for an index outside items; the list is held by reference.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
