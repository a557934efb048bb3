/*
 * Carries a page number so that ReplyThreadReducer.onFetchStart can apply the start of a fetch to
 * a thread state.
 */
package com.dormevan.app.dance.ui.player.screen

internal class PlayerViewModelFetchReplies(private val page: Int) : (ReplyThreadState?) -> ReplyThreadState? {
    override fun invoke(thread: ReplyThreadState?): ReplyThreadState? = ReplyThreadReducer.onFetchStart(thread, page)
}
