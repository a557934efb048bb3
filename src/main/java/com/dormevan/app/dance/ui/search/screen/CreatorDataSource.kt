/*
 * Contract for creator data: a keyword search that returns creators and paged loading of one
 * creator's videos, both answered through a SearchCallback.
 */
package com.dormevan.app.dance.ui.search.screen

import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.model.VideoItem

/** 老师数据：按关键字找老师（空关键字为全部），按页取某位老师的作品。 */
interface CreatorDataSource {
    fun searchCreators(keyword: String, callback: SearchCallback<List<CreatorItem>>)
    fun loadCreatorVideos(creatorId: String, page: Int, callback: SearchCallback<List<VideoItem>>)
}
