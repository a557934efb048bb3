/*
 * Holds a course creator's id, name and avatar URL, mapped from JSON by Gson.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class CourseCreator(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null
)
