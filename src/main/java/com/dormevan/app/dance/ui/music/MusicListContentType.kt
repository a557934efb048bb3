/*
 * Turns a per-item content-type function into an index-based one by looking up the index in the
 * given list, so an out-of-range index throws.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.MusicResourceInfo

internal class MusicListContentType(
    private val contentType: (MusicResourceInfo) -> Any?,
    private val items: List<MusicResourceInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
