/*
 * Turns an (index, tab) key function into an index-only one by looking up items[index], which
 * throws for an index outside the list.
 */
package com.dormevan.app.dance.ui.main

private class IndexedKeyFunction(
    private val key: (Int, MainTab) -> Any,
    private val items: List<MainTab>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
