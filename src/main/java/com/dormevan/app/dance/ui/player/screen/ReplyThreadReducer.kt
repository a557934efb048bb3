/*
 * Holds the pure state transitions for a comment's paged reply thread. decideExpand turns a tap
 * into fetch, show or ignore, and the onFetch functions update ReplyThreadState around each
 * request. The loading flag set by onFetchStart makes later taps be ignored until success or
 * failure clears it.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.ResourceComment

const val PREVIEW_REPLY_COUNT = 2
const val REPLY_PAGE_SIZE = 10

/** 评论回复区分页的状态转换。 */
internal object ReplyThreadReducer {

    // 点开条目头：根据当前 thread（可能为 null）决定是拉取还是直接展开
    fun decideExpand(current: ReplyThreadState?): ExpandDecision = when {
        current == null -> ExpandDecision.Fetch(1) // 初次拉取
        current.loading -> ExpandDecision.Ignore // 加载中，忽略这次点击
        // A collapsed thread that already has a page shows its cached replies without fetching
        // again.
        !current.expanded -> if (current.page >= 1) ExpandDecision.ShowLoaded else ExpandDecision.Fetch(1)
        else -> if (current.hasMore || current.failed) ExpandDecision.Fetch(current.page + 1)
        else ExpandDecision.Ignore      // 已完整展开，忽略
    }

    fun onFetchStart(current: ReplyThreadState?, page: Int): ReplyThreadState = (current ?: ReplyThreadState()).copy(loading = true, failed = false)

    // page>1 时新一页与已加载的回复合并；page==1 直接覆盖
    fun onFetchSuccess(current: ReplyThreadState?, page: Int, list: List<ResourceComment>, total: Int): ReplyThreadState {
        val base = current ?: ReplyThreadState()
        // Page 2 appends to the replies already held, so 10 held plus 10 new gives 20. Page 1
        // replaces the list.
        return base.copy(loaded = if (page > 1) base.loaded + list else list, total = total, page = page, loading = false, expanded = true, failed = false)
    }

    /**
     * Because loaded and page are kept, a retry asks for page + 1 once expanded, or page 1 if
     * nothing loaded yet.
     */
    fun onFetchFailure(current: ReplyThreadState?): ReplyThreadState = (current ?: ReplyThreadState()).copy(loading = false, failed = true)

    // 收起：展开=false，loaded 保留作缓存
    fun onCollapse(current: ReplyThreadState?): ReplyThreadState? = current?.copy(expanded = false, failed = false)
}
