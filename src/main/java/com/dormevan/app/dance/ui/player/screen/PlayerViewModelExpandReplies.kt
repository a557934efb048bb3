/*
 * Marks a reply thread as expanded by copying it, and a null thread stays null.
 */
package com.dormevan.app.dance.ui.player.screen

internal object PlayerViewModelExpandReplies : (ReplyThreadState?) -> ReplyThreadState? {
    override fun invoke(thread: ReplyThreadState?): ReplyThreadState? = thread?.copy(expanded = true)
}
