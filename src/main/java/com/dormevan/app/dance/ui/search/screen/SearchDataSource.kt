/*
 * Adds video and music search to creator search; by default, music search reports an empty list
 * synchronously.
 */
package com.dormevan.app.dance.ui.search.screen

import com.dormevan.app.dance.model.VideoItem

interface SearchDataSource : CreatorDataSource {
    fun searchVideos(keyword: String, callback: SearchCallback<List<VideoItem>>)
    fun searchMusic(keyword: String, callback: SearchCallback<List<VideoItem>>) {
        callback.onSuccess(emptyList())
    }
}
