/*
 * Holds the comment panel state for one resource, including loaded and hot comments, paging
 * counters, loading flags, the error and per-thread reply state; its derived values decide paging,
 * the empty view and first-page reloads.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.ResourceComment

data class CommentUiState(
    val items: List<ResourceComment> = emptyList(),
    val hotComments: List<ResourceComment> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val total: Int = 0,
    val page: Int = 0,
    val pageSize: Int = 0,
    val commentEnabled: Boolean = true,
    val error: String? = null,
    val loadedResourceId: String? = null,
    val replyThreads: Map<String, ReplyThreadState> = emptyMap()
) {
    /**
     * For example, page 2 with pageSize 20 and total 45 gives 40 < 45, so more pages remain; the
     * all-zero defaults give false.
     */
    val hasMore: Boolean
        get() = page * pageSize < total

    /**
     * 空状态：无加载、无错误、无评论。
     */
    val isEmpty: Boolean
        get() = !loading && error == null && items.isEmpty()

    /**
     * Checks run in order: a null resource never loads, force always does, and a changed resource
     * reloads even while loading; otherwise it loads only if nothing is loaded yet and no load is
     * running.
     */
    fun needsFirstPageLoad(currentResourceId: String?, force: Boolean): Boolean =
        when {
            currentResourceId == null -> false
            force -> true
            loadedResourceId != currentResourceId -> true
            loading -> false
            items.isEmpty() && page == 0 -> true
            else -> false
        }
}
