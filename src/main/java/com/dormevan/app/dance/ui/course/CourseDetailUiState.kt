/*
 * Immutable snapshot of loading progress, the loaded course and error text.
 */
package com.dormevan.app.dance.ui.course

import com.dormevan.app.dance.model.kt.CourseDetail

data class CourseDetailUiState(
    val isLoading: Boolean = false,
    val course: CourseDetail? = null,
    val errorMessage: String? = null,
)
