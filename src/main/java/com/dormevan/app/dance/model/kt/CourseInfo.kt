/*
 * Carries a course summary with Gson key mappings; it matches CourseDetail except that it has no
 * lesson list.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

/**
 * The nested creator object is parsed as a CourseCreator.
 */
data class CourseInfo(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("cover_url") val coverUrl: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("lesson_count") val lessonCount: Int = 0,
    @SerializedName("creator") val creator: CourseCreator? = null
)
