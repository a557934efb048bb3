/*
 * Returns null for every item, which leaves Compose to key items by position.
 */
package com.dormevan.app.dance.ui.creator.screen

object VideoGridDefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
