package com.dormevan.app.dance.data

/**
 * 歌曲列表分页加载接口。
 */
fun interface MusicPageLoader {
    /**
     * Result<Any> leaves the payload type open, so callers must cast it.
     */
    fun load(page: Int, pageSize: Int): Result<Any>
}
