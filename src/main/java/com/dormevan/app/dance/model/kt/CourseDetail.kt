/*
 * Carries a full course record, the CourseInfo fields plus its lessons, each of which wraps a
 * video.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

/**
 * lessonCount is its own field, not derived from lessons, so the two can disagree.
 */
data class CourseDetail(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("cover_url") val coverUrl: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("lesson_count") val lessonCount: Int = 0,
    @SerializedName("creator") val creator: CourseCreator? = null,
    @SerializedName("lessons") val lessons: List<CourseLesson>? = null
)
