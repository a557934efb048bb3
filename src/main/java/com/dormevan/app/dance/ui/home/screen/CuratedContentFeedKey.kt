/*
 * Builds a lazy-list item key by passing each index and its item to a shared key function.
 */
package com.dormevan.app.dance.ui.home.screen

private class CuratedContentFeedKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Looks up the item first, so an index outside the list throws before the key function runs.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
