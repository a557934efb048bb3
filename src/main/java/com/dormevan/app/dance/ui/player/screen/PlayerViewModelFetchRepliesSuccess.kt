/*
 * Applies a loaded reply page to a thread state by passing the page's list and total, along with
 * the page number, to ReplyThreadReducer.onFetchSuccess.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.network.CommentReplyPage
import com.dormevan.app.dance.network.CommentResult

internal class PlayerViewModelFetchRepliesSuccess(private val page: Int, private val result: CommentResult<CommentReplyPage>) : (ReplyThreadState?) -> ReplyThreadState? {
    /**
     * Precondition: result must be a CommentResult.Success, because the cast is unchecked and any
     * other result throws ClassCastException when the function runs.
     */
    override fun invoke(thread: ReplyThreadState?): ReplyThreadState? = ReplyThreadReducer.onFetchSuccess(thread, page, (result as CommentResult.Success<CommentReplyPage>).data.list, (result as CommentResult.Success<CommentReplyPage>).data.total)
}
