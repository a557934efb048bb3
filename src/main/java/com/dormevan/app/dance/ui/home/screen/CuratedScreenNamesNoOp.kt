/*
 * Handler that takes a source name and a screen name and ignores both.
 */
package com.dormevan.app.dance.ui.home.screen

private class CuratedScreenNamesNoOp : (String, String) -> Unit {
    override fun invoke(source: String, screen: String) {
        // no-op
    }
}
