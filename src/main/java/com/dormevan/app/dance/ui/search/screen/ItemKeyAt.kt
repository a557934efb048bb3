/*
 * Turns a per-item key function into an index lookup; out-of-range indexes throw.
 */
package com.dormevan.app.dance.ui.search.screen

fun itemKeyAt(
    items: List<Any?>,
    key: (Any?) -> Any?,
): (index: Int) -> Any? =
    { index ->
        key(items[index])
    }
