/*
 * Exception carrying a course error message and an optional cause.
 */
package com.dormevan.app.dance.ui.course

class CourseException(message: String, cause: Throwable? = null) : Exception(message, cause)
