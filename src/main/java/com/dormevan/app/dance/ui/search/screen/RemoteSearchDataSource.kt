/*
 * Adapts RemoteDataSource, whose callbacks may carry null data or null messages, to the non-null
 * SearchCallback. Videos, music and creator videos each pass through as a single requested page,
 * with null replaced by an empty list or a default message. Creator search instead walks pages
 * from 1 upward, collecting them in one shared list until a short page arrives, and then reports
 * all of them at once.
 */
package com.dormevan.app.dance.ui.search.screen

import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.network.RemoteDataSource

class RemoteSearchDataSource @JvmOverloads constructor(
    private val remote: RemoteDataSource = RemoteDataSource()
) : SearchDataSource {

    override fun searchVideos(keyword: String, callback: SearchCallback<List<VideoItem>>) {
        remote.searchVideos(keyword, 1, callback.asRemote(emptyList()))
    }

    override fun searchCreators(keyword: String, callback: SearchCallback<List<CreatorItem>>) {
        loadCreatorPage(keyword, 1, mutableListOf(), callback)
    }

    override fun searchMusic(keyword: String, callback: SearchCallback<List<VideoItem>>) {
        remote.searchMusic(keyword, 1, callback.asRemote(emptyList()))
    }

    override fun loadCreatorVideos(
        creatorId: String,
        page: Int,
        callback: SearchCallback<List<VideoItem>>
    ) {
        remote.getVideosByCreator(creatorId, page, callback.asRemote(emptyList()))
    }

    private fun loadCreatorPage(
        keyword: String,
        page: Int,
        accumulated: MutableList<CreatorItem>,
        callback: SearchCallback<List<CreatorItem>>
    ) {
        remote.searchCreators(keyword, page, object : RemoteDataSource.DataCallback<List<CreatorItem>> {
            override fun onSuccess(data: List<CreatorItem>?) {
                // A null page counts as empty, which also ends the walk.
                val pageCreators = data ?: emptyList()
                accumulated += pageCreators
                if (pageCreators.size < 20) {
                    // 不足一页即为最后一页，返回累计的全部老师
                    callback.onSuccess(accumulated.toList())
                } else {
                    // A full page of 20 may have more behind it, so the next page is requested
                    // with the same accumulator; for example, pages of 20, 20 and 7 cost three
                    // requests and deliver 47 creators.
                    loadCreatorPage(keyword, page + 1, accumulated, callback)
                }
            }

            override fun onError(message: String?) {
                // An error on any page drops the creators already collected and reports only the
                // failure.
                callback.onError(message ?: "老师加载失败")
            }
        })
    }

    /**
     * The given empty value stands in for null data, so the wrapped callback never receives null.
     */
    private fun <T> SearchCallback<T>.asRemote(empty: T): RemoteDataSource.DataCallback<T> {
        return object : RemoteDataSource.DataCallback<T> {
            override fun onSuccess(data: T?) {
                this@asRemote.onSuccess(data ?: empty)
            }

            override fun onError(message: String?) {
                this@asRemote.onError(message ?: "加载失败")
            }
        }
    }
}
