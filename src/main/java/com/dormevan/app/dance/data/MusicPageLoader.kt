/*
 * Loads one page of songs by page number and size.
 */
package com.dormevan.app.dance.data

/**
 * 歌曲列表分页加载接口。
 */
fun interface MusicPageLoader {
    fun load(page: Int, pageSize: Int): Result<com.dormevan.app.dance.model.kt.MusicResourceListData>
}
