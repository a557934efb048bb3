/*
 * Content-type lookup for sections that reads the item at the index and returns null.
 */
package com.dormevan.app.dance.ui.home.screen

private class CuratedContentSectionNoContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
