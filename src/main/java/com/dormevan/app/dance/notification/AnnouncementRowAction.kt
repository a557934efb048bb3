/*
 * A click handler that does nothing when invoked.
 */
package com.dormevan.app.dance.notification

private data object AnnouncementRowAction : () -> Unit {
    override fun invoke() = Unit
}
