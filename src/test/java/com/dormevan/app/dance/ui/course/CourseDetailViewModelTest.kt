/*
 * Loads course "co01" through CourseDetailViewModel after UiJobs.useStandIn and checks its title
 * and its lessons in order, each with its video. A second view model with an unknown id must end
 * with an error message instead of a course.
 */
package com.dormevan.app.dance.ui.course

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.UiJobs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseDetailViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test fun courseLessonsComeInOrderWithTheirVideos() {
        UiJobs.useStandIn(app)
        val vm = CourseDetailViewModel(app, "co01")
        vm.load()
        val course = UiJobs.await(vm.uiState) { it.course }
        assertEquals("水兵舞零基础七日课", course.title)
        assertEquals(listOf(1, 2, 3, 4), course.lessons!!.map { it.sortOrder })
        // Lesson order follows sortOrder rather than video id, as the list starting v02, v01
        // shows.
        assertEquals(listOf("v02", "v01", "v26", "v34"), course.lessons!!.map { it.video?.id })

        val missing = CourseDetailViewModel(app, "no_such_course")
        missing.load()
        assertEquals("课程不存在", UiJobs.await(missing.uiState) { it.errorMessage })
    }
}
