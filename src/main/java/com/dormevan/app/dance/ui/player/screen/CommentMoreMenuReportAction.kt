/*
 * Wraps a comment's report callback as a no-argument action that clears the shared menu-open
 * state, then passes that same comment on to onReport.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.runtime.MutableState
import com.dormevan.app.dance.model.ResourceComment

private class CommentMoreMenuReportAction(
    private val onReport: (ResourceComment) -> Unit,
    private val comment: ResourceComment,
    private val menuOpenDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // 先关闭菜单，再转交举报
        menuOpenDelegate.value = false
        onReport(comment)
    }
}
