/*
 * A shared function object whose Nothing? return type permits no value but null.
 */
package com.dormevan.app.dance.ui.player.screen

// 缺省占位：对任何条目都返回 null。
object CommentSectionItemsDefault1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
