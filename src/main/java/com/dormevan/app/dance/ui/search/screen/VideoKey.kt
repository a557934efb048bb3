/*
 * Reads a video's id to serve as its key, via a property reference.
 */
package com.dormevan.app.dance.ui.search.screen

import com.dormevan.app.dance.model.kt.VideoInfo

val videoKey: (VideoInfo) -> Any? = VideoInfo::id
