/*
 * Maps any item, including a null item, to a null result.
 */
package com.dormevan.app.dance.ui.my.screen

private object NullItemKey16 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
