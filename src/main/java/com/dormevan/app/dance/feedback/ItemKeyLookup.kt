/*
 * Turns a per-tag key function into an index-based key lookup over a fixed list.
 */
package com.dormevan.app.dance.feedback

internal class ItemKeyLookup(
    private val key: (DanceStyleTag) -> String,
    private val items: List<DanceStyleTag>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
