/*
 * Ignores its argument; the Nothing? return type allows null as its only result.
 */
package com.dormevan.app.dance.ui.player.screen

object CommentSectionItemsDefault5 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
