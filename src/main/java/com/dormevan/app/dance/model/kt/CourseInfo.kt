package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as b_2

/**
 * lessonCount defaults to zero, so zero can mean absent as well as empty.
 */
data class CourseInfo(
    @b_2("id") val id: String? = null,
    @b_2("title") val title: String? = null,
    @b_2("subtitle") val subtitle: String? = null,
    @b_2("cover_url") val coverUrl: String? = null,
    @b_2("description") val description: String? = null,
    @b_2("lesson_count") val lessonCount: Int = 0,
    @b_2("creator") val creator: CourseCreator? = null
)
