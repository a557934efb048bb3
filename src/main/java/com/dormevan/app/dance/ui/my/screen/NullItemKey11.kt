/*
 * Yields null for every item it receives, whatever the item holds.
 */
package com.dormevan.app.dance.ui.my.screen

private object NullItemKey11 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
