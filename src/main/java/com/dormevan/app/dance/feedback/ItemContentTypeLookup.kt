/*
 * Adapts a per-tag content-type function into an index-based lookup by resolving items[index]
 * first.
 */
package com.dormevan.app.dance.feedback

internal class ItemContentTypeLookup(
    private val contentType: (DanceStyleTag) -> Any?,
    private val items: List<DanceStyleTag>,
) : (Int) -> Any? {
    /**
     * An index outside the list throws.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
