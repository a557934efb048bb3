/*
 * Loads one course's detail or the course list through ApiService, running each blocking call on
 * the IO dispatcher and returning a Result whose failure always holds a CourseException.
 */
package com.dormevan.app.dance.ui.course

import com.dormevan.app.dance.model.kt.CourseDetail
import com.dormevan.app.dance.model.kt.CourseInfo
import com.dormevan.app.dance.network.ApiService
import com.dormevan.app.dance.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The service defaults to the shared RetrofitClient instance, and passing another replaces it.
 */
open class CourseRepository(
    private val apiService: ApiService = RetrofitClient.getInstance().apiService
) {
    open suspend fun getCourseDetail(courseId: String): Result<CourseDetail> = withContext(Dispatchers.IO) {
        runCatching {
            val response = apiService.getCourseDetail(courseId).execute()
            val body = response.body()
            // Fails on an HTTP error, a missing body, a body flagged unsuccessful or null data,
            // using the body's msg when there is one.
            if (!response.isSuccessful || body == null || !body.isSuccess || body.data == null) {
                throw CourseException(body?.msg ?: "课程加载失败")
            }
            body.data
        }.recoverCatching { error ->
            // Any failure that is not already a CourseException is wrapped into one
            throw if (error is CourseException) error else CourseException("课程加载失败", error)
        }
    }

    open suspend fun listCourses(): Result<List<CourseInfo>> = withContext(Dispatchers.IO) {
        runCatching {
            val response = apiService.listCourses().execute()
            val body = response.body()
            // Unlike getCourseDetail, null data is not treated as a failure here.
            if (!response.isSuccessful || body == null || !body.isSuccess) {
                throw CourseException(body?.msg ?: "课程加载失败")
            }
            // A successful reply without data yields an empty list.
            body.data ?: emptyList()
        }.recoverCatching { error ->
            throw if (error is CourseException) error else CourseException("课程加载失败", error)
        }
    }
}
