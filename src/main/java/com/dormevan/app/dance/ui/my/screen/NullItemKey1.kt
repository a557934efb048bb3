/*
 * Ignores its argument and returns null for any item given.
 */
package com.dormevan.app.dance.ui.my.screen

private object NullItemKey1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
