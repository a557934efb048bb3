package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.ResourceComment

/**
 * 评论分页区块回调：首次加载、上拉加载、楼中楼分页与举报项。
 */
data class CommentActions(
    val onLoad: () -> Unit = {},
    val onLoadMore: () -> Unit = {},
    val onExpandReplies: (parentCommentId: String) -> Unit = { _ -> },
    val onCollapseReplies: (parentCommentId: String) -> Unit = { _ -> },
    val onReport: (comment: ResourceComment) -> Unit = { _ -> },
)
