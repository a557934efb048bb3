/*
 * Exception carrying a numeric error code alongside its message and cause.
 */
package com.dormevan.app.dance.feedback

class FeedbackException(
    val code: Int,
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
