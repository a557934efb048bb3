package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as b_2

/**
 * All fields are nullable with null defaults, so CourseCreator() is valid.
 */
data class CourseCreator(
    @b_2("id") val id: String? = null,
    @b_2("name") val name: String? = null,
    @b_2("avatar_url") val avatarUrl: String? = null
)
