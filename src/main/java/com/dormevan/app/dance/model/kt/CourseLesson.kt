package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as b_2

/**
 * Without a sortOrder a lesson gets zero, tying with others lacking one.
 */
data class CourseLesson(
    @b_2("sort_order") val sortOrder: Int = 0,
    @b_2("lesson_title") val lessonTitle: String? = null,
    @b_2("video") val video: VideoInfo? = null
)
