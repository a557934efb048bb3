/*
 * Action with no arguments that does nothing when called.
 */
package com.dormevan.app.dance.ui.home.screen

private class CuratedContentNoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
