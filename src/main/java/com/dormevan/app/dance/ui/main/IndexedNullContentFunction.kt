package com.dormevan.app.dance.ui.main

private class IndexedNullContentFunction(
    private val items: List<MainTab>,
) : (Int) -> Any? {
    // Items carry no content type.
    override fun invoke(index: Int): Any? {
        // Reading the item keeps the bounds check the key function has: an index outside items
        // throws.
        items[index]
        return null
    }
}
