/*
 * Describes one course lesson: its sort_order position, its title and its attached VideoInfo.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class CourseLesson(
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("lesson_title") val lessonTitle: String? = null,
    @SerializedName("video") val video: VideoInfo? = null
)
