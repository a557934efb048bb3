/*
 * Holds fixed tag strings for the section's whole-list states and builds one tag per comment by
 * appending its id to a role prefix, e.g. item("42") gives "comment_item_42".
 */
package com.dormevan.app.dance.ui.player.screen

object CommentTags {
    const val LOADING: String = "comment_loading"
    const val ERROR: String = "comment_error"
    const val EMPTY: String = "comment_empty"
    const val HOT_HEADER: String = "comment_hot_header"
    const val LOAD_MORE: String = "comment_load_more"

    fun item(id: String): String = "comment_item_$id"

    fun like(id: String): String = "comment_like_$id"

    fun reply(id: String): String = "comment_reply_$id"

    fun report(id: String): String = "comment_report_$id"

    fun time(id: String): String = "comment_time_$id"

    fun more(id: String): String = "comment_more_$id"

    fun expand(id: String): String = "comment_expand_$id"

    fun collapse(id: String): String = "comment_collapse_$id"

    /**
     * Shares the "comment_reply_" start with reply(), so reply("7") is "comment_reply_7" and
     * replyTarget("7") is "comment_reply_target_7".
     */
    fun replyTarget(id: String): String = "comment_reply_target_$id"

    fun replyError(id: String): String = "comment_reply_error_$id"
}
