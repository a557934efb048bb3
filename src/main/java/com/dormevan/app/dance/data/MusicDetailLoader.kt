package com.dormevan.app.dance.data

/**
 * 单首歌曲详情加载接口：按 id 加载。
 */
fun interface MusicDetailLoader {
    /**
     * 按 id 加载单首歌曲详情。
     */
    fun load(id: String): Result<com.dormevan.app.dance.model.kt.MusicResourceInfo>
}
