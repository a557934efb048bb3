/*
 * Loads one course's detail from CourseRepository and exposes it as a StateFlow of
 * CourseDetailUiState. Nothing loads until load() is called. Each call launches a coroutine in
 * viewModelScope that marks loading, then stores either the course or an error message.
 */
package com.dormevan.app.dance.ui.course

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CourseDetailViewModel(
    application: Application,
    private val courseId: String,
    private val repository: CourseRepository = CourseRepository(),
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(CourseDetailUiState())
    val uiState: StateFlow<CourseDetailUiState> = _uiState.asStateFlow()

    fun load() {
        if (courseId.isBlank()) return
        viewModelScope.launch {
            // Clears any earlier error but keeps the previous course shown until the new result
            // arrives.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // On failure any shown course is dropped, and the exception message is used, or a
            // fixed fallback text when it is null.
            repository.getCourseDetail(courseId)
                .onSuccess { course ->
                    _uiState.update { it.copy(isLoading = false, course = course, errorMessage = null) }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoading = false, course = null, errorMessage = error.message ?: "课程加载失败") }
                }
        }
    }

    /**
     * Ignores modelClass and always builds CourseDetailViewModel with the default repository.
     */
    class Factory(
        private val application: Application,
        private val courseId: String,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CourseDetailViewModel(application, courseId) as T
        }
    }
}
