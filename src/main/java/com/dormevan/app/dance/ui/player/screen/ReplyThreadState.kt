/*
 * Holds paging state for one comment's replies, read and replaced by ReplyThreadReducer.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.ResourceComment

/** 评论回复区的分页状态。 */
data class ReplyThreadState(
    val loaded: List<ResourceComment> = emptyList(), // 已加载回复
    val total: Int = 0, // 该一级评论总回复数
    val page: Int = 0, // 已拉到的页码（0 = 还没拉过页）
    val loading: Boolean = false, // 拉取进行中
    val expanded: Boolean = false, // 展开区是否可见（收起=false，loaded 保留作缓存复用）
    val failed: Boolean = false, // 最近一次拉取失败
) {
    /**
     * With page 2 and total 25, 20 < 25 means more remain; a total of 20 gives false.
     */
    val hasMore: Boolean get() = page * REPLY_PAGE_SIZE < total
}
