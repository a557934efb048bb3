package com.dormevan.app.dance.quota

/**
 * 按 **videoId** 去重 consume 提交：同一支视频在本轮只提交一次。
 *
 * [reset] 清空已提交记录，之后同一视频可重新计数。
 */
class QuotaConsumeGuard {
    /**
     * Set.add returns false for an id already present, which is the value tryBegin returns.
     */
    private val started = mutableSetOf<String>()

    @Synchronized
    fun reset() {
        started.clear()
    }

    /** 首次见到 [videoId] 返回 true（应提交）；本轮已提交过则 false（按同一次尝试跳过）。 */
    @Synchronized
    fun tryBegin(videoId: String): Boolean = started.add(videoId)
}
