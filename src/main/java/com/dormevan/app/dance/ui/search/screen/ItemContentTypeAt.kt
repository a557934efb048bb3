/*
 * Turns a per-item content-type function into an index lookup; out-of-range indexes throw.
 */
package com.dormevan.app.dance.ui.search.screen

fun itemContentTypeAt(
    items: List<Any?>,
    contentType: (Any?) -> Any?,
): (index: Int) -> Any? =
    { index ->
        contentType(items[index])
    }
