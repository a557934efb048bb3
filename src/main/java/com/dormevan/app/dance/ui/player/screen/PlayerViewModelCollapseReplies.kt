/*
 * Function object that passes a reply thread state to ReplyThreadReducer.onCollapse.
 */
package com.dormevan.app.dance.ui.player.screen

internal object PlayerViewModelCollapseReplies : (ReplyThreadState?) -> ReplyThreadState? {
    override fun invoke(thread: ReplyThreadState?): ReplyThreadState? = ReplyThreadReducer.onCollapse(thread)
}
