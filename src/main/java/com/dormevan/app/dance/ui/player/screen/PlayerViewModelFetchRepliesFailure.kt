/*
 * Function object that applies a failed reply fetch through ReplyThreadReducer.onFetchFailure.
 */
package com.dormevan.app.dance.ui.player.screen

internal object PlayerViewModelFetchRepliesFailure : (ReplyThreadState?) -> ReplyThreadState? {
    override fun invoke(thread: ReplyThreadState?): ReplyThreadState? = ReplyThreadReducer.onFetchFailure(thread)
}
