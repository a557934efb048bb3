/*
 * A callback taking two strings that ignores both and returns nothing.
 */
package com.dormevan.app.dance.ui.music

internal object IgnoreStrings : (String, String) -> Unit {
    override fun invoke(
        p1: String,
        p2: String,
    ) {
    }
}
