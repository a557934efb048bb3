/*
 * Turns a per-item key function into an index-based one; an index outside the list throws.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.MusicResourceInfo

internal class MusicListItemKey(
    private val key: (MusicResourceInfo) -> Any?,
    private val items: List<MusicResourceInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
