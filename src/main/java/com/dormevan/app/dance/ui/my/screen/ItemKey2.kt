/*
 * Returns key(items[index]), so an index gets the key of its element.
 */
package com.dormevan.app.dance.ui.my.screen

private class ItemKey2(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
