/*
 * Hosts the course detail screen. Callers pass a course id extra through start. A missing or blank
 * id finishes the activity at once. Otherwise it gets a CourseDetailViewModel through its Factory
 * and renders CourseDetailScreen inside DanceTheme, with one VideoActionsState provided as
 * LocalVideoActions; back finishes the activity.
 */
package com.dormevan.app.dance.ui.course

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.ViewModelProvider
import com.dormevan.app.dance.ui.compose.component.LocalVideoActions
import com.dormevan.app.dance.ui.compose.component.VideoActionsState
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.course.screen.CourseDetailScreen

class CourseDetailActivity : ComponentActivity() {
    companion object {
        const val EXTRA_COURSE_ID = "course_id"

        fun start(from: Activity, courseId: String) {
            from.startActivity(
                Intent(from, CourseDetailActivity::class.java).apply {
                    putExtra(EXTRA_COURSE_ID, courseId)
                },
            )
        }
    }

    private lateinit var viewModel: CourseDetailViewModel
    private val videoActions = VideoActionsState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, so absent and blank ids both take the early
        // finish before any view model exists.
        val courseId = intent.getStringExtra(EXTRA_COURSE_ID).orEmpty()
        if (courseId.isBlank()) {
            finish()
            return
        }
        val factory = CourseDetailViewModel.Factory(application, courseId)
        // ViewModelProvider keeps the instance across configuration changes, so the factory is
        // used only when none exists yet.
        viewModel = ViewModelProvider(this, factory)[CourseDetailViewModel::class.java]

        setContent {
            DanceTheme {
                CompositionLocalProvider(LocalVideoActions provides videoActions) {
                    CourseDetailScreen(
                        viewModel = viewModel,
                        onBack = { finish() },
                    )
                }
            }
        }
    }
}
